/*
 * Robolectric tests for HomeScreenActivity against the backend from TestSupport, seeded with user
 * 42, who is logged in through preferences. launch builds the activity with a single boolean extra
 * named by its argument, which chooses what opens first: "MyAccount", "SHOWREVIW", or the empty
 * name for the default. shown idles the main looper so pending fragment changes commit before the
 * fragment container is read. started pops the next started activity's class name, or "" when
 * there is none. Tests click views, check the fragment, title, toasts and dialogs, and then read
 * the backend to confirm what the app sent.
 */
package com.quaretec.lth.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.*;

import com.google.gson.*;
import com.quaretec.lth.*;
import com.quaretec.lth.activities.Commonactivities.HomeScreenActivity;
import com.quaretec.lth.activities.findadoctor.PendingReviewRatingforDoctorActivity;
import com.quaretec.lth.activities.login.*;
import com.quaretec.lth.backend.Backend;
import com.quaretec.lth.cropimage.CropImage;
import com.quaretec.lth.fragments.menu.*;
import com.quaretec.lth.fragments.uploadprescription.MyCartFragment;
import com.quaretec.lth.preferences.AppPreferences;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** The home screen: its drawer, the account, log-out, the update prompt and pending reviews. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    Backend backend;
    final AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.start();
        backend.users.byId.put(42, JsonParser.parseString("{userId:42,firstName:'Asha',dob:'5/3/1990',mobile:'9876543210'}").getAsJsonObject());
        prefs.putInt("user_id", 42);
    }

    /**
     * setup() takes the activity through create, start and resume; the controller is returned so a
     * test can pause and resume it later.
     */
    ActivityController<HomeScreenActivity> launch(String flag) {
        return Robolectric.buildActivity(HomeScreenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeScreenActivity.class).putExtra(flag, true)).setup();
    }

    static Class<?> shown(HomeScreenActivity home) {
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass();
    }

    static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Returning "" when nothing has started lets waitFor compare class names without a null
        // check.
        return next == null ? "" : next.getComponent().getClassName();
    }

    @Test
    public void drawerRowsShowTheirScreensBackGoesHomeThenAsksToTapAgain() {
        HomeScreenActivity home = launch("").get();
        // rows, screens and titles are parallel arrays; for example, home_layout at index 6 shows
        // HomeFragment under the app_name title.
        int[] rows = {R.id.my_accounte_layout, R.id.my_cart_layout, R.id.my_consultation_layout, R.id.health_records_layout,
                R.id.favourites_layout, R.id.settings_layout, R.id.home_layout, R.id.feedback_layout};
        Class<?>[] screens = {MyAccountFragment.class, MyCartFragment.class, MyConsultationFragment.class, MyHealthRecordsFragment.class,
                FavouriteFragment.class, SettingsFragment.class, HomeFragment.class, FeedbackFragment.class};
        int[] titles = {R.string.my_account, R.string.menu_my_orders, R.string.my_consultations, R.string.menu_my_health_records,
                R.string.menu_favourites, R.string.settings_txt, R.string.app_name, R.string.menu_feedback};
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            assertEquals(screens[i], shown(home));
            assertEquals(home.getString(titles[i]), home.getTitle().toString());
        }
        // The order matters: the first back press from Feedback returns to HomeFragment, the
        // second only shows the toast, and the third finishes the activity.
        home.onBackPressed();
        assertEquals(HomeFragment.class, shown(home));
        home.onBackPressed();
        assertEquals("Tap again to close the app", ShadowToast.getTextOfLatestToast());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void profileEditWithCroppedPhotoAndNewMobileGoesToOtpCheck() throws Exception {
        HomeScreenActivity home = launch("MyAccount").get();
        EditText mobile = home.findViewById(R.id.mobile);
        // The profile fills in after the screen appears, so the test waits for the seeded mobile
        // number before editing.
        TestSupport.waitFor("the profile", () -> mobile.getText().toString().equals("9876543210"));
        shadowOf(home).clickMenuItem(R.id.edit);
        // Granted before the picture tap; picking item 0 of the dialog then starts an activity,
        // whose OK result is fed back on the next line.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        home.findViewById(R.id.profile_pic).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // After the empty OK result, home starts the crop screen with an image-path extra.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(home).getNextStartedActivity();
        String path = crop.getStringExtra("image-path");
        // A real 200x100 JPEG is written at that path so CropImage has an image to load. The width
        // of 100 checked below shows the file was replaced by the crop output.
        ImageIO.write(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB), "jpg", new File(path));
        Activity cropper = Robolectric.buildActivity(CropImage.class, crop).setup().get();
        // The cropper's own result code and intent are handed back to home, as if the crop screen
        // had returned.
        shadowOf(home).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertEquals(100, BitmapFactory.decodeFile(path).getWidth());

        ((EditText) home.findViewById(R.id.edit_name)).setText("Asha Rao");
        mobile.setText("9123456780");
        shadowOf(home).clickMenuItem(R.id.save);
        // Saving with a changed mobile leads to the OTP screen. The backend user now has the new
        // mobile, a matching otpMobile and an avatar.
        TestSupport.waitFor("the OTP check", () -> ValidateOtpActivity.class.getName().equals(started(home)));
        JsonObject user = backend.users.byId.get(42);
        assertEquals("9123456780", user.get("mobile").getAsString());
        assertEquals("9123456780", user.get("otpMobile").getAsString());
        assertTrue(user.has("avatar"));
        assertEquals("Asha Rao", prefs.getString("user_first_name", null));
    }

    @Test
    public void logOutClearsPrefsDeactivatesTokenAndOpensLogin() {
        // Marked active first, so the wait below can see it switch to false.
        backend.profiles.tokenActive.put(42, true);
        HomeScreenActivity home = launch("").get();
        home.findViewById(R.id.logout_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogBtnOk).performClick();
        // The -1 default shows user_id was removed from preferences.
        assertEquals(-1, prefs.getInt("user_id", -1));
        assertEquals(LoginActivity.class.getName(), started(home));
        TestSupport.waitFor("the token deactivated", () -> !backend.profiles.tokenActive.get(42));
    }

    @Test
    public void newerServerVersionPromptsUpdateSameVersionDoesNot() {
        ActivityController<HomeScreenActivity> controller = launch("");
        // At the same version, the dialog is dismissed without ever getting a title view.
        TestSupport.waitFor("the version check", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialogTitle));
        // Raising the server's appVersion and pausing, then resuming the activity, runs the check
        // again, which now shows the update prompt.
        backend.data.addProperty("appVersion", "1.1");
        controller.pause().resume();
        TestSupport.waitFor("the update prompt", () -> ShadowDialog.getLatestDialog().findViewById(R.id.dialogTitle) != null);
        assertEquals("Update available", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogTitle)).getText().toString());
    }

    @Test
    public void afterLogInPendingReviewsOpenTheirListOnlyForOwnCompletedUnrated() {
        // Seeds appointment 7 for user 42 through ReviewRatingTest's helper; the SHOWREVIW launch
        // then starts the pending-review list.
        ReviewRatingTest.appointment(backend, "7", 2, "42");
        HomeScreenActivity home = launch("SHOWREVIW").get();
        TestSupport.waitFor("the review list", () -> PendingReviewRatingforDoctorActivity.class.getName().equals(started(home)));
        PendingReviewRatingforDoctorActivity list = Robolectric.buildActivity(PendingReviewRatingforDoctorActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.pending_Reviews);
        TestSupport.waitFor("the rows", () -> rows.getChildCount() == 1);
        // The row's rating view starts the review with APPN_ID "7".
        rows.getChildAt(0).findViewById(R.id.review_rating).performClick();
        assertEquals("7", shadowOf(list).getNextStartedActivity().getStringExtra("APPN_ID"));

        // Once 7 is rated, 8 differs in its numeric argument and 9 belongs to user 43, so no row
        // is left. The list finishes with a "No Appointments" toast.
        backend.appointments.get(0).addProperty("rated", true);
        ReviewRatingTest.appointment(backend, "8", 1, "42");
        ReviewRatingTest.appointment(backend, "9", 2, "43");
        Activity none = Robolectric.buildActivity(PendingReviewRatingforDoctorActivity.class).setup().get();
        TestSupport.waitFor("no appointments", none::isFinishing);
        assertEquals("No Appointments", ShadowToast.getTextOfLatestToast());
    }
}
