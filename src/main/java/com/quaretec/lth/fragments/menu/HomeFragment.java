/*
 * Builds the home screen: a list of section tiles, plus two sections that only appear and load
 * when their tile is tapped. onCreateView sets up the tile list and the speciality and symptom
 * lists, and a child-attach listener gives each tile a click handler that maps its adapter
 * position to onOptionClicked. Four positions open activities; the find-a-doctor and wellness
 * tiles instead toggle a section in place. The first time a section is shown with a network, a
 * Volley GET is queued whose callback parses the body with Gson and installs an adapter. Failed
 * requests are only logged.
 */
package com.quaretec.lth.fragments.menu;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.gson.Gson;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.connectadoctor.ConsultationCreationActivity;
import com.quaretec.lth.activities.drugsBrowseandBuy.DrgusBrowseandBuySearchActivity;
import com.quaretec.lth.activities.labtests.LabtestMainActivity;
import com.quaretec.lth.activities.uploadprescription.UploadPrescriptionActivity;
import com.quaretec.lth.adapters.Wellness.WellnessPostsAdapters;
import com.quaretec.lth.adapters.findadoctor.HomeOptionsAdapter;
import com.quaretec.lth.adapters.findadoctor.SpecialtiesAdapter;
import com.quaretec.lth.adapters.findadoctor.SymptomsAdapter;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.models.findadoctor.SpecialitiesList;
import com.quaretec.lth.models.findadoctor.SymptomsList;
import com.quaretec.lth.models.wellness.PostsList;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.JsonGetRequest;
import com.quaretec.lth.utils.Utility;

import org.json.JSONObject;

/**
 * The home screen: a welcome line and one tile per section, from the arrays home_options_icons,
 * home_options_names and home_options_descriptios (same index in each). A section adds its tile
 * with one entry in each array and one case in onOptionClicked.
 */
public class HomeFragment extends Fragment {

    private static String S_TAG = "HOME SCREEN";
    private RecyclerView mOptionsList;
    private View mFindADoctorLayout;
    private RecyclerView mSpecialitiesRecyclerView, mSymptomsRecyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        getActivity().setTitle(getResources().getString(R.string.app_name));

        mOptionsList = (RecyclerView) view.findViewById(R.id.rv_home_options);
        mOptionsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mOptionsList.setAdapter(new HomeOptionsAdapter(getActivity()));
        // HomeOptionsAdapter has no click handling: each tile gets its listener when it is attached.
        mOptionsList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View tile) {
                tile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) while the
                        // tile's position is not settled, for example during a data change; -1
                        // matches no case in onOptionClicked and falls to default, so such a tap
                        // does nothing.
                        onOptionClicked(mOptionsList.getChildAdapterPosition(tile));
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View tile) {
                // Cleared when the tile leaves the window; a recycled tile gets a fresh listener
                // on its next attach.
                tile.setOnClickListener(null);
            }
        });

        mFindADoctorLayout = view.findViewById(R.id.find_a_doctor_layout);
        mSpecialitiesRecyclerView = (RecyclerView) view.findViewById(R.id.specialities_recycler_view);
        // Only layout managers are set here; the adapters come later from makeListReq, and
        // showFindADoctor treats a null specialities adapter as "not loaded yet".
        mSpecialitiesRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mSymptomsRecyclerView = (RecyclerView) view.findViewById(R.id.symptoms_recycler_view);
        mSymptomsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        return view;
    }

    /**
     * The position is the tile's index in the home_options arrays.
     */
    private void onOptionClicked(int position) {
        // Cases 0 and 2 change this screen in place, while 1, 3, 4 and 5 start a new activity; a
        // tile at index 6 or above stays inert until it gets its own case.
        switch (position) {
            case 0:
                showFindADoctor();
                break;
            case 1:
                startActivity(new Intent(getActivity(), LabtestMainActivity.class));
                break;
            case 2:
                showWellness();
                break;
            case 3:
                startActivity(new Intent(getActivity(), DrgusBrowseandBuySearchActivity.class));
                break;
            case 4:
                startActivity(new Intent(getActivity(), UploadPrescriptionActivity.class));
                break;
            case 5:
                startActivity(new Intent(getActivity(), ConsultationCreationActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Find a doctor: shows (or hides) the specialities and symptoms lists, loaded the first time; a
     * speciality or symptom opens the doctors of that speciality.
     */
    private void showFindADoctor() {
        // Visibility is the toggle state: on the first tap the layout is not VISIBLE, so show is
        // true and it becomes VISIBLE; the second tap hides it with GONE.
        boolean show = mFindADoctorLayout.getVisibility() != View.VISIBLE;
        mFindADoctorLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        // Requests go out only while the specialities adapter is still null; it stays null if that
        // request fails or returns a non-success status, so the next show requests both lists
        // again.
        if (show && mSpecialitiesRecyclerView.getAdapter() == null) {
            if (Utility.isNetworkAvailable(getActivity())) {
                makeListReq(Const.GET_SPECIALITIES);
                makeListReq(Const.GET_SYMPTOMS);
            } else {
                // Offline, the section still becomes visible, only empty, and the dialog explains
                // why.
                Utility.showDialog(getActivity(), getString(R.string.no_network));
            }
        }
    }

    /**
     * Wellness: shows (or hides) the wellness posts (WELLNESS_POSTS), loaded the first time; a post
     * opens its full text, its symptom tag the posts of that symptom.
     */
    private void showWellness() {
        final RecyclerView posts = (RecyclerView) getView().findViewById(R.id.wellness_recycler_view);
        boolean show = posts.getVisibility() != View.VISIBLE;
        posts.setVisibility(show ? View.VISIBLE : View.GONE);
        // Leaves early when hiding or when posts are already loaded, so only a show with no
        // adapter yet goes on to fetch.
        if (!show || posts.getAdapter() != null) {
            return;
        }
        if (!Utility.isNetworkAvailable(getActivity())) {
            Utility.showDialog(getActivity(), getString(R.string.no_network));
            return;
        }
        // The layout manager is set before the request, so the list has one before the callback
        // installs the adapter.
        posts.setLayoutManager(new LinearLayoutManager(getActivity()));
        AppController.getInstance().addToRequestQueue(new JsonGetRequest(Const.WELLNESS_POSTS,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Parsed before the isAdded check; any status other than "success" (case
                        // ignored) leaves the list without an adapter, so the next show fetches
                        // again.
                        PostsList postsList = new Gson().fromJson(response.toString(), PostsList.class);
                        if (isAdded() && "success".equalsIgnoreCase(postsList.getStatus())) {
                            posts.setAdapter(new WellnessPostsAdapters(getActivity(), postsList.getPosts()));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(S_TAG, "Error: " + error.getMessage());
            }
        }), S_TAG);
    }

    /**
     * Loads the specialities (GET_SPECIALITIES) or the symptoms (GET_SYMPTOMS) into their list.
     */
    private void makeListReq(final String url) {
        JsonGetRequest jsonObjReq = new JsonGetRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(S_TAG, "Response :: " + response);
                        if (!isAdded()) {
                            return;
                        }
                        Gson gson = new Gson();
                        // The URL the request was made for picks the parser: GET_SPECIALITIES
                        // fills the specialities list, and any other URL is parsed as symptoms.
                        if (url.equals(Const.GET_SPECIALITIES)) {
                            SpecialitiesList specialities = gson.fromJson(response.toString(), SpecialitiesList.class);
                            if ("success".equalsIgnoreCase(specialities.getStatus())) {
                                mSpecialitiesRecyclerView.setAdapter(new SpecialtiesAdapter(getActivity(), specialities.getSpecialityList()));
                            }
                        } else {
                            SymptomsList symptoms = gson.fromJson(response.toString(), SymptomsList.class);
                            if ("success".equalsIgnoreCase(symptoms.getStatus())) {
                                mSymptomsRecyclerView.setAdapter(new SymptomsAdapter(getActivity(), symptoms.getSymptoms()));
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(S_TAG, "Error: " + error.getMessage());
            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);
    }
}
