/*
 * Robolectric tests that drive the home screen and the screens it leads to against the in-process
 * backend from TestSupport, then check both the views and the backend's recorded state. Each test
 * starts from setUp, which seeds user 42, stores that id in preferences and builds a fully set-up
 * HomeScreenActivity in h. The helpers open a drawer row or a list row, pop the next started
 * activity's intent and rebuild that intent as a live activity. A test therefore moves from screen
 * to screen by clicking, then reopening what the click started. The static gcm helper is also used
 * by PushTest to send a message through the broadcast receiver.
 */
package com.quaretec.lth.extras;

import static com.quaretec.lth.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.*;

import com.google.gson.JsonParser;
import com.quaretec.lth.*;
import com.quaretec.lth.activities.Commonactivities.*;
import com.quaretec.lth.activities.wellness.*;
import com.quaretec.lth.backend.Backend;
import com.quaretec.lth.databases.DB;
import com.quaretec.lth.preferences.AppPreferences;

import java.util.Scanner;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

/** Wellness posts, settings, feedback, GCM registration and hand-off, the reminders provider. */
@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {
    /**
     * Replaced in every setUp by a fresh TestSupport.start(); tests read its recorded state, such
     * as the health-tips flags and the feedback list.
     */
    Backend b;
    final Application app = RuntimeEnvironment.getApplication();
    final AppPreferences p = AppPreferences.getInstance(app);
    Activity h;

    @Before
    public void setUp() throws Exception {
        b = TestSupport.start();
        b.users.byId.put(42, JsonParser.parseString("{userId:42,emailId:'a@b.in'}").getAsJsonObject());
        // Stored before the home screen is built on the next line, so the screen starts with user
        // 42 already in preferences.
        p.putInt("user_id", 42);
        h = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
    }

    @Test
    public void wellnessTileListsPostsATagOpensItsSymptomAPostItsFullText() {
        RecyclerView posts = h.findViewById(R.id.wellness_recycler_view);
        // Row 2 of the home options shows the posts; the test waits for an adapter to appear
        // rather than asserting at once.
        row(h.findViewById(R.id.rv_home_options), 2).performClick();
        waitFor("posts", () -> posts.getAdapter() != null);
        assertEquals(5, posts.getAdapter().getItemCount());
        // The first post hides its symptom tag, while the second post's tag is clickable and leads
        // to that symptom's list.
        assertEquals(View.GONE, row(posts, 0).findViewById(R.id.symtom_tag).getVisibility());
        row(posts, 1).findViewById(R.id.symtom_tag).performClick();
        // next() takes the intent the tag click started, and open() builds the screen from it with
        // whatever extras the click set.
        RecyclerView sym = open(SymtomBasedPosts.class, next()).findViewById(R.id.symtom_posts);
        waitFor("symptom posts", () -> sym.getAdapter() != null);
        assertEquals(2, sym.getAdapter().getItemCount());
        row(sym, 1).findViewById(R.id.textLay).performClick();
        TextView text = open(WellnessDescriptionActivity.class, next()).findViewById(R.id.wellness_description);
        waitFor("the post", () -> text.getText().toString().contains("stiff neck"));

        // With SYM "Fever" the symptom screen shows its empty-state view, and a description opened
        // with DES "99" finishes itself.
        Activity none = open(SymtomBasedPosts.class, new Intent().putExtra("SYM", "Fever"));
        waitFor("no posts", () -> none.findViewById(R.id.tv_no_posts).getVisibility() == View.VISIBLE);
        waitFor("closed", open(WellnessDescriptionActivity.class, new Intent().putExtra("DES", "99"))::isFinishing);
    }

    @Test
    public void settingsSendHealthTipsRateShareAndOpenTheirPages() throws Exception {
        RecyclerView rows = drawer(R.id.settings_layout, R.id.rv_settings);
        row(rows, 0).findViewById(R.id.toggle).performClick();
        // Toggling row 0 sends "0" for user 42 to the backend and stores false locally; the
        // default of true makes the check fail if the key was never written.
        waitFor("the flag", () -> "0".equals(b.wellness.healthTips.get(42)));
        assertFalse(p.getBoolean("health_tips_status", true));
        row(rows, 1).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.quaretec.lth", next().getDataString());
        row(rows, 2).performClick();
        // The share row starts a chooser, so the text is read from the intent wrapped in its
        // EXTRA_INTENT.
        assertTrue(next().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains("id=com.quaretec.lth"));
        // Rows 3 and 4 each open a WebViewActivity whose action-bar title must equal
        // settings_names at the same index.
        for (int i = 3; i <= 4; i++) {
            row(rows, i).performClick();
            AppCompatActivity page = open(WebViewActivity.class, next());
            String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
            String title = page.getSupportActionBar().getTitle().toString();
            assertEquals(app.getResources().getStringArray(R.array.settings_names)[i], title);
            // The first 22 characters of the loaded URL are dropped to leave an asset path. With
            // the \A delimiter, next() returns the whole file, which must contain an h3 heading
            // that starts with the title.
            assertTrue(new Scanner(app.getAssets().open(url.substring(22))).useDelimiter("\\A").next().contains("<h3>" + title));
        }
    }

    @Test
    public void feedbackNeedsTextThenReachesTheServer() {
        EditText text = drawer(R.id.feedback_layout, R.id.et_feedback);
        // An empty send only shows the empty alert; index 0 holding the later text confirms this
        // attempt stored nothing.
        h.findViewById(R.id.btn_send_feedback).performClick();
        assertEquals(app.getString(R.string.feedback_empty_alert), ShadowToast.getTextOfLatestToast());
        text.setText(" Quick booking ");
        h.findViewById(R.id.btn_send_feedback).performClick();
        waitFor("thanks", () -> app.getString(R.string.feedback_sent).equals(ShadowToast.getTextOfLatestToast()));
        // The surrounding spaces are trimmed before sending, and the stored JSON pairs the text
        // with userId 42.
        assertEquals("{\"userId\":42,\"feedback\":\"Quick booking\"}", b.wellness.feedback.get(0).toString());
    }

    @Test
    public void remindersProviderInsertsQueriesUpdatesAndDeletes() {
        ContentResolver r = app.getContentResolver();
        ContentValues v = new ContentValues();
        v.put("remId", 5);
        v.put("remSlot", "08:00");
        // Insert returns the reminder URI with the new row id appended, here 1.
        assertEquals(DB.REMINDER_CONTENT_URI + "/1", r.insert(DB.REMINDER_CONTENT_URI, v).toString());
        v.put("remSlot", "21:30");
        // Update selects by remId and reports one changed row; the query below confirms the slot
        // became 21:30.
        assertEquals(1, r.update(DB.REMINDER_CONTENT_URI, v, "remId=?", new String[]{"5"}));
        try (Cursor c = r.query(DB.REMINDER_CONTENT_URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("21:30", c.getString(c.getColumnIndex("remSlot")));
        }
        assertEquals(1, r.delete(DB.REMINDER_CONTENT_URI, "remId=?", new String[]{"5"}));
        // Once the single row is deleted, a full query finds nothing.
        assertEquals(0, r.query(DB.REMINDER_CONTENT_URI, null, null, null, null).getCount());
        // A delete on the info URI with an id segment throws IllegalArgumentException instead of
        // returning a count.
        assertThrows(IllegalArgumentException.class, () -> r.delete(DB.INFO_CONTENT_URI.buildUpon().appendPath("1").build(), null, null));
    }

    /** A GCM message delivered to the receiver: the intent it hands to GcmIntentService. */
    static Intent gcm(Intent message) {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before sending, so a receiver that requires this permission accepts the
        // broadcast.
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
        // A one-element array lets the anonymous receiver write the final result code back out.
        int[] result = {0};
        // An ordered broadcast with the receive action and the app's category; the final receiver
        // runs last and sees the code left by the receivers before it, starting from 0.
        app.sendOrderedBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory("com.quaretec.lth"), null,
                new BroadcastReceiver() {
                    public void onReceive(Context c, Intent i) {
                        result[0] = getResultCode();
                    }
                }, null, 0, null, null);
        // Idling the main looper delivers the broadcast and the final receiver before the assert;
        // RESULT_OK shows the app's receiver set it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, result[0]);
        Intent service;
        // Started services are popped one at a time until one has a component, which is then
        // returned to the caller.
        while ((service = shadowOf(app).getNextStartedService()).getComponent() == null) {
            // services of other libraries (Facebook's)
        }
        return service;
    }

    <T extends View> T drawer(int row, int view) {
        // The row is clicked and the main looper idled so the fragment it shows is attached before
        // its view is looked up.
        h.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return h.findViewById(view);
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static Intent next() {
        // Each call pops one intent, so repeated calls walk through the started activities in
        // order.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static View row(RecyclerView l, int position) {
        // Without a measure and layout pass the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition would find nothing; the 9000-pixel height leaves room
        // to lay out many rows.
        l.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(9000, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, 480, 9000);
        return l.findViewHolderForAdapterPosition(position).itemView;
    }
}
