/*
 * Lists the user's health records and reloads them on each resume. onCreateView binds
 * MyHealthRecordsAdapter once to mPrescriptions. makeHealthRecordsReq fetches CAD_HEALTH_RECORDS
 * plus the stored user id, and its callback parses the body with Gson and, on a "success" status,
 * refills that same list through showList. showList then switches between the list and the
 * empty-state text.
 */
package com.quaretec.lth.fragments.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.gson.Gson;
import com.quaretec.lth.R;
import com.quaretec.lth.adapters.connectadoctor.MyHealthRecordsAdapter;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.models.connectadoctor.HealthRecordsList;
import com.quaretec.lth.models.uploadprescription.PendingMyCart;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.JsonGetRequest;
import com.quaretec.lth.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The user's health records: the prescriptions the doctors gave after a video consultation and
 * those the user uploaded. A row views its images (PrescriptionsDisplayActivity) or uploads more
 * (UploadPrescriptionActivity). The list is reloaded on every resume.
 */
public class MyHealthRecordsFragment extends Fragment {

    private static String S_TAG = "MY HEALTH RECORDS";
    private RecyclerView mRecyclerView;
    private TextView tvEmptyViewText;
    /**
     * Shared with the adapter from onCreateView; showList changes its contents in place, so the
     * adapter keeps the same list.
     */
    private final List<PendingMyCart> mPrescriptions = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_health_records, container, false);
        getActivity().setTitle(getResources().getString(R.string.menu_my_health_records));
        tvEmptyViewText = (TextView) view.findViewById(R.id.tv_empty_view_text);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.health_records_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(new MyHealthRecordsAdapter(getActivity(), mPrescriptions));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume; offline, the dialog shows each time and the rows already loaded
        // stay.
        if (Utility.isNetworkAvailable(getActivity())) {
            makeHealthRecordsReq();
        } else {
            Utility.showDialog(getActivity(), getString(R.string.no_network));
        }
    }

    private void showList(List<PendingMyCart> prescriptions) {
        mPrescriptions.clear();
        // A null list from the response leaves mPrescriptions empty, so the empty-state text
        // shows.
        if (prescriptions != null) {
            mPrescriptions.addAll(prescriptions);
        }
        mRecyclerView.getAdapter().notifyDataSetChanged();
        mRecyclerView.setVisibility(mPrescriptions.isEmpty() ? View.GONE : View.VISIBLE);
        tvEmptyViewText.setVisibility(mPrescriptions.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void makeHealthRecordsReq() {
        // A missing user_id gives the default -1, so the URL then ends in "-1".
        String url = Const.CAD_HEALTH_RECORDS + AppPreferences.getInstance(getActivity()).getInt("user_id", -1);
        JsonGetRequest jsonObjReq = new JsonGetRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(S_TAG, "Health Records Response :: " + response);
                        if (!isAdded()) {
                            return;
                        }
                        HealthRecordsList records = new Gson().fromJson(response.toString(), HealthRecordsList.class);
                        // Any other status (case ignored) shows the issue dialog and keeps the
                        // rows already shown.
                        if ("success".equalsIgnoreCase(records.getStatus())) {
                            showList(records.getPrescriptionList());
                        } else {
                            Utility.showDialog(getActivity(), getString(R.string.issue_msg));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors are only logged: no dialog appears, and the list keeps
                // its last content.
                VolleyLog.d(S_TAG, "Error: " + error.getMessage());
            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);
    }
}
