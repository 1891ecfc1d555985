/*
 * Lets the user pick one sort order for consultation fees and one for rating (low to high, high to
 * low, or none) and returns both to the activity that started it. onCreate checks the matching
 * radio buttons and fills the two string fields from the launching intent, then takes the fields
 * from the saved state instead after a recreation. onClick keeps the fields in step with each tap,
 * and the select menu item sends them back with RESULT_OK. onResume and onPause report the screen
 * view and app activation to the two analytics libraries.
 */
package com.quaretec.lth.activities.findadoctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaretec.lth.R;
import com.quaretec.lth.app.AppController;

public class DoctorsSortActivity extends AppCompatActivity implements View.OnClickListener {
    private Button btnfeesReset, btnratingReset;
    private RadioButton feesLowToHigh, feesHighToLow, ratingLowToHigh, ratingHighToLow;
    private RadioGroup radioGroupFees, radioGroupRating;
    private static String S_TAG = "DOCTOR SORT";
    private Tracker mTracker = null;

    /**
     * The sort orders the user picked. Each is "lowToHigh", "hignToLow" or empty for none.
     */
    private String consultationFees = "";
    private String rating = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctors_sort);
        AppController application = (AppController) getApplication();
        mTracker = application.getDefaultTracker();
        findViews();

        // The incoming fee order is read under the key "consultationFeesSort". A value that
        // matches neither option, compared without regard to case, leaves the field empty and no
        // button checked.
        String consultationFees = getIntent().getStringExtra("consultationFeesSort");
        if (consultationFees != null) {
            if (consultationFees.equalsIgnoreCase("lowToHigh")) {
                feesLowToHigh.setChecked(true);
                // The canonical spelling is stored whatever case the extra used, so an extra of
                // "LOWTOHIGH" is stored as "lowToHigh".
                this.consultationFees = "lowToHigh";

            } else if (consultationFees.equalsIgnoreCase("hignToLow")) {
                feesHighToLow.setChecked(true);
                this.consultationFees = "hignToLow";
            }
        }
        String rating = getIntent().getStringExtra("rating");
        if (rating != null) {
            if (rating.equalsIgnoreCase("lowToHigh")) {
                ratingLowToHigh.setChecked(true);
                this.rating = "lowToHigh";

            } else if (rating.equalsIgnoreCase("hignToLow")) {
                ratingHighToLow.setChecked(true);
                this.rating = "hignToLow";
            }
        }
        // After recreation the buttons restore their own checked state, so the fields follow
        // the saved choice rather than the launching intent.
        if (savedInstanceState != null) {
            // The empty-string defaults mean "no sort" if a key is absent.
            this.consultationFees = savedInstanceState.getString("consultationFeesSort", "");
            this.rating = savedInstanceState.getString("rating", "");
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones read back in onCreate, so the choice survives a rotation.
        outState.putString("consultationFeesSort", consultationFees);
        outState.putString("rating", rating);
    }

    /**
     * A user has clicked one of the sort options or reset buttons. Remember the chosen
     * sort order, or clear it on reset.
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Views are compared by identity against the fields set in findViews, so findViews must
        // run before any click can arrive. The RadioGroup already unchecks the other button of a
        // pair, so only the string field needs setting here.
        if (v == feesLowToHigh) {
            consultationFees = "lowToHigh";
        } else if (v == feesHighToLow) {
            consultationFees = "hignToLow";
        } else if (v == ratingLowToHigh) {
            rating = "lowToHigh";
        } else if (v == ratingHighToLow) {
            rating = "hignToLow";
        } else if (v == btnfeesReset) {
            // Both the field and the group are cleared, so the UI and the value returned agree.
            consultationFees = "";
            radioGroupFees.clearCheck();
        } else if (v == btnratingReset) {
            rating = "";
            radioGroupRating.clearCheck();
        }

    }

    /**
     * Besides setting up the action bar, this binds the views and registers this activity as their
     * click listener. It relies on setContentView having inflated the layout first.
     */
    private void findViews() {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setTitle("SORT");
        }

        feesLowToHigh = (RadioButton) findViewById(R.id.fees_low_to_high);
        feesHighToLow = (RadioButton) findViewById(R.id.fees_high_to_low);
        ratingLowToHigh = (RadioButton) findViewById(R.id.rating_low_to_high);
        ratingHighToLow = (RadioButton) findViewById(R.id.rating_high_to_low);

        btnfeesReset = (Button) findViewById(R.id.btn_reset_fee);
        btnratingReset = (Button) findViewById(R.id.btn_reset_rating);

        radioGroupFees = (RadioGroup) findViewById(R.id.radio_group_fees);
        radioGroupRating = (RadioGroup) findViewById(R.id.radio_group_rating);

        feesLowToHigh.setOnClickListener(this);
        feesHighToLow.setOnClickListener(this);
        ratingLowToHigh.setOnClickListener(this);
        ratingHighToLow.setOnClickListener(this);
        btnfeesReset.setOnClickListener(this);
        btnratingReset.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.select, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:

                // Finishing without setResult gives the caller RESULT_CANCELED, so the picked
                // orders are discarded.
                DoctorsSortActivity.this.finish();
                break;

            case R.id.select:
                // The launching intent is reused, so its other extras travel back along with the
                // two sort values; an empty string means that sort was cleared.
                Intent intent = getIntent();
                intent.putExtra("consultationFees", consultationFees);
                intent.putExtra("rating", rating);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
        // Every item, including unknown ones, is reported as handled, and the superclass is never
        // consulted.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(S_TAG, "Setting screen name: " + S_TAG);
        // With the tag above, the screen name sent is "Image~DOCTOR SORT".
        mTracker.setScreenName("Image~" + S_TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This pairs with activateApp in onResume, so activation is tracked only while the screen
        // is in the foreground.
        AppEventsLogger.deactivateApp(this);
    }
}
