/*
 * Waiting screen that listens on LocalBroadcastManager for ACTION_PRESCTIPTION_DIGITIZED_BRODCAST,
 * registering in onCreate and unregistering in onDestroy. When a matching broadcast carries a
 * "userId" extra, the receiver writes the user and prescription ids into static fields of
 * MyCartActivityCustomTab. It then opens that screen with isBackToHome set to true and closes
 * itself. Both the up arrow and the back key instead restart HomeScreenActivity in a cleared task.
 */
package com.quaretec.lth.activities.uploadprescription;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.Commonactivities.HomeScreenActivity;
import com.quaretec.lth.app.AppController;

public class PrescriptionBeingDigitizedActivity extends AppCompatActivity {

    /**
     * Senders must use exactly this action string for the receiver's filter to match.
     */
    public static final String ACTION_PRESCTIPTION_DIGITIZED_BRODCAST = "com.quaretec.lth.activities.uploadprescription.DIGITIZED";
    private PrescriptionDigitizedBroadcastReceiver prescriptionDigitizedBroadcastReceiver;

    private Tracker mTracker = null;
    private String S_TAG = PrescriptionBeingDigitizedActivity.class.getSimpleName();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription_being_digitized);

        AppController application = (AppController) getApplication();
        mTracker = application.getDefaultTracker();

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(getResources().getString(R.string.thank_you));
        }

        // The receiver stays registered from onCreate to onDestroy, so a broadcast that arrives
        // while this screen is paused still triggers navigation.
        prescriptionDigitizedBroadcastReceiver = new PrescriptionDigitizedBroadcastReceiver();
        try {
            IntentFilter intentFilter = new IntentFilter(ACTION_PRESCTIPTION_DIGITIZED_BRODCAST);
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            LocalBroadcastManager.getInstance(this).registerReceiver(prescriptionDigitizedBroadcastReceiver, intentFilter);
        } catch (Exception e) {
            Log.i("", "PrescriptionDigitizedActivity : onCreate Exception.");
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, HomeScreenActivity.class);
            // NEW_TASK with CLEAR_TASK empties the back stack, so the home screen becomes the only
            // activity in it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            mTracker.send(new HitBuilders.EventBuilder().setCategory(S_TAG).setAction("Home Button").setLabel("Home Button").build());
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity. The home screen is then started on a
        // cleared task, so back never returns to the upload flow.
        super.onBackPressed();
        Intent intent = new Intent(this, HomeScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(S_TAG, "Setting screen name: " + S_TAG);
        mTracker.setScreenName("screen name" + S_TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Catches the exception thrown when the receiver was never registered, for example if
            // registration in onCreate failed.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(prescriptionDigitizedBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public class PrescriptionDigitizedBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The returned "result" value is not used.
            intent.getStringExtra("result");
            if (intent.getExtras() != null) {
                if (intent.getExtras().containsKey("userId")) {
                    // The static fields are set before MyCartActivityCustomTab starts, so that
                    // screen can read them. Defaults are -1 for a missing int userId and "" for a
                    // missing prescriptionId.
                    MyCartActivityCustomTab.userId = intent.getExtras().getInt("userId", -1);
                    MyCartActivityCustomTab.prescrptionId = intent.getExtras().getString("prescriptionId", "");

                    Intent i = new Intent(PrescriptionBeingDigitizedActivity.this, MyCartActivityCustomTab.class);
                    // Tells the next screen to treat back as a return to home.
                    i.putExtra("isBackToHome", true);
                    startActivity(i);
                    finish();
                }
            }
        }
    }
}
