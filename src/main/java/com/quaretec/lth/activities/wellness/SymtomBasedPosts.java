/*
 * Fetches the wellness posts for one symptom from the server and lists them, or shows an
 * empty-state text when there are none. onCreate reads the symptom, builds the views and a
 * non-cancellable progress dialog, then calls makePostsReq only when the network is up; otherwise
 * a dialog is shown and nothing is requested. The request's two listeners hide the progress dialog
 * and choose between the list and the empty text. The request is kept in a field so onDestroy can
 * cancel it.
 */
package com.quaretec.lth.activities.wellness;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.gson.Gson;
import com.quaretec.lth.R;
import com.quaretec.lth.adapters.Wellness.SymtomsAdapter;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.models.wellness.PostsList;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.JsonGetRequest;
import com.quaretec.lth.utils.Utility;

import org.json.JSONObject;

/**
 * The wellness posts of one symptom (extra "SYM"), listed through SymtomsAdapter, which hides the
 * symptom tag since every row has the same one.
 */
public class SymtomBasedPosts extends AppCompatActivity {
    /**
     * Also passed as the request-queue tag to addToRequestQueue, not only used for logging.
     */
    private String TAG = "SymtomBasedPosts";
    private ProgressDialog mProgressDialog = null;
    private RecyclerView mPostsRecyclerView;
    private TextView mEmptyText;
    private String mSymtom;
    /**
     * Set only once makePostsReq has queued the request; it stays null when there was no network,
     * which onDestroy checks.
     */
    private JsonGetRequest mPostsRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_symtom_based_posts);
        // May be null if the extra is absent; the title is then set to null and makePostsReq
        // requests with an empty symptom.
        mSymtom = getIntent().getStringExtra("SYM");
        mPostsRecyclerView = (RecyclerView) findViewById(R.id.symtom_posts);
        mPostsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mEmptyText = (TextView) findViewById(R.id.tv_no_posts);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.loading_txt));
        mProgressDialog.setCancelable(false);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setTitle(mSymtom);
        }

        if (Utility.isNetworkAvailable(this)) {
            makePostsReq();
        } else {
            Utility.showDialog(this, getString(R.string.no_network));
        }
    }

    private void makePostsReq() {
        Utility.showProgressDialog(mProgressDialog);
        // Uri.encode escapes the symptom for the URL, so "Back pain" is appended as "Back%20pain".
        String url = Const.WELLNESS_SYMPTOM_POSTS + Uri.encode(mSymtom == null ? "" : mSymtom);
        JsonGetRequest jsonObjReq = new JsonGetRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(TAG, "Response :: " + response);
                        Utility.hideProgressDialog(mProgressDialog);
                        PostsList postsList = new Gson().fromJson(response.toString(), PostsList.class);
                        // A list is shown only for a "success" status, compared ignoring case,
                        // with at least one post; any other status, a null list or an empty one
                        // shows the empty text instead.
                        if ("success".equalsIgnoreCase(postsList.getStatus()) && postsList.getPosts() != null
                                && !postsList.getPosts().isEmpty()) {
                            // A new adapter is made for each response rather than updating an
                            // existing one.
                            mPostsRecyclerView.setAdapter(new SymtomsAdapter(SymtomBasedPosts.this, postsList.getPosts()));
                            mEmptyText.setVisibility(View.GONE);
                        } else {
                            mEmptyText.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                Utility.hideProgressDialog(mProgressDialog);
                // A failed request is shown the same way as an empty result, with no error dialog.
                mEmptyText.setVisibility(View.VISIBLE);
            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjReq, TAG);
        // Kept after queueing so onDestroy can cancel a request that is still in flight.
        mPostsRequest = jsonObjReq;
    }

    @Override
    protected void onDestroy() {
        if (mPostsRequest != null) {
            mPostsRequest.cancel();
        }
        // Hidden here as well in case the activity is destroyed while the request is still
        // loading.
        Utility.hideProgressDialog(mProgressDialog);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
