/*
 * Fetches the current user's favourite doctors from the backend and shows them through
 * DoctorsAdapter, or shows an empty-state text when there are none. onCreateView sets the title
 * and the list, then sends one GET request only if the network is up. Otherwise it shows a dialog
 * and leaves the views as the layout has them. The response is parsed with Gson into
 * FavouriteDoctorsList and handed to showList, which switches between the list and the empty text.
 */
package com.quaretec.lth.fragments.menu;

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
import com.quaretec.lth.adapters.findadoctor.DoctorsAdapter;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.models.findadoctor.FavouriteDoctor;
import com.quaretec.lth.models.findadoctor.FavouriteDoctorsList;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.JsonGetRequest;
import com.quaretec.lth.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The user's favourite doctors: those the user has booked or enquired about, as the backend
 * gives them, in the rows of the doctors list (profile, directions, call or book).
 */
public class FavouriteFragment extends Fragment {

    private static String S_TAG = "FAVOURITE DOCTORS";
    private RecyclerView mRecyclerView;
    private TextView tvEmptyViewText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favourite, container, false);
        getActivity().setTitle(getResources().getString(R.string.menu_favourites));
        tvEmptyViewText = (TextView) view.findViewById(R.id.tv_empty_view_text);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.favourites_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (Utility.isNetworkAvailable(getActivity())) {
            makeFavouritesReq();
        } else {
            Utility.showDialog(getActivity(), getString(R.string.no_network));
        }
        return view;
    }

    private void showList(List<FavouriteDoctor> doctors) {
        // A null list counts as empty, so a response without the doctors field also shows the
        // empty text.
        boolean empty = doctors == null || doctors.isEmpty();
        mRecyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        tvEmptyViewText.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (!empty) {
            // The doctors are copied into a new ArrayList for the adapter, which also gets the
            // RecyclerView.
            mRecyclerView.setAdapter(new DoctorsAdapter(getActivity(), new ArrayList<>(doctors), mRecyclerView));
        }
    }

    private void makeFavouritesReq() {
        // The user id saved in preferences is appended to the URL, or -1 when none is saved.
        String url = Const.GET_FAVOURITE_DOCTORS + AppPreferences.getInstance(getActivity()).getInt("user_id", -1);
        JsonGetRequest jsonObjReq = new JsonGetRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(S_TAG, "Favourite Doctors Response :: " + response);
                        // The response can arrive after the fragment has left its activity.
                        // Without this check, getActivity() would be null inside showList.
                        if (isAdded()) {
                            showList(new Gson().fromJson(response.toString(), FavouriteDoctorsList.class).getDoctorList());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged: there is no retry, and the views stay as laid out.
                VolleyLog.d(S_TAG, "Error: " + error.getMessage());
            }
        });
        // Tagged with S_TAG, so the request can be cancelled by that tag through the queue.
        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);
    }
}
