/*
 * Lists the signed-in user's appointments and opens an appointment's details on tap. The fragment
 * owns one list that is handed to ConsultationsAdapter once and afterwards only cleared and
 * refilled by showList, so the adapter is redrawn through notifyDataSetChanged rather than
 * replaced. onResume queues a GET keyed by the stored user id; its callback parses the body with
 * Gson and switches between the list and the empty-state text. openDetails classifies the
 * appointment with isPast and passes it on as a Gson JSON string.
 */
package com.quaretec.lth.fragments.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.quaretec.lth.activities.Commonactivities.MyConsultationDetailsActivity;
import com.quaretec.lth.adapters.findadoctor.ConsultationsAdapter;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.models.findadoctor.AppnList;
import com.quaretec.lth.models.findadoctor.AppnListResponse;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.JsonGetRequest;
import com.quaretec.lth.utils.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * The user's doctor appointments. A tap opens MyConsultationDetailsActivity, as "Past" for a
 * completed appointment or one whose day has gone, as "Upcoming" otherwise. The list is reloaded
 * on every resume, so a cancel or reschedule made in the details shows on return.
 */
public class MyConsultationFragment extends Fragment {

    private static String S_TAG = "MY CONSULTATIONS";
    private RecyclerView mRecyclerView;
    private TextView tvEmptyViewText;
    /**
     * Final so the same instance stays shared with the adapter; change its contents, never the
     * field.
     */
    private final List<AppnList> mAppnList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_consultation, container, false);
        getActivity().setTitle(getResources().getString(R.string.my_consultations));
        tvEmptyViewText = (TextView) view.findViewById(R.id.tv_empty_view_text);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.consultations_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(new ConsultationsAdapter(getActivity(), mAppnList));
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View row) {
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = mRecyclerView.getChildAdapterPosition(row);
                        // The guard skips taps that come while the row's position is NO_POSITION,
                        // where get(-1) would throw.
                        if (position != RecyclerView.NO_POSITION) {
                            openDetails(mAppnList.get(position));
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View row) {
                row.setOnClickListener(null);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Utility.isNetworkAvailable(getActivity())) {
            makeAppointmentsReq();
        } else {
            Utility.showDialog(getActivity(), getString(R.string.no_network));
        }
    }

    private void openDetails(AppnList appointment) {
        Intent intent = new Intent(getActivity(), MyConsultationDetailsActivity.class);
        // With status 2 this gives "Past" whatever the date; with another status, yesterday's date
        // also gives "Past", while today or a later day gives "Upcoming".
        intent.putExtra("consultation", isPast(appointment) ? "Past" : "Upcoming");
        intent.putExtra("appointmentDetails", new Gson().toJson(appointment));
        startActivity(intent);
    }

    private static boolean isPast(AppnList appointment) {
        Date day = Utility.stringToDate(appointment.getAppointmentDate());
        // Today is cut to local midnight so the test is by day: a date parsed as today at 00:00
        // equals midnight, is not before it, and so is not past.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // When stringToDate returns null, only the status decides.
        return appointment.getAppointmentStatus() == 2 || (day != null && day.before(today.getTime()));
    }

    private void showList(List<AppnList> appointments) {
        mAppnList.clear();
        if (appointments != null) {
            mAppnList.addAll(appointments);
        }
        mRecyclerView.getAdapter().notifyDataSetChanged();
        // A null or empty list hides the RecyclerView and shows tvEmptyViewText; a non-empty one
        // does the reverse.
        mRecyclerView.setVisibility(mAppnList.isEmpty() ? View.GONE : View.VISIBLE);
        tvEmptyViewText.setVisibility(mAppnList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void makeAppointmentsReq() {
        // The id is appended to the path: a stored 42 gives GET_USER_APPOINTMENTS + "42", and no
        // stored id gives "-1".
        String url = Const.GET_USER_APPOINTMENTS + AppPreferences.getInstance(getActivity()).getInt("user_id", -1);
        JsonGetRequest jsonObjReq = new JsonGetRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(S_TAG, "Appointments Response :: " + response);
                        if (isAdded()) {
                            // No status check here; a body without the appointment list parses to
                            // null, which showList turns into the empty state.
                            showList(new Gson().fromJson(response.toString(), AppnListResponse.class).getAppnList());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged, and the list keeps what the last successful load put in
                // it.
                VolleyLog.d(S_TAG, "Error: " + error.getMessage());
            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);
    }
}
