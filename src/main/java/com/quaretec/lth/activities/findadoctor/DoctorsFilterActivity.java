/*
 * Shows a filter screen for doctor search and returns the user's choices to the screen that
 * launched it. Incoming intent extras give the current gender, consultation-fee level and
 * available days, and onCreate shows them as checked radio buttons and checkboxes once findViews
 * has bound the widgets. onClick keeps the gender and consultationFees fields in step with taps
 * and resets. The select menu item writes those fields, plus the day string built by avialbleDays,
 * back into the same intent with RESULT_OK. The home button finishes without calling setResult,
 * and onResume and onPause report screen views and app activation to analytics.
 */
package com.quaretec.lth.activities.findadoctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaretec.lth.R;
import com.quaretec.lth.app.AppController;

import java.util.Arrays;
import java.util.List;

public class DoctorsFilterActivity extends AppCompatActivity implements View.OnClickListener {

    private RadioButton male, female, feesFilterFive, feesFilterFour, feesFilterThree, feesFilterTwo, feesFilterOne;
    private CheckBox sunday, monday, tuesday, wednesday, thursaday, friday, saterday;
    /**
     * Null means no choice for that filter. These fields, not the radio buttons, are what gets
     * returned, so every tap must update them in onClick.
     */
    private String gender = null, consultationFees = null;
    private Button btnFeesReset, btnGenderReset;
    private RadioGroup radioGroupFees, radioGroupGender;

    /**
     * Serves both as the log tag and as part of the analytics screen name.
     */
    private static String S_TAG = "DOCTOR FILTER";
    private Tracker mTracker = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctors_filter);

        AppController application = (AppController) getApplication();
        mTracker = application.getDefaultTracker();

        // Must run before the intent checks below, because they call setChecked on the widget
        // fields that findViews assigns.
        findViews();

        // Only "male" or "female" is recognised, in any letter case, and the stored value is lower
        // case, so "MALE" becomes "male". Any other value leaves both buttons unchecked and gender
        // null.
        if (getIntent().getStringExtra("gender") != null) {
            if (getIntent().getStringExtra("gender").equalsIgnoreCase("male")) {
                male.setChecked(true);
                gender = "male";
            } else if (getIntent().getStringExtra("gender").equalsIgnoreCase("female")) {
                female.setChecked(true);
                gender = "female";
            }
        }

        // Levels "1" to "5" map to feesFilterOne to feesFilterFive. Any other string leaves no fee
        // button checked and consultationFees null.
        if (getIntent().getStringExtra("consultationFees") != null) {
            if (getIntent().getStringExtra("consultationFees").equalsIgnoreCase("1")) {
                feesFilterOne.setChecked(true);
                consultationFees = "1";
            } else if (getIntent().getStringExtra("consultationFees").equalsIgnoreCase("2")) {
                feesFilterTwo.setChecked(true);
                consultationFees = "2";
            } else if (getIntent().getStringExtra("consultationFees").equalsIgnoreCase("3")) {
                feesFilterThree.setChecked(true);
                consultationFees = "3";
            } else if (getIntent().getStringExtra("consultationFees").equalsIgnoreCase("4")) {
                feesFilterFour.setChecked(true);
                consultationFees = "4";
            } else if (getIntent().getStringExtra("consultationFees").equalsIgnoreCase("5")) {
                feesFilterFive.setChecked(true);
                consultationFees = "5";
            }
        }

        String availabilty = getIntent().getStringExtra("availabilty");

        // The extra is a comma-separated list of day indices, so "1,3" checks Monday and
        // Wednesday. Numbers outside 0 to 6 match no case and are ignored, while a piece that is
        // not a plain integer, such as " 2", makes parseInt throw NumberFormatException.
        if (getIntent().getStringExtra("availabilty") != null) {
            List<String> daysList = Arrays.asList(availabilty.split(","));
            // Day indices run from 0 (Sunday) to 6 (Saturday)
            for (int i = 0; i < daysList.size(); i++) {
                switch (Integer.parseInt(daysList.get(i))) {
                    case 0:
                        sunday.setChecked(true);
                        break;
                    case 1:
                        monday.setChecked(true);
                        break;
                    case 2:
                        tuesday.setChecked(true);
                        break;
                    case 3:
                        wednesday.setChecked(true);
                        break;
                    case 4:
                        thursaday.setChecked(true);
                        break;
                    case 5:
                        friday.setChecked(true);
                        break;
                    case 6:
                        saterday.setChecked(true);
                        break;
                }
            }
        }
    }

    /**
     * Also sets up the action bar's up button and title. Click listeners go only on the radio
     * buttons and the reset buttons, because the day checkboxes are read directly when the result
     * is built.
     */
    private void findViews() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setTitle("Filter");
        }

        male = (RadioButton) findViewById(R.id.male);
        female = (RadioButton) findViewById(R.id.female);
        feesFilterOne = (RadioButton) findViewById(R.id.fees_filter_one);
        feesFilterTwo = (RadioButton) findViewById(R.id.fees_filter_two);
        feesFilterThree = (RadioButton) findViewById(R.id.fees_filter_three);
        feesFilterFour = (RadioButton) findViewById(R.id.fees_filter_four);
        feesFilterFive = (RadioButton) findViewById(R.id.fees_filter_five);
        sunday = (CheckBox) findViewById(R.id.sunday);
        monday = (CheckBox) findViewById(R.id.monday);
        tuesday = (CheckBox) findViewById(R.id.tuesday);
        wednesday = (CheckBox) findViewById(R.id.wednesday);
        thursaday = (CheckBox) findViewById(R.id.thursaday);
        friday = (CheckBox) findViewById(R.id.friday);
        saterday = (CheckBox) findViewById(R.id.saterday);
        btnFeesReset = (Button) findViewById(R.id.btn_reset_fees);
        btnGenderReset = (Button) findViewById(R.id.btn_reset_gender);
        radioGroupFees = (RadioGroup) findViewById(R.id.radio_group_fees);
        radioGroupGender = (RadioGroup) findViewById(R.id.radio_group_gender);

        male.setOnClickListener(this);
        female.setOnClickListener(this);
        feesFilterOne.setOnClickListener(this);
        feesFilterTwo.setOnClickListener(this);
        feesFilterThree.setOnClickListener(this);
        feesFilterFour.setOnClickListener(this);
        feesFilterFive.setOnClickListener(this);
        btnFeesReset.setOnClickListener(this);
        btnGenderReset.setOnClickListener(this);
    }

    /**
     * Identifies the tapped widget by comparing references against the bound fields.
     */
    @Override
    public void onClick(View view) {
        if (view == male) {
            gender = "male";
        } else if (view == female) {
            gender = "female";
        } else if (view == feesFilterOne) {
            consultationFees = "1";
        } else if (view == feesFilterTwo) {
            consultationFees = "2";
        } else if (view == feesFilterThree) {
            consultationFees = "3";
        } else if (view == feesFilterFour) {
            consultationFees = "4";
        } else if (view == feesFilterFive) {
            consultationFees = "5";
        } else if (view == btnFeesReset) {
            consultationFees = null;
            radioGroupFees.clearCheck();
        } else if (view == btnGenderReset) {
            gender = null;
            radioGroupGender.clearCheck();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select, menu);
        // The inflated menu supplies the R.id.select item handled in onOptionsItemSelected.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.select:
                // Reuses the launching intent, so any other extras it carried go back unchanged.
                // Putting null values overwrites the incoming ones, so a cleared filter reaches
                // the caller as null.
                Intent intent = getIntent();
                intent.putExtra("gender", gender);
                intent.putExtra("consultationFees", consultationFees);
                intent.putExtra("availabilty", avialbleDays());
                setResult(RESULT_OK, intent);
                finish();
                break;
            case android.R.id.home:
                finish();
                break;
        }
        // Reports every item as handled, including ones that match neither case.
        return true;
    }

    // Builds a comma-separated list of checked day indices, or null if none is checked
    private String avialbleDays() {
        // Days are appended in fixed Sunday-to-Saturday order, whatever order they were checked
        // in. For example, Friday and Monday checked gives "1,5", the same format that onCreate
        // parses back into checkboxes.
        String availabilty = null;
        if (sunday.isChecked()) {
            availabilty = "0";
        }
        if (monday.isChecked()) {
            if (availabilty == null) {
                availabilty = "1";
            } else {
                availabilty = availabilty + "," + "1";
            }
        }
        if (tuesday.isChecked()) {
            if (availabilty == null) {
                availabilty = "2";
            } else {
                availabilty = availabilty + "," + "2";
            }
        }
        if (wednesday.isChecked()) {
            if (availabilty == null) {
                availabilty = "3";
            } else {
                availabilty = availabilty + "," + "3";
            }
        }
        if (thursaday.isChecked()) {
            if (availabilty == null) {
                availabilty = "4";
            } else {
                availabilty = availabilty + "," + "4";
            }
        }
        if (friday.isChecked()) {
            if (availabilty == null) {
                availabilty = "5";
            } else {
                availabilty = availabilty + "," + "5";
            }
        }
        if (saterday.isChecked()) {
            if (availabilty == null) {
                availabilty = "6";
            } else {
                availabilty = availabilty + "," + "6";
            }
        }
        return availabilty;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(S_TAG, "Setting screen name: " + S_TAG);
        // The name is sent with an "Image~" prefix on every resume, so returning to this screen
        // counts as another screen view.
        mTracker.setScreenName("Image~" + S_TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Paired with deactivateApp in onPause, so each visible period of the screen is reported
        // once.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must follow every activateApp call from onResume to close the reported period.
        AppEventsLogger.deactivateApp(this);
    }
}
