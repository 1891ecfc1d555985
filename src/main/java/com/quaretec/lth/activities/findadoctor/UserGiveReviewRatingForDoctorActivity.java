/*
 * Lets the user rate a doctor after an appointment, leave a comment and post both to the server.
 * initViews sets up the action bar, progress dialog and views, and shows the doctor name,
 * speciality, date and photo passed in the intent. setViews attaches the rating, submit and cancel
 * listeners. A submit needs a non-empty comment and a network connection, then sendReviewRating
 * builds the parameters and makeSendReviewRequest posts them with Volley. Any response closes the
 * screen, while an error only hides the progress dialog.
 */
package com.quaretec.lth.activities.findadoctor;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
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
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.Tracker;
import com.quaretec.lth.R;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.NetworkImageViewRounded;
import com.quaretec.lth.utils.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserGiveReviewRatingForDoctorActivity extends AppCompatActivity {

    private RatingBar mRatingBar = null;

    private TextView mRatingTxt = null;

    private String mappID;

    private Button mSubmitBtn = null, mCancelBtn = null;

    /**
     * mRatedVal stays "0.0" until the rating bar changes, so a submit without touching the bar
     * sends a zero rating.
     */
    private String mRatedVal = "0.0", mCommentsVal = "";

    private EditText mCommentsEdit = null;

    private int mConsultationId = -1;

    private ProgressDialog mProgressDialog = null;

    private Tracker mTracker = null;

    // Tag for logs.
    private static String S_TAG = "UserGiveReviewRatingForDoctorActivity";
    private NetworkImageViewRounded imgdoc;

    private TextView tv_doctor_name,tvSpeciality,tvappnbookdae;

    ImageLoader mImageLoader = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_give_review_rating_for_doctor);

        // The shared image loader must be fetched before initViews, which hands it to the doctor
        // photo view.
        this.mImageLoader = AppController.getInstance().getImageLoader();

        initViews();

        setViews();
    }

    /**
     * Initializing views.
     */
    public void initViews() {
        // Getting action bar instance.
        ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setTitle("Review Rating");
        }

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCancelable(false);

        mRatingBar = (RatingBar) findViewById(R.id.rating_bar);
        mRatingTxt = (TextView) findViewById(R.id.rating_txt);
        mCommentsEdit = (EditText) findViewById(R.id.comments_edit);

        tv_doctor_name = (TextView) findViewById(R.id.tv_docname);
        imgdoc = (NetworkImageViewRounded) findViewById(R.id.img_doc);
        tvSpeciality = (TextView) findViewById(R.id.tv_speciality);
        tvappnbookdae = (TextView) findViewById(R.id.tv_appn_book_time);

        mSubmitBtn = (Button) findViewById(R.id.submit_btn);
        mCancelBtn = (Button) findViewById(R.id.cancel_btn);

        if (getIntent() != null) {
            // APPN_ID is kept for the review request, while the other extras are only displayed.
            mappID = getIntent().getStringExtra("APPN_ID");

            tv_doctor_name.setText(getIntent().getStringExtra("DOCTOR_NAME"));
            tvSpeciality.setText(getIntent().getStringExtra("SPLECIALITY"));
            tvappnbookdae.setText(getIntent().getStringExtra("DATETIME"));
            // The photo URL is the base image URL with the DOCTOR_IMG extra appended.
            imgdoc.setImageUrl(Const.BASE_IMAGE_URL + getIntent().
                    getStringExtra("DOCTOR_IMG"), mImageLoader);




        }
    }


    public void setViews() {
        mRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // The bar's current value is stored as text, so 3.5 stars gives mRatedVal "3.5"
                // and the label "3.5/5.0".
                mRatedVal = String.valueOf(ratingBar.getRating());
                mRatingTxt.setText(mRatedVal + "/5.0");
            }
        });

        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The comment is checked before the network. An empty comment shows a prompt and
                // sends nothing.
                if (mCommentsEdit.getText().toString().length() != 0) {
                    if (Utility.isNetworkAvailable(UserGiveReviewRatingForDoctorActivity.this)) {

                        sendReviewRating();

                    } else {
                        Toast.makeText(UserGiveReviewRatingForDoctorActivity.this, getString(R.string.no_network),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(UserGiveReviewRatingForDoctorActivity.this, "Please give your comment for Doctor  ",
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void sendReviewRating() {
        mCommentsVal = mCommentsEdit.getText().toString();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appnId", mappID);
        // title is always the fixed "Doctorappn", while rating and message come from the current
        // field values.
        params.put("title", "Doctorappn");
        params.put("rating", mRatedVal);
        params.put("message", mCommentsVal);

        makeSendReviewRequest(params);
    }

    private void makeSendReviewRequest(HashMap<String, String> params) {
        // The progress dialog stays up until one of the request callbacks hides it.
        Utility.showProgressDialog(mProgressDialog);

        Log.d("ReviewRating", "params : " + params.toString());

        // Making a request to url and getting response.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Const.USER_REVIEW_RATING, new JSONObject(params),
                new Response.Listener<JSONObject>() {

                    public void onResponse(JSONObject response) {
                        Utility.hideProgressDialog(mProgressDialog);

                        try {
                            Log.i(S_TAG, "Save Review/Rating Response :: " + response);

                            // The screen closes on any successful response. The response body is
                            // only logged, never checked.
                            finish();


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            // On error the dialog is hidden and the screen stays open with the entered rating and
            // comment, so the user can submit again.
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(S_TAG, "Error: " + error.getMessage());
                Utility.hideProgressDialog(mProgressDialog);
            }
        }) {

            // HIGH priority lets the queue dispatch this request ahead of lower-priority ones.
            public Priority getPriority() {
                return Priority.HIGH;
            }

            /**
             * Passing some request headers
             * */

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                // The Authorization value is the same constant token from Const that other
                // requests send.
                params.put("Authorization", Const.CAD_ACCESS_TOKEN);
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home arrow closes this screen the same way the cancel button does.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
