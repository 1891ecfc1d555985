/*
 * Collects a star rating and a written comment for a finished consultation and posts them to the
 * rating endpoint. onCreate builds the screen only while the "is_consultation_review_pending"
 * preference is true; otherwise it opens the home screen and finishes. initViews must run before
 * setViews, because the listeners attach to the views it looks up. The submit handler checks the
 * input, then passes a parameter map to makeSendReviewRequest. On success the pending flag is
 * cleared, QuickbloksService is stopped, and the activity either opens consultation creation or
 * simply closes.
 */
package com.quaretec.lth.activities.connectadoctor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.Commonactivities.HomeScreenActivity;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.service.connectadoctor.QuickbloksService;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReviewRatingActivity extends AppCompatActivity{
    /**
     * One tag serves as the log tag, the analytics event category, the screen name suffix and the
     * Volley request tag.
     */
    private static String S_TAG = "REVIEW RATING";
    private RatingBar mRatingBar = null;
    private TextView mRatingTxt = null;
    private Button mSubmitBtn = null;
    /**
     * Holds String.valueOf of the bar's float, for example 3.5 becomes "3.5". The initial "0.0"
     * means nothing has been rated yet, and submit refuses it.
     */
    private String mRatedVal = "0.0";
    private String mCommentsVal = "";
    private EditText mCommentsEdit = null;
    private int mConsultationId = -1;
    private ProgressDialog mProgressDialog = null;
    private Tracker mTracker = null;
    /**
     * Read from the launching intent. It decides whether a successful submit continues to
     * ConsultationCreationActivity or only closes this screen.
     */
    private boolean isMoveToConsultationScreen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // These flags let the review screen show over the lock screen, wake the device and keep
        // the display on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        // Once a review has been sent, this flag is false, so reopening the activity goes straight
        // to the home screen.
        if (AppPreferences.getInstance(this).getBoolean("is_consultation_review_pending", false)) {
            setContentView(R.layout.activity_review_rating);
            isMoveToConsultationScreen = getIntent().getBooleanExtra("isMoveToConsultationScreen", false);

            initViews();
            setViews();
            // The tracker is assigned only in this branch, and the submit handler and onResume
            // both use it.
            AppController application = (AppController) getApplication();
            mTracker = application.getDefaultTracker();
        } else {
            startActivity(new Intent(this, HomeScreenActivity.class));
            finish();
        }
    }

    public void initViews(){

        // Action Bar for Review Rating Activity
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setTitle("Review");
        }

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCancelable(false);

        mRatingBar = (RatingBar) findViewById(R.id.rating_bar);
        mRatingTxt = (TextView) findViewById(R.id.rating_txt);
        mCommentsEdit = (EditText) findViewById(R.id.comments_edit);

        mSubmitBtn = (Button) findViewById(R.id.submit_btn);


    }

    public void setViews(){

        mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The text is rebuilt on every change. A rating of 4 shows as "4.0/5.0".
                mRatedVal = String.valueOf(ratingBar.getRating());
                mRatingTxt.setText(mRatedVal+"/5.0");
            }
        });

        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: a non-empty comment, then network access, then a
                // non-zero rating. Each failure shows its own toast, and nothing is sent.
                if (mCommentsEdit.getText().toString().length() != 0) {
                    if (Utility.isNetworkAvailable(ReviewRatingActivity.this)) {
                        if (!mRatedVal.equals("0.0") && !mRatedVal.equals("0")) {
                            // The consultation id comes from preferences at submit time, not from
                            // the intent. If the id is missing, "-1" is sent.
                            int consultationId = AppPreferences.getInstance(ReviewRatingActivity.this).getInt("consultation_id", -1);
                            mCommentsVal = mCommentsEdit.getText().toString();

                            HashMap<String, String> params = new HashMap<>();
                            params.put("consultation_id", String.valueOf(consultationId));
                            // Stars are sent as the string form of the float, for example "2.5",
                            // not as a number.
                            params.put("stars", mRatedVal);
                            params.put("message", mCommentsVal);

                            makeSendReviewRequest(params);
                            mTracker.send(new HitBuilders.EventBuilder().setCategory(S_TAG).setAction("Submit Button").setLabel("Submit Button").build());

                        } else {
                            Toast.makeText(ReviewRatingActivity.this, "Please provide a rating to the doctor.", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(ReviewRatingActivity.this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(ReviewRatingActivity.this,"Please give your comment for Doctor  ",Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Creating Review/Rating request
     **/
    private void makeSendReviewRequest(HashMap<String, String> params) {
        // The dialog was made non-cancelable in initViews. It blocks the screen until the success
        // or error callback hides it.
        Utility.showProgressDialog(mProgressDialog);

        Log.d("ReviewRating", "params : " + params.toString());

        // All values in the map are strings, so every JSON body field is a string.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Const.CAD_POST_RATING,
                new JSONObject(params), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Utility.hideProgressDialog(mProgressDialog);
                try {
                    Log.i(S_TAG, "Save Review/Rating Response :: " + response);

                    // The flag is cleared before the service is stopped and the screen is left.
                    // This keeps onCreate from showing the review again.
                    AppPreferences.getInstance(ReviewRatingActivity.this).putBoolean("is_consultation_review_pending", false);
                    ReviewRatingActivity.this.stopService(new Intent(ReviewRatingActivity.this, QuickbloksService.class));
                    if (isMoveToConsultationScreen) {
                        ReviewRatingActivity.this.startActivity(new Intent(ReviewRatingActivity.this, ConsultationCreationActivity.class));
                        ReviewRatingActivity.this.finish();
                    } else {
                        ReviewRatingActivity.this.finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(S_TAG, "Error: " + error.getMessage());
                Utility.hideProgressDialog(mProgressDialog);
                // On error the pending flag stays set and the screen stays open, so the user can
                // submit again.
                Toast.makeText(ReviewRatingActivity.this, getString(R.string.issue_msg), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            public Priority getPriority() {
                // High priority asks Volley to dispatch this request ahead of normal-priority ones
                // queued with it.
                return Priority.HIGH;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                // Sends the shared access token in the form "Token token=<value>" on this request.
                params.put("Authorization", "Token token=" + Const.CAD_ACCESS_TOKEN);
                return params;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button shows the reminder dialog before the default handling runs.
                Utility.showDialog(this, "Please give a rating on your consultation.");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key shows the reminder and never closes the activity.
        Utility.showDialog(this, "Please give a rating on your consultation.");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(S_TAG, "Setting screen name: " + S_TAG);
        // The name is joined without a space, giving "screen nameREVIEW RATING".
        mTracker.setScreenName("screen name" + S_TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
