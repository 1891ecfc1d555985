/*
 * Collects a feedback message and posts it as JSON to the service. onCreateView inflates the form,
 * wires the send button to onClick and builds one non-cancelable progress dialog that every send
 * reuses. onClick rejects blank text and a missing network, then builds the userId/feedback map
 * that sendFeedbackReq turns into a high-priority Volley POST. The success and error callbacks
 * both hide the dialog and report with a toast; the text is cleared only when the body's status is
 * "success".
 */
package com.quaretec.lth.fragments.menu;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quaretec.lth.R;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Feedback to the service: the user writes a message and sends it (POST USER_FEEDBACK
 * {userId, feedback}).
 */
public class FeedbackFragment extends Fragment implements View.OnClickListener {

    private static String TAG = "FEEDBACK";
    private EditText mFeedbackEditText;
    /**
     * Created once per view and shared by every send; setCancelable(false) keeps the back key from
     * dismissing it while a request is in flight, so only the response callbacks hide it.
     */
    private ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        getActivity().setTitle(getResources().getString(R.string.menu_feedback));
        mFeedbackEditText = (EditText) view.findViewById(R.id.et_feedback);
        view.findViewById(R.id.btn_send_feedback).setOnClickListener(this);

        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(getResources().getString(R.string.loading_txt));
        mProgressDialog.setCancelable(false);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Trimming makes whitespace-only input count as empty: "   " becomes "" and takes the
        // toast branch below, while "  hi " is sent as "hi".
        String feedback = mFeedbackEditText.getText().toString().trim();
        if (feedback.equals("")) {
            Toast.makeText(getActivity(), getString(R.string.feedback_empty_alert), Toast.LENGTH_LONG).show();
        } else if (!Utility.isNetworkAvailable(getActivity())) {
            Utility.showDialog(getActivity(), getString(R.string.no_network));
        } else {
            HashMap<String, String> params = new HashMap<>();
            // The stored id is read as an int and sent as a string: a stored 42 gives userId "42",
            // and with no stored user_id the default becomes "-1".
            params.put("userId", String.valueOf(AppPreferences.getInstance(getActivity()).getInt("user_id", -1)));
            params.put("feedback", feedback);
            sendFeedbackReq(params);
        }
    }

    private void sendFeedbackReq(HashMap<String, String> params) {
        Utility.showProgressDialog(mProgressDialog);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Const.USER_FEEDBACK,
                new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, "Response :: " + response);
                // Hidden before the isAdded check, so the dialog goes away even when the fragment
                // has left its activity while the request ran.
                Utility.hideProgressDialog(mProgressDialog);
                // getString throws when the fragment is no longer attached, so a late response is
                // dropped here.
                if (!isAdded()) {
                    return;
                }
                // optString gives "" for a missing status, so a body without one takes the failure
                // toast; the match ignores case, so "SUCCESS" also counts.
                if ("success".equalsIgnoreCase(response.optString("status"))) {
                    mFeedbackEditText.setText("");
                    Toast.makeText(getActivity(), getString(R.string.feedback_sent), Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.issue_msg), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                Utility.hideProgressDialog(mProgressDialog);
                if (isAdded()) {
                    Toast.makeText(getActivity(), getString(R.string.issue_msg), Toast.LENGTH_LONG).show();
                }
            }
        }) {
            // HIGH lets Volley's dispatcher take this request ahead of lower-priority ones waiting
            // in the same queue.
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Accept", "application/json");
                // The Authorization value is the fixed token from Const, the same for every user.
                headers.put("Authorization", Const.CAD_ACCESS_TOKEN);
                return headers;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }
}
