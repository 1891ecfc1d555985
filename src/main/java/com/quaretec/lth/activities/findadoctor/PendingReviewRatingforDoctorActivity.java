/*
 * Fetches the signed-in user's pending doctor reviews and lists them, or sends the user to the
 * home screen when there are none. Each onResume with a network connection starts a GET for the
 * user id stored in preferences, shows a non-cancellable progress dialog, and keeps the request in
 * mPendingReviewsReq. onPause cancels that request and hides the dialog, so a response arriving
 * after the pause is not delivered. The response is parsed with Gson, and the feedback list is
 * bound to the RecyclerView only when the status is "success" and pending is "available".
 */
package com.quaretec.lth.activities.findadoctor;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.Commonactivities.HomeScreenActivity;
import com.quaretec.lth.adapters.findadoctor.PendingReviewRatingAdapter;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.models.findadoctor.PendingDoctorReviewRationgList;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PendingReviewRatingforDoctorActivity extends AppCompatActivity {
    private String TAG = "PendingReviewRatingforDoctorActivity";
    /**
     * A single dialog is created in onCreate and reused for every load.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * This holds the in-flight request so onPause can cancel it; it is null when nothing has been
     * started or after a cancel.
     */
    private JsonObjectRequest mPendingReviewsReq = null;
    RecyclerView mpendingReviewRating;
    PendingDoctorReviewRationgList pendingDoctorReviewRationgList;
    PendingReviewRatingAdapter pendingReviewRatingAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_ratingfor_doctor);
        mpendingReviewRating = (RecyclerView) findViewById(R.id.pending_Reviews);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.loading_txt));
        // Not cancellable by the user, so only the response and error callbacks and onPause remove it.
        mProgressDialog.setCancelable(false);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setTitle("Pending Review Rating");
        }
    }

    private void makePendingReviewsListReq() {
        showProgressDialog();
        // A missing preference yields -1, which is still appended, so the URL ends in "-1". An id
        // of 42 gives Const.PENDING_REVIEW_RATING followed by "42".
        int userId = AppPreferences.getInstance(this).getInt("user_id", -1);
        String url = Const.PENDING_REVIEW_RATING + userId;
        Log.i("url",url);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is hidden before parsing, so an exception caught below cannot
                        // leave it on screen.
                        hideProgressDialog();
                        try {

                            Log.i(TAG, "CatResponse :: " + response);
                            Gson gson = new Gson();
                            // Any exception while parsing or binding, such as a null status making
                            // the comparison throw, is caught and printed, and the list keeps its
                            // previous contents.
                            pendingDoctorReviewRationgList = gson.fromJson(response.toString(), PendingDoctorReviewRationgList.class);
                            Log.i(TAG, "status :: " + pendingDoctorReviewRationgList.getStatus());
                            Log.i(TAG, "AppnPending :: " + pendingDoctorReviewRationgList.getAppnPending());
                            // Both fields must match, compared without regard to case; a success
                            // status with anything other than "available" still leads to the home
                            // screen.
                            if (pendingDoctorReviewRationgList.getStatus().equalsIgnoreCase("success") &&
                                    pendingDoctorReviewRationgList.getAppnPending().equalsIgnoreCase("available")) {
                                Log.i(TAG, "status :: " + pendingDoctorReviewRationgList.getStatus());
                                Log.i(TAG, "AppnPending :: " + pendingDoctorReviewRationgList.getAppnPending());
                                // A new adapter is built on each response, because every onResume
                                // reloads the list.
                                pendingReviewRatingAdapter = new PendingReviewRatingAdapter(PendingReviewRatingforDoctorActivity.this, pendingDoctorReviewRationgList.getAppnFeedback());
                                mpendingReviewRating.setAdapter(pendingReviewRatingAdapter);
                                mpendingReviewRating.setLayoutManager(new LinearLayoutManager(PendingReviewRatingforDoctorActivity.this));
                                RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
                                // Row additions and removals animate over 1000 ms each.
                                itemAnimator.setAddDuration(1000);
                                itemAnimator.setRemoveDuration(1000);
                                mpendingReviewRating.setItemAnimator(itemAnimator);

                            } else {
                                Intent intent = new Intent(PendingReviewRatingforDoctorActivity.this, HomeScreenActivity.class);
                                startActivity(intent);
                                // Finishing removes this screen from the back stack, so Back from
                                // home does not return to an empty list.
                                finish();
                                Toast.makeText(PendingReviewRatingforDoctorActivity.this, "No Appointments", Toast.LENGTH_LONG).show();

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the dialog is hidden and the error is logged. There is no retry, and
                // the list keeps whatever it showed before.
                VolleyLog.d(TAG, "Error: " + error.networkResponse );
                hideProgressDialog();
            }
        }) {

            @Override
            public Priority getPriority() {
                // HIGH priority lets the shared queue dispatch this request ahead of
                // normal-priority ones.
                return Request.Priority.HIGH;
            }

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // The fixed token from Const is sent as the Authorization header on every call.
                params.put("Authorization", Const.CAD_ACCESS_TOKEN);
                return params;
            }

        };

        mPendingReviewsReq = jsonObjReq;
        // The request is tagged with TAG in the application-wide queue.
        AppController.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }
    private void showProgressDialog() {
        mProgressDialog.show();
    }

    // Hide progress dialog
    private void hideProgressDialog() {
        // dismiss() removes the window while the dialog object is kept for the next load to reuse,
        // and the guard skips it when nothing is showing.
        if (mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Utility.isNetworkAvailable(this)) {
            makePendingReviewsListReq();
        } else {
            // Without a network no request is made and no dialog is shown; only the toast appears.
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers pauses where no request was started or one was already cancelled.
        // Clearing the field stops a later pause from cancelling it twice.
        if (mPendingReviewsReq != null) {
            mPendingReviewsReq.cancel();
            mPendingReviewsReq = null;
        }
        hideProgressDialog();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId()==android.R.id.home) {//close activity

            this.finish();

        }
        // After finishing, the item is still passed to the superclass, which then sees the home
        // press as well.
        return super.onOptionsItemSelected(item);
    }

}
