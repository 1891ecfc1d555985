/*
 * Robolectric tests that drive the consultation screens end to end against the Backend from
 * TestSupport. They cover filling a case sheet and joining the queue, the queue's wait and article
 * cards, the path with no female doctor, rating a finished consultation, and viewing health
 * records. setUp runs before each test: it resets the backend, stores user 42 both in the backend
 * and in AppPreferences, grants camera, storage and audio permissions, and queues patients 41 and
 * 42. Small helpers open activities through setup(), pop the next started intent, lay out lists so
 * their rows exist, and click views before idling the main looper.
 */
package com.quaretec.lth.activities.connectadoctor;

import static android.Manifest.permission.*;
import static com.quaretec.lth.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.google.gson.*;
import com.quaretec.lth.*;
import com.quaretec.lth.activities.Commonactivities.HomeScreenActivity;
import com.quaretec.lth.backend.Backend;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.service.connectadoctor.QuickbloksService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** Connect a doctor and my health records. */
@RunWith(RobolectricTestRunner.class)
public class ConnectADoctorTest {
    Backend b;
    Application app = RuntimeEnvironment.getApplication();
    AppPreferences p = AppPreferences.getInstance(app);

    @Before
    public void setUp() throws Exception {
        b = TestSupport.start();
        // Gson parses leniently here, so the unquoted names and values in this text are accepted.
        b.users.byId.put(42, new Gson().fromJson("{userId:42,firstName:Asha,gender:female,dob:'5/3/1990',height:'5 ft'}", JsonObject.class));
        p.putInt("user_id", 42);
        shadowOf(app).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE, RECORD_AUDIO);
        // Patient 41 is queued ahead of 42, which makes this user second of two in the queue.
        for (String id : new String[]{"41", "42"}) {
            b.cad.queue.add(new Gson().fromJson("{patient_id:" + id + "}", JsonObject.class));
        }
    }

    static <T extends Activity> T open(Class<T> c, Intent i) {
        // setup() takes the activity from create to resume, so its views are laid out and its
        // listeners are set.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static Intent next(Activity a) {
        // The started intent is consumed, so each intent is returned once and null comes back when
        // there is none; polling at the queue step relies on this.
        return shadowOf(a).getNextStartedActivity();
    }

    static View row(Activity a, int id, int pos) {
        RecyclerView rv = a.findViewById(id);
        rv.measure(0, 0);
        // A RecyclerView creates view holders only after measure and layout; a 1080 by 5000 pixel
        // frame is tall enough for the rows the tests use, and a row outside it gives a null
        // holder.
        rv.layout(0, 0, 1080, 5000);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    static TextView view(Activity a, int id) {
        return a.findViewById(id);
    }

    static void click(Activity a, int id) {
        tap(a.findViewById(id));
    }

    static void tap(View v) {
        v.performClick();
        // Idling runs what the click posted, such as dialogs, before the test looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pick(AutoCompleteTextView symptoms, String name) {
        symptoms.setText(name);
        // Setting the text does not select anything, so the listener is called directly as if the
        // first suggestion was tapped; the listener gets null for its parent and view.
        symptoms.getOnItemClickListener().onItemClick(null, null, 0, 0);
    }

    @Test
    public void caseSheet() throws Exception {
        // Emptying the queue leaves the case sheet sent by this test as its only entry, which is
        // read at index 0 below.
        b.cad.queue.clear();
        Activity home = open(HomeScreenActivity.class, null);
        row(home, R.id.rv_home_options, 5).performClick();
        Activity start = open(ConsultationCreationActivity.class, next(home));
        click(start, R.id.female_doctor_check);
        click(start, R.id.consult_now_btn);
        PatientDetailsActivity s = open(PatientDetailsActivity.class, next(start));
        // The height being filled in shows that the profile has arrived.
        waitFor("the profile", () -> view(s, R.id.personal_height_val).length() > 0);
        click(s, R.id.first_next_btn);
        assertEquals(s.getString(R.string.enter_weight_alert), ShadowToast.getTextOfLatestToast());
        view(s, R.id.personal_weight_val).setText("58");
        click(s, R.id.first_next_btn);

        AutoCompleteTextView symptoms = s.findViewById(R.id.searchSymptoms);
        waitFor("the symptoms", () -> symptoms.getAdapter() != null);
        pick(symptoms, "Fever");
        ((ViewGroup) ((ViewGroup) s.findViewById(R.id.tag_group)).getChildAt(0)).getChildAt(1).performClick();
        // Confirms the dialog opened from the first tag, after which the second Next warns that no
        // symptoms are given.
        tap(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        view(s, R.id.present_medication_val).setText("None");
        view(s, R.id.past_medication_val).setText("Paracetamol");
        click(s, R.id.second_next_btn);
        assertEquals(s.getString(R.string.specify_symptoms_alert), ShadowToast.getTextOfLatestToast());
        pick(symptoms, "Fever");
        pick(symptoms, "Cough and cold");
        click(s, R.id.second_next_btn);

        // Three photos, 30, 40 and 50 pixels wide, are taken through the camera option, which is
        // the dialog's negative button.
        for (int width = 30; width <= 50; width += 10) {
            click(s, R.id.btn_upload_prescription);
            tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
            Intent camera = next(s);
            try (java.io.OutputStream out = s.getContentResolver().openOutputStream(camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT))) {
                // The JPEG is written to the uri the camera was told to use, as a camera would
                // write it; image type 1 is TYPE_INT_RGB.
                ImageIO.write(new BufferedImage(width, 40, 1), "jpg", out);
            }
            shadowOf(s).receiveResult(camera, Activity.RESULT_OK, new Intent());
            SystemClock.sleep(5);
        }
        File dir = new File(PatientDetailsActivity.GridViewDemo_ImagePath);
        String[] taken = dir.list();
        File[] shared = Environment.getExternalStorageDirectory().listFiles();
        assertTrue("no copy on shared storage", shared == null || shared.length == 0);
        // dir.list has no fixed order, so it is sorted to make taken[1] the middle file by name.
        Arrays.sort(taken);
        GridView grid = s.findViewById(R.id.prescriptionsGrid);
        // Deleting position 0 removes the first photo, and position 1 of the two that remain is
        // the original third, so only the middle one is left.
        for (int position = 0; position < 2; position++) {
            grid.getAdapter().getView(position, null, grid).findViewById(R.id.deletePrescriptionBtn).performClick();
        }
        assertArrayEquals(new String[]{taken[1]}, dir.list());

        click(s, R.id.third_next_btn);
        Intent[] started = new Intent[1];
        // The intent is kept in a one-element array, because next() consumes it and the lambda
        // cannot assign a local variable.
        waitFor("the queue", () -> (started[0] = next(s)) != null);
        assertEquals(QueueWaitingActivity.class.getName(), started[0].getComponent().getClassName());
        JsonObject sheet = b.cad.queue.get(0);
        // The symptoms are joined by a comma in the order they were picked; female_depend comes
        // from the female doctor checkbox and the weight from the first step.
        assertEquals("Fever,Cough and cold|true|58", sheet.get("symptoms").getAsString() + "|" + sheet.get("female_depend").getAsString() + "|" + sheet.get("weight").getAsString());
        assertTrue(sheet.get("images").toString().contains(taken[1]));
    }

    @Test
    public void queueWaitArticlesAndNoFemaleDoctor() {
        QueueWaitingActivity q = open(QueueWaitingActivity.class, null);
        // 2nd of 2 in the queue, 2 doctors on duty, 10 minutes each: 10 minutes, counting down
        waitFor("the wait", () -> view(q, R.id.waiting_time_value).getText().toString().matches("10:0|9:5\\d"));
        // The chat login has to store its user id in preferences and start QuickbloksService.
        waitFor("the QuickBlox login", () -> "happ42".equals(p.getString("quickbloks_user_id", null)));
        assertTrue(shadowOf(app).getAllStartedServices().toString().contains(QuickbloksService.class.getSimpleName()));
        View card = row(q, R.id.my_recycler_view, 1);
        // ACTION_DOWN is 0 and ACTION_UP is 1, so this sends a down and an up 9 pixels inside the
        // second card, through the list's own touch handling.
        for (int action = MotionEvent.ACTION_DOWN; action <= MotionEvent.ACTION_UP; action++) {
            q.findViewById(R.id.my_recycler_view).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, card.getLeft() + 9, card.getTop() + 9, 0));
        }
        ArticlesWebViewActivity article = open(ArticlesWebViewActivity.class, next(q));
        assertEquals("Foods That Combat Top Male Diseases.", article.getSupportActionBar().getTitle());
        assertTrue(shadowOf((WebView) article.findViewById(R.id.articles_web_view)).getLastLoadedUrl().endsWith("/foods-that-combat-top-male-diseases/"));

        // With the female-doctor preference set, a second queue screen finds no doctor and shows
        // the custom dialog.
        p.putBoolean("user_female_dependencys", true);
        QueueWaitingActivity none = open(QueueWaitingActivity.class, null);
        waitFor("no doctor", () -> ShadowDialog.getLatestDialog().findViewById(R.id.dialogTitle) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("No Doctor available", ((TextView) dialog.findViewById(R.id.dialogTitle)).getText().toString());
        dialog.findViewById(R.id.dialogBtnCancel).performClick();
        assertTrue(none.isFinishing());
        waitFor("the notify request", () -> b.cad.notifyRequests.size() == 1);
        // One notify request carries the preference, and the queue is down to one entry.
        assertEquals("true|1", b.cad.notifyRequests.get(0).get("female_depend").getAsString() + "|" + b.cad.queue.size());
    }

    @Test
    public void queueScreenPausedBeforeTheWaitArrivesCountsDownOnlyOnceResumed() {
        ActivityController<QueueWaitingActivity> c;
        synchronized (b) { // the backend answers once the screen has paused
            c = Robolectric.buildActivity(QueueWaitingActivity.class).setup().pause();
        }
        TextView wait = view(c.get(), R.id.waiting_time_value);
        // A plain "10" is also accepted, so the wait ends as soon as the value arrives; the assert
        // then requires that no countdown runs while the screen is paused.
        waitFor("the wait", () -> wait.getText().toString().matches("10|10:0|9:5\\d"));
        assertEquals("10", wait.getText().toString());
        c.resume();
        // Once resumed, the text switches to the minutes:seconds countdown.
        waitFor("the countdown", () -> wait.getText().toString().matches("10:0|9:5\\d"));
    }

    @Test
    public void rating() throws Exception {
        // The id of the finished consultation is what the rating screen reviews.
        p.putInt("consultation_id", b.cad.finishConsultation(42, "Dr. Arjun Rao", "Paracetamol 500 mg"));
        p.putBoolean("is_consultation_review_pending", true);
        ReviewRatingActivity r = open(ReviewRatingActivity.class, null);
        view(r, R.id.comments_edit).setText("Clear advice");
        click(r, R.id.submit_btn);
        assertEquals("Please provide a rating to the doctor.", ShadowToast.getTextOfLatestToast());
        ((RatingBar) r.findViewById(R.id.rating_bar)).setRating(4.5f);
        // A rating is set this time; the backend must record 4.5 stars, and the pending flag is
        // read with a default of true, so an absent key also fails.
        click(r, R.id.submit_btn);
        waitFor("the rating", r::isFinishing);
        assertEquals(4.5, b.cad.consultations.get(0).get("stars").getAsDouble(), 0);
        assertFalse(p.getBoolean("is_consultation_review_pending", true));
        // Finishing the review stops QuickbloksService.
        assertEquals(QuickbloksService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void healthRecords() throws Exception {
        b.cad.finishConsultation(42, "Dr. Arjun Rao", "Paracetamol 500 mg");
        HomeScreenActivity home = open(HomeScreenActivity.class, null);
        click(home, R.id.health_records_layout);
        RecyclerView list = home.findViewById(R.id.health_records_recycler_view);
        // The single finished consultation gives exactly one record.
        waitFor("the records", () -> list.getAdapter().getItemCount() == 1);
        View record = row(home, R.id.health_records_recycler_view, 0);
        assertEquals("RX301", ((TextView) record.findViewById(R.id.prescription_id)).getText().toString());
        record.findViewById(R.id.view).performClick();

        PrescriptionsDisplayActivity d = open(PrescriptionsDisplayActivity.class, next(home));
        GridView grid = d.findViewById(R.id.prescriptionsGrid);
        grid.getAdapter().getView(0, null, grid).performClick();
        assertEquals("image/*", next(d).getType());
        grid.getAdapter().getView(1, null, grid).performClick();
        Intent[] pdf = new Intent[1];
        // The second item is a PDF, whose intent comes only once the file is ready, so the test
        // polls for it.
        waitFor("the PDF", () -> (pdf[0] = next(d)) != null);
        assertEquals("application/pdf", pdf[0].getType());
        // A real PDF file starts with the bytes %PDF.
        assertTrue(new String(Files.readAllBytes(new File(pdf[0].getData().getPath()).toPath())).startsWith("%PDF"));
        click(d, R.id.upload_prescriptions);
        Intent upload = next(d);
        // The upload hands the prescriptions back in extras and closes the screen.
        assertTrue(upload.getStringExtra("prescriptions").contains("RX301") && upload.getBooleanExtra("isPrescriptionsAvailable", false));
        assertTrue(d.isFinishing());
    }
}
