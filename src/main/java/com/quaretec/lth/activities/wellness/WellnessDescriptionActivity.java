/*
 * Loads a single wellness post by its id and fills in the cover image, title, date and HTML
 * description. onCreate sets up the views and progress dialog, and sends the request only when the
 * network is available. A successful response that carries a post fills the views. A response
 * without one shows a toast and closes the screen, while a request error keeps the screen open
 * behind an error dialog.
 */
package com.quaretec.lth.activities.wellness;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.quaretec.lth.R;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.models.wellness.PostDatObj;
import com.quaretec.lth.models.wellness.PostsList;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.JsonGetRequest;
import com.quaretec.lth.utils.Utility;

import org.json.JSONObject;

/**
 * One wellness post in full: the post whose id is the extra "DES" (from the post lists and from a
 * Wellness_Article push message).
 */
public class WellnessDescriptionActivity extends AppCompatActivity {
    /**
     * Also passed as the request-queue tag to addToRequestQueue.
     */
    private String TAG = "WellnessDescriptionActivity";
    private ProgressDialog mProgressDialog = null;
    private NetworkImageView mCover;
    private TextView mTitle, mDate, mDescription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wellness_description);
        mCover = (NetworkImageView) findViewById(R.id.wellness_cover);
        mTitle = (TextView) findViewById(R.id.wellness_title);
        mDate = (TextView) findViewById(R.id.wellness_date);
        mDescription = (TextView) findViewById(R.id.wellness_description);

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.loading_txt));
        mProgressDialog.setCancelable(false);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setTitle(getString(R.string.wellness_title));
        }

        if (Utility.isNetworkAvailable(this)) {
            // The id is taken straight from the intent; if the extra is missing, the string
            // concatenation in makePostReq appends the text "null" to the URL.
            makePostReq(getIntent().getStringExtra("DES"));
        } else {
            Utility.showDialog(this, getString(R.string.no_network));
        }
    }

    private void makePostReq(String postId) {
        Utility.showProgressDialog(mProgressDialog);
        // The post id is appended as it is, without the Uri.encode step the symptom list screen
        // applies.
        JsonGetRequest jsonObjReq = new JsonGetRequest(Const.WELLNESS_POST_DETAILS + postId,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(TAG, "Response :: " + response);
                        Utility.hideProgressDialog(mProgressDialog);
                        // The same PostsList model as the list screens is used, but here its
                        // single post field is read instead of the list.
                        PostsList postsList = new Gson().fromJson(response.toString(), PostsList.class);
                        PostDatObj post = postsList.getPost();
                        // Both a "success" status (in any case) and a non-null post are needed;
                        // otherwise there is nothing to show and the screen closes.
                        if ("success".equalsIgnoreCase(postsList.getStatus()) && post != null) {
                            mTitle.setText(post.getName());
                            // The date is shown as received, only prefixed with the word Date.
                            mDate.setText("Date " + post.getDate_add());
                            // The description arrives as HTML, so Html.fromHtml turns its tags
                            // into styled text for the TextView.
                            mDescription.setText(Html.fromHtml(post.getDescription()));
                            // NetworkImageView loads the cover through the app's shared
                            // ImageLoader.
                            mCover.setImageUrl(post.getCover(), AppController.getInstance().getImageLoader());
                        } else {
                            Toast.makeText(WellnessDescriptionActivity.this, getString(R.string.wellness_post_not_found),
                                    Toast.LENGTH_LONG).show();
                            // Closing after the toast avoids leaving an empty detail screen open.
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                Utility.hideProgressDialog(mProgressDialog);
                // Unlike a missing post, a request error does not finish the activity.
                Utility.showDialog(WellnessDescriptionActivity.this, getString(R.string.issue_msg));
            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation just closes this screen and returns to whichever screen opened it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
