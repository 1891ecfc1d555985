/*
 * Shows the consultation intro screen, lets the patient ask for a female doctor, and hands on to
 * PatientDetailsActivity, logging views and the Consult Now tap in analytics. onCreate must run
 * first, because it wires the button and fetches the tracker that onClick and onResume both use.
 * The checkbox state goes out as the boolean extra isFemaleDepedency. This screen then closes
 * itself, so going back from the case sheet does not return here.
 */
package com.quaretec.lth.activities.connectadoctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaretec.lth.R;
import com.quaretec.lth.app.AppController;

/**
 * Connect a doctor: the section's entry (home tile, the rating screen, the notifications). It
 * says how a video consultation goes, lets the patient ask for a female doctor and opens the case
 * sheet (PatientDetailsActivity, extra isFemaleDepedency).
 */
public class ConsultationCreationActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Used as the log tag, the analytics event category and part of the screen name.
     */
    private static String S_TAG = "CONSULTATION CREATION";
    private CheckBox mFemaleDoctorCheck = null;
    private Button mConsultNowBtn = null;
    private Tracker mTracker = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consultation_creation);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setTitle(getResources().getString(R.string.cad_tile_title));
        }
        mFemaleDoctorCheck = (CheckBox) findViewById(R.id.female_doctor_check);
        mConsultNowBtn = (Button) findViewById(R.id.consult_now_btn);
        mConsultNowBtn.setOnClickListener(this);

        AppController application = (AppController) getApplication();
        // Set here, before any onResume or click, both of which call methods on it.
        mTracker = application.getDefaultTracker();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.consult_now_btn) {
            Intent intent = new Intent(ConsultationCreationActivity.this, PatientDetailsActivity.class);
            // The extra carries whether the box is ticked at the moment of the tap.
            intent.putExtra("isFemaleDepedency", mFemaleDoctorCheck.isChecked());
            startActivity(intent);
            // finish() only schedules the close, so the analytics event below is still sent.
            finish();
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(S_TAG)
                    .setAction("Consult Now Button")
                    .setLabel("Consult Now Button").build());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(S_TAG, "Setting screen name: " + S_TAG);
        // The tracker keeps this screen name, so the screen-view hit sent next is reported under
        // it.
        mTracker.setScreenName("screen name" + S_TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
