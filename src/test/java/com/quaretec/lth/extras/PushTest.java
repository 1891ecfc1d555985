/*
 * Tests that push messages into the two messaging services and check which notifications appear
 * and which activity each notification opens. setUp seeds users 43 and 42 and logs in as 42, so a
 * message addressed to 43 must produce no notification. push() picks the service by whether the
 * message intent has a component. Intents from fcm() have none and go to
 * MyFirebaseMessagingService. Intents from gcm() come back from ExtrasTest.gcm with the started
 * service's component and go to GcmIntentService. push() then waits for the notification with the
 * given id and returns the short class name of its target activity.
 */
package com.quaretec.lth.extras;

import static com.quaretec.lth.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.support.v4.content.LocalBroadcastManager;
import android.net.ConnectivityManager;

import com.google.gson.JsonParser;
import com.quaretec.lth.*;
import com.quaretec.lth.activities.uploadprescription.MyCartActivityCustomTab;
import com.quaretec.lth.activities.uploadprescription.PrescriptionBeingDigitizedActivity;
import com.quaretec.lth.backend.Backend;
import com.quaretec.lth.firebaseNotifications.MyFirebaseMessagingService;
import com.quaretec.lth.gcmPushnotification.GcmIntentService;
import com.quaretec.lth.preferences.AppPreferences;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

/** Push messages through Firebase messaging and GCM: shown for their user, opening their screens. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    Backend b;
    final Application app = RuntimeEnvironment.getApplication();
    final AppPreferences p = AppPreferences.getInstance(app);
    /**
     * Used to count posted notifications and to fetch them by id.
     */
    final NotificationManager nm = app.getSystemService(NotificationManager.class);

    @Before
    public void setUp() throws Exception {
        b = TestSupport.start();
        b.users.byId.put(43, JsonParser.parseString("{userId:43}").getAsJsonObject());
        b.users.byId.put(42, JsonParser.parseString("{userId:42}").getAsJsonObject());
        p.putInt("user_id", 42);
    }

    @Test
    public void firebaseMessageIsAcknowledgedShownForItsUserOnlyAndOpensItsScreen() {
        // Collects the local digitized broadcasts so the first one can be checked after the loop.
        List<Intent> broadcasts = new ArrayList<>();
        IntentFilter filter = new IntentFilter(PrescriptionBeingDigitizedActivity.ACTION_PRESCTIPTION_DIGITIZED_BRODCAST);
        // A broadcast matches only if every one of its categories is in the filter, so the default
        // category is listed too.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
        // The message for user 43 is acknowledged to the backend as "43/1" (user/nid), yet with 42
        // logged in nothing is shown.
        push(fcm("x", "1").putExtra("userId", "43"), 0);
        waitFor("the ack", () -> b.wellness.acknowledged.contains("43/1"));
        assertEquals(0, shadowOf(nm).size());
        // types and screens pair by index: message i uses nid "1"+i and notification id 10+i, so
        // CAD_Queue_page goes out as nid "12" and notification 12 opens QueueWaitingActivity.
        String[] types = {"Prescription_rejected", "successfully", "CAD_Queue_page", "CAD_Doctor_available", "CAD_Consultation_completed", "CAD_Prescription_uploaded"};
        String[] screens = {"HomeScreenActivity", "MyCartActivityCustomTab", "QueueWaitingActivity", "ConsultationCreationActivity", "ReviewRatingActivity", "HomeScreenActivity"};
        for (int i = 0; i < types.length; i++) {
            assertEquals(screens[i], push(fcm(types[i], "1" + i), 10 + i));
        }
        // nid 15 is the last message in the loop, so its ack shows every earlier message was
        // handled.
        waitFor("the acks", () -> b.wellness.acknowledged.contains("42/15"));
        Intent untyped = fcm("", "16");
        // With msgType removed, the message still posts notification 16, which opens
        // HomeScreenActivity.
        untyped.removeExtra("msgType");
        assertEquals("HomeScreenActivity", push(untyped, 16));
        // After these messages, consultation id 9 is stored and the review-pending flag is set.
        assertEquals("9 true", p.getInt("consultation_id", 0) + " " + p.getBoolean("is_consultation_review_pending", false));
        Intent digitized = broadcasts.get(0);
        // The first digitized broadcast carries user 42 and the "9" from fcm's
        // digitizationPrescriptionID extra, and the same id is stored in MyCartActivityCustomTab's
        // static field.
        assertEquals("42 9 9", digitized.getIntExtra("userId", 0) + " " + digitized.getStringExtra("prescriptionId") + " " + MyCartActivityCustomTab.prescrptionId);
        // Passed with id 0, so no notification is awaited; instead an activity is started with DES
        // "9".
        push(fcm("Wellness_Article", "20"), 0);
        waitFor("the post", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("9", shadowOf(app).getNextStartedActivity().getStringExtra("DES"));

        // A null active network makes the service show the no-network toast.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        push(fcm("x", "21"), 0);
        waitFor("offline", () -> app.getString(R.string.no_network).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void gcmMessageIsShownForItsUserOnlyAndOpensItsScreen() {
        push(gcm("43").putExtra("msgType", "Prescription_rejected"), 0);
        // GCM notifications use a fixed id per message kind: 4 for this confirmation, 2 for a
        // plain message, 3 for a consultation state and 1 for a successful order.
        assertEquals("HomeScreenActivity", push(gcm("42").putExtra("msgType", "Prescription_Order_Confirmation"), 4));
        push(gcm("42").putExtra("message", "We got prescription"), 2);
        // The plain message's notification carries goToHealthRecords set to true.
        assertTrue(shadowOf(shadowOf(nm).getNotification(2).contentIntent).getSavedIntent().getBooleanExtra("goToHealthRecords", false));
        // A state of "consultation=12" opens ReviewRatingActivity and stores 12 as the
        // consultation id.
        assertEquals("ReviewRatingActivity", push(gcm("42").putExtra("state", "consultation=12"), 3));
        assertEquals(12, p.getInt("consultation_id", 0));
        assertEquals("MyCartActivityCustomTab", push(gcm("42").putExtra("msgType", "successfully"), 1));
        // Four notifications exist, one per message for user 42; the message for 43 added none.
        assertEquals(4, shadowOf(nm).size());
    }

    static Intent fcm(String type, String nid) {
        // These messages always address user 42 and have no component, so push() sends them to the
        // Firebase service.
        return new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("userId", "42").putExtra("nid", nid)
                .putExtra("msgType", type).putExtra("message", "m").putExtra("digitizationPrescriptionID", "9");
    }

    static Intent gcm(String userId) {
        // The returned intent is the one the receiver passed to GcmIntentService, so it has a
        // component.
        return ExtrasTest.gcm(new Intent().putExtra("userId", userId).putExtra("message", "m"));
    }

    /** Delivers the message to its service; the screen that notification id opens (none for 0). */
    String push(Intent message, int id) {
        if (message.getComponent() == null) {
            // Flags 0 and start id 1; the notification, if any, is awaited below.
            Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        } else {
            Robolectric.buildService(GcmIntentService.class, message).create().startCommand(0, 1);
        }
        if (id == 0) {
            return null;
        }
        waitFor("notification " + id, () -> shadowOf(nm).getNotification(id) != null);
        // replaceAll keeps only the text after the last dot, so
        // ".activities.Commonactivities.HomeScreenActivity" becomes "HomeScreenActivity".
        return shadowOf(shadowOf(nm).getNotification(id).contentIntent).getSavedIntent().getComponent().getShortClassName().replaceAll(".*\\.", "");
    }
}
