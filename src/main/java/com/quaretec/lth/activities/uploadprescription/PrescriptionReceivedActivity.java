/*
 * Confirmation screen that shows the transaction id from the "transactionId" extra as the order
 * id. It greets the user with the first name stored in AppPreferences. Done always restarts
 * HomeScreenActivity in a cleared task. Back does the same only when the "isBackToHome" extra was
 * true, and otherwise just closes this screen.
 */
package com.quaretec.lth.activities.uploadprescription;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.Commonactivities.HomeScreenActivity;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.preferences.AppPreferences;

public class PrescriptionReceivedActivity extends AppCompatActivity {

    private TextView mUserNameTxt     = null;
    private Button   mDoneBtn         = null;
    private String   mName            = "";
    private String   transactionId    = "";
    private Tracker mTracker         = null;
    private boolean isBackToHome = false;
    private TextView orderIdVal;

    private String S_TAG = PrescriptionReceivedActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prescription_received);

        orderIdVal = (TextView) findViewById(R.id.orderIdVal);

        // Defaults to false. PaymentActivity only puts transactionId, so arriving from there
        // leaves this false.
        isBackToHome = getIntent().getBooleanExtra("isBackToHome", false);

        if (getIntent() != null && getIntent().hasExtra("NAME")) {
            mName = getIntent().getStringExtra("NAME");
        }

        transactionId = getIntent().getStringExtra("transactionId");
        orderIdVal.setText(transactionId);

        mUserNameTxt = (TextView) findViewById(R.id.dearUserTxt);
        mDoneBtn     = (Button)   findViewById(R.id.uploadPrescriptionDoneBtn);

        // app preferences instance
        AppPreferences appPreferences = AppPreferences.getInstance(this);
        // Reads the name from the stored "user_first_name" preference, or "" when that key is
        // absent, and this value is what the greeting uses.
        mName = appPreferences.getString("user_first_name", "");
        mUserNameTxt.setText(getResources().getString(R.string.dear_txt) +" "+ mName);

        // Google analytics
        AppController application = (AppController) getApplication();
        mTracker = application.getDefaultTracker();

        mDoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PrescriptionReceivedActivity.this, HomeScreenActivity.class);
                // Clears the whole task, so back from home does not return to this flow.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                mTracker.send(new HitBuilders.EventBuilder().setCategory(S_TAG).setAction("Done Button").setLabel("Done Button").build());
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed already finishes this screen. Home is restarted only when the caller
        // asked for it.
        if (isBackToHome) {
            Intent intent = new Intent(this, HomeScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(S_TAG, "Setting screen name: " + S_TAG);
        // Sends a screen view on each resume, named "screen name" followed by the class's simple
        // name.
        mTracker.setScreenName("screen name" + S_TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
