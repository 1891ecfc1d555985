/*
 * Loads one doctor's profile from the server, fills the profile screen with it, and lets the user
 * start a booking. onCreate reads the doctor id from pref doc_ic and requests Const.DOCTOR_PROFILE
 * followed by that id. A successful reply goes through showDoctor, which keeps the doctor in
 * mDoctor and only then enables Book. Book writes that doctor into the doc_* prefs through
 * storeDoctor and opens SlotSelectionActivity, so the following screens read the doctor from prefs
 * rather than from an intent.
 */
package com.quaretec.lth.activities.findadoctor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.quaretec.lth.R;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.models.findadoctor.Doctorprofile;
import com.quaretec.lth.models.findadoctor.FavouriteDoctor;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.JsonGetRequest;
import com.quaretec.lth.utils.NetworkImageViewRounded;
import com.quaretec.lth.utils.Utility;

import org.json.JSONObject;

/**
 * The profile of the doctor whose tile was tapped (pref doc_ic). Book (shown only when pref
 * is_edoc is 1) stores the doctor in the doc_* prefs and opens SlotSelectionActivity.
 */
public class DoctorProfileActivity extends AppCompatActivity {

    /**
     * Used as the log tag, the analytics event category, the request-queue tag and part of the
     * screen name.
     */
    private static String S_TAG = "DOCTOR PROFILE";
    private Tracker mTracker = null;
    /**
     * Null until a profile reply arrives; Book stays disabled until showDoctor sets it.
     */
    private FavouriteDoctor mDoctor = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_profile);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(getResources().getString(R.string.doctor_profile_txt));
        }
        mTracker = ((AppController) getApplication()).getDefaultTracker();

        Button book = (Button) findViewById(R.id.book_btn);
        // Visible only when pref is_edoc holds 1; a missing pref reads as 0 and hides the button.
        book.setVisibility(AppPreferences.getInstance(this).getInt("is_edoc", 0) == 1 ? View.VISIBLE : View.GONE);
        // Disabled until showDoctor enables it after setting mDoctor, so the click handler below
        // never receives a null doctor.
        book.setEnabled(false);
        book.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker.send(new HitBuilders.EventBuilder().setCategory(S_TAG).setAction("Book Button").setLabel("Book Button").build());
                // The prefs are written before the next screen starts, because that screen reads
                // the doctor from them.
                storeDoctor(DoctorProfileActivity.this, mDoctor);
                startActivity(new Intent(DoctorProfileActivity.this, SlotSelectionActivity.class));
            }
        });

        if (Utility.isNetworkAvailable(this)) {
            // A missing doc_ic pref gives -1, which is still sent as the id.
            makeDoctorProfileReq(AppPreferences.getInstance(this).getInt("doc_ic", -1));
        } else {
            Utility.showDialog(this, getString(R.string.no_network));
        }
    }

    /**
     * Stores the doctor to book in the prefs that SlotSelectionActivity and BookCompletionActivity
     * read (the same keys as DoctorsAdapter's in-app booking).
     */
    private static void storeDoctor(Context context, FavouriteDoctor doctor) {
        // doc_name holds the first and last name without the "Dr." shown on screen. Latitude and
        // longitude are stored as the strings of their doubles, for example 12.97 becomes "12.97",
        // and longitude goes under doc_lang.
        AppPreferences prefs = AppPreferences.getInstance(context);
        prefs.putInt("doc_ic", doctor.getDrId());
        prefs.putString("doc_name", doctor.getFirstName() + " " + doctor.getLastName());
        prefs.putString("doc_qualification", doctor.getQualification());
        prefs.putString("doc_speciality", doctor.getSpeciality());
        prefs.putString("doc_speciality_id", doctor.getSpecialityId());
        prefs.putString("doc_hospital_id", doctor.getHospitalId());
        prefs.putString("doc_hospital_name", doctor.getHospital());
        prefs.putString("doc_exp", doctor.getExperiance());
        prefs.putString("doc_lat", String.valueOf(doctor.getLat()));
        prefs.putString("doc_lang", String.valueOf(doctor.getLan()));
        prefs.putString("doc_image_url", doctor.getImageUrl());
        prefs.putString("doc_consultation_fees", doctor.getFee());
        prefs.putString("city_id", doctor.getCityId());
        prefs.putString("doc_address", doctor.getAddress());
    }

    private void showDoctor(FavouriteDoctor doctor) {
        mDoctor = doctor;
        NetworkImageViewRounded ivDoc = (NetworkImageViewRounded) findViewById(R.id.iv_doc);
        ivDoc.setDefaultImageResId(R.drawable.icon_default_doc);
        // The doctor's image path from the reply is appended to Const.BASE_IMAGE_URL.
        ivDoc.setImageUrl(Const.BASE_IMAGE_URL + doctor.getImageUrl(), AppController.getInstance().getImageLoader());
        ((TextView) findViewById(R.id.tv_docname)).setText("Dr. " + doctor.getFirstName() + " " + doctor.getLastName());
        ((TextView) findViewById(R.id.tv_speciality)).setText(doctor.getSpeciality());
        // A null, empty or "0" experience shows "Exp: Not specified."; "12" shows "Exp: 12 Yrs".
        String exp = doctor.getExperiance();
        ((TextView) findViewById(R.id.tv_exp)).setText(exp != null && !exp.equals("") && !exp.equals("0") ? "Exp: " + exp + " Yrs" : "Exp: Not specified.");
        ((TextView) findViewById(R.id.tv_qualification)).setText(doctor.getQualification());
        ((TextView) findViewById(R.id.tv_languages)).setText(doctor.getLanguages());
        ((TextView) findViewById(R.id.tv_hospital_name)).setText(doctor.getHospital());
        ((TextView) findViewById(R.id.tv_address)).setText(doctor.getAddress());
        ((TextView) findViewById(R.id.tv_consultation_fees)).setText(getString(R.string.rupees_symbol) + " " + doctor.getFee());
        // A 0.0 latitude or longitude leaves the distance text as laid out. Otherwise a distance
        // under 1 shows "< 1 km" and anything else shows one decimal, so 3.46 becomes "3.5 km".
        if (doctor.getLat() != 0.0 && doctor.getLan() != 0.0) {
            double distance = Utility.calculateDistance(Utility.getLattitude(this), Utility.getLongitude(this), doctor.getLat(), doctor.getLan());
            ((TextView) findViewById(R.id.tv_distance)).setText(distance < 1 ? "< 1 km" : String.format("%.1f km", distance));
        }
        // A null or empty rating leaves the bar as laid out; any other text is parsed as a float,
        // so "4.5" sets a rating of 4.5.
        if (doctor.getRating() != null && !doctor.getRating().equals("")) {
            ((RatingBar) findViewById(R.id.ratingBar)).setRating(Float.parseFloat(doctor.getRating()));
        }
        // Enabled last, once mDoctor is set and the screen is filled.
        findViewById(R.id.book_btn).setEnabled(true);
    }

    private void makeDoctorProfileReq(int doctorId) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading_txt));
        // Not cancellable, so the screen stays blocked until the reply or the error hides the
        // dialog.
        progressDialog.setCancelable(false);
        Utility.showProgressDialog(progressDialog);

        JsonGetRequest jsonObjReq = new JsonGetRequest(Const.DOCTOR_PROFILE + doctorId,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Utility.hideProgressDialog(progressDialog);
                        Log.i(S_TAG, "Doctor Profile Response :: " + response);
                        Doctorprofile profile = new Gson().fromJson(response.toString(), Doctorprofile.class);
                        // The status must be "success" in any letter case and the reply must
                        // include a doctor; anything else shows the issue dialog and Book stays
                        // disabled.
                        if ("success".equalsIgnoreCase(profile.getStatus()) && profile.getDoctor() != null) {
                            showDoctor(profile.getDoctor());
                        } else {
                            Utility.showDialog(DoctorProfileActivity.this, getString(R.string.issue_msg));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(S_TAG, "Error: " + error.getMessage());
                Utility.hideProgressDialog(progressDialog);
                // The dialog is hidden before the message shows, so a failed request leaves the
                // screen usable with Book disabled.
                Utility.showDialog(DoctorProfileActivity.this, getString(R.string.issue_msg));
            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);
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
        mTracker.setScreenName("Image~" + S_TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
