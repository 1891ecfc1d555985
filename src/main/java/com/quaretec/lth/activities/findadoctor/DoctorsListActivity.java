/*
 * Shows a paged list of doctors for the speciality named in the launching intent, fetched as JSON
 * with Volley from a search endpoint and parsed with Gson. Every query is one string assembled
 * from the speciality, the stored city, a filter fragment, a sort fragment, the stored coordinates
 * and a ten-row index window. The first page replaces the list and installs a new adapter, and
 * later pages are appended when that adapter calls onLoadMore. Filter, sort and location screens
 * are started for a result, and their results rebuild the fragments, reset the window and reload
 * from the first page.
 */
package com.quaretec.lth.activities.findadoctor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.location.LocationActivity;
import com.quaretec.lth.adapters.findadoctor.DoctorsAdapter;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.interfaces.OnLoadMoreListener;
import com.quaretec.lth.models.findadoctor.FavouriteDoctor;
import com.quaretec.lth.models.findadoctor.FavouriteDoctorsList;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Class to handle Doctors list activity
 */
public class DoctorsListActivity extends AppCompatActivity {
    private RecyclerView doctorsRecyclerView;
    private TextView tvEmptyViewText;
    private List<FavouriteDoctor> docList;
    /**
     * Holds the most recently parsed response, from either the first-page request or a load-more
     * request.
     */
    FavouriteDoctorsList doctorsList = null;
    private LinearLayout btnFilter, btnSort;
    /**
     * Request codes passed to startActivityForResult so that onActivityResult can tell which
     * screen returned.
     */
    final private static int FILTER_CODE = 0;
    final private static int SORT_CODE = 1;
    final private static int LOCATION_CODE = 2;
    /**
     * Last selections returned by the filter and sort screens, kept so they can be passed back as
     * extras when those screens are opened again.
     */
    String gender = null, consultationFees = null, availabilty = null, consultationFeesSort = null, rating = null;
    private DoctorsAdapter mAdapter;
    private String S_TAG = "DOCTORS LIST";
    private ProgressDialog mProgressDialog = null;
    /**
     * Both values come from intent extras and are concatenated straight into every query string.
     */
    private String SpecialityName = null, isSuperSpeciality = null;
    /**
     * URL-encoded query fragments spliced into every request; an empty string adds nothing to the
     * query.
     */
    private String filter = "", sort = "";
    private Tracker mTracker = null;
    private String lat, lang;
    /**
     * URL-encoded clause that limits results to the stored city; rebuilt in onCreate and after the
     * location screen returns.
     */
    private String userCityQuery = "";
    /**
     * Index window sent with each request, starting at 0 and 9 and moving by 10 per load-more, so
     * the second page asks for 10 and 19; reset to 0 and 9 whenever a screen result triggers a
     * reload.
     */
    private int mStartIndex = 0, mEndIndex = 9;
    /**
     * Generation counter, increased each time a non-empty first page installs a new adapter;
     * load-more callbacks compare it with the value they captured and ignore responses from an
     * older list.
     */
    private int mListRequestId = 0;

    /**
     * On Create
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctors_list);
        // Reads the speciality and flag that every query string uses, so they must be set before
        // the first request below.
        SpecialityName = getIntent().getStringExtra("SpecialityName");
        isSuperSpeciality = getIntent().getStringExtra("isSuperSpeciality");
        docList = new ArrayList<>();
        AppController application = (AppController) getApplication();
        mTracker = application.getDefaultTracker();

        lat = AppPreferences.getInstance(this).getString("latitude", "").trim();
        lang = AppPreferences.getInstance(this).getString("longitude", "").trim();
        // Spaces become %20 so the city can sit inside the URL; for example "New Delhi" becomes
        // "New%20Delhi".
        String userCity = AppPreferences.getInstance(this).getString("user_city", "").trim().replaceAll(" ", "%20");
        // Decoded, the clause reads " AND C.city_name='<city>'", since %20 is a space and %27 is a
        // single quote.
        userCityQuery = "%20AND%20C.city_name=%27" + userCity + "%27";
        Log.d("city", userCityQuery);

        // Callers may preset the SORT and FILTER fragments through extras; without them both stay
        // empty strings.
        if (getIntent() != null) {
            if (getIntent().hasExtra("SORT")) {
                sort = getIntent().getStringExtra("SORT");
            }
            if (getIntent().hasExtra("FILTER")) {
                filter = getIntent().getStringExtra("FILTER");
            }
        }
        // Calls the private no-argument overload below, which binds the views; it must run before
        // the RecyclerView is configured.
        findViewById();
        doctorsRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        doctorsRecyclerView.setLayoutManager(mLayoutManager);
        if (Utility.isNetworkAvailable(DoctorsListActivity.this)) {
            // With empty filter and sort, the decoded parameters read "((S.specialityName='X' OR
            // S.RefspecialityName='X') AND
            // C.city_name='C')&lat=..&lang=..&startIndex=0&endIndex=9&isSpeciality=..". The ")"
            // after filter closes the outer group, so filter clauses are inside it, while sort
            // follows as a separate parameter.
            getDoctorsListReq("((S.specialityName=%27" + SpecialityName + "%27%20OR%20S.RefspecialityName=%27" + SpecialityName + "%27)" + userCityQuery + filter + ")" + sort + "&lat=" + lat + "&lang=" + lang + "&startIndex=" + mStartIndex + "&endIndex=" + mEndIndex + "&isSpeciality=" + isSuperSpeciality);
        } else {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
        }
        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the tap to the analytics tracker, then opens the filter screen with the
                // previous filter choices, which may be null before the first result.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(S_TAG)
                        .setAction("Filter Button")
                        .setLabel("Filter Button")
                        .build());

                Intent intent = new Intent(DoctorsListActivity.this, DoctorsFilterActivity.class);
                intent.putExtra("gender", gender);
                intent.putExtra("consultationFees", consultationFees);
                intent.putExtra("availabilty", availabilty);
                startActivityForResult(intent, FILTER_CODE);
            }
        });

        btnSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the tap, then opens the sort screen with the previous sort choices; the
                // result arrives under SORT_CODE.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(S_TAG)
                        .setAction("Sort Button")
                        .setLabel("Sort Button")
                        .build());
                Intent intent = new Intent(DoctorsListActivity.this, DoctorsSortActivity.class);
                intent.putExtra("consultationFeesSort", consultationFeesSort);
                intent.putExtra("rating", rating);
                startActivityForResult(intent, SORT_CODE);
            }
        });
    }

    private void findViewById() {
        // Sets up the action bar with an up button, whose id is handled in onOptionsItemSelected.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setTitle(getResources().getString(R.string.doctors));
        }
        doctorsRecyclerView = (RecyclerView) findViewById(R.id.past_consultations_recycler_view);
        tvEmptyViewText = (TextView) findViewById(R.id.tv_empty_view_text);
        btnFilter = (LinearLayout) findViewById(R.id.btn_filter);
        btnSort = (LinearLayout) findViewById(R.id.btn_sort);

        // Builds the non-cancelable progress dialog once here; getDoctorsListReq shows it and the
        // response callbacks hide it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCancelable(false);
    }

    /**
     * Fetches the next page for the current window and appends it to docList. It expects
     * onLoadMore to have already added the null placeholder row, which both callbacks remove
     * first.
     */
    private void getLoadmoreDoctorsListReq(final String urlParams) {
        // Captures the generation at send time, so a response that arrives after a first-page
        // reload can be recognised.
        final int requestId = mListRequestId;
        String url = Const.SEARCH_DOCTORS + "?sortCriteria=AND" + urlParams;
        Log.d(S_TAG, "URL : " + url);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // A newer first page has replaced the list, so this page and its
                        // placeholder no longer belong to docList and nothing is changed.
                        if (requestId != mListRequestId) {
                            return;
                        }
                        hideProgressDialog();
                        // Called before parsing, so it still runs when parsing below throws.
                        mAdapter.setLoaded();

                        try {
                            Log.i(S_TAG, "Favourite Doctors Response :: " + response);
                            Gson gson = new Gson();
                            try {
                                // parsing json object response
                                // response will be a json object
                                doctorsList = gson.fromJson(response.toString(), FavouriteDoctorsList.class);
                                // drop the loading placeholder added by onLoadMore
                                docList.remove(docList.size() - 1);

                                // Redraws the list without the placeholder. Rows are then inserted
                                // one at a time, each notified at its new last index.
                                mAdapter.notifyDataSetChanged();
                                // New rows are appended only when the status is success and the
                                // page is non-empty. Otherwise the list just loses its placeholder
                                // and the window indices stay advanced.
                                if (doctorsList.getStatus().equalsIgnoreCase("success") && doctorsList.getDoctorList().size() > 0) {
                                    for (int i = 0; i < doctorsList.getDoctorList().size(); i++) {
                                        docList.add(doctorsList.getDoctorList().get(i));
                                        mAdapter.notifyItemInserted(docList.size() - 1);
                                    }
                                }
                            } catch (Exception ex) {
                                // Parse failures are only printed. The placeholder has already
                                // been removed if the failure came after parsing.
                                ex.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Logs the failure even for a stale request, then returns before touching a list
                // that belongs to a newer generation.
                VolleyLog.d(S_TAG, "Error: " + error.getMessage());
                if (requestId != mListRequestId) {
                    return;
                }
                hideProgressDialog();
                // drop the loading placeholder added by onLoadMore
                docList.remove(docList.size() - 1);
                // After removal the size equals the placeholder's former index; for example, 10
                // rows plus a placeholder gives 11, and removal leaves 10, which is the position
                // notified.
                mAdapter.notifyItemRemoved(docList.size());
                // Releases the adapter's loading state without adding rows, so scrolling can
                // trigger another load-more.
                mAdapter.setLoaded();
            }
        }) {

            @Override
            public Priority getPriority() {
                // HIGH priority lets Volley dispatch this request ahead of lower-priority requests
                // waiting in the same queue.
                return Priority.HIGH;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Every search request sends a JSON Accept header and the constant authorization
                // value from Const.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                params.put("Authorization", Const.CAD_ACCESS_TOKEN);
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);
    }

    /**
     * Loads the first page for the current query, replacing the list. It shows the progress
     * dialog, and each response path hides it again.
     */
    private void getDoctorsListReq(String urlParams) {
        showProgressDialog();
        String url = Const.SEARCH_DOCTORS + "?sortCriteria=AND" + urlParams;
        Log.d(S_TAG, "URL : " + url);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.i(S_TAG, "Favourite Doctors Response :: " + response);
                            Gson gson = new Gson();
                            try {
                                // parsing json object response
                                // response will be a json object
                                doctorsList = gson.fromJson(response.toString(), FavouriteDoctorsList.class);
                                // Statuses are compared ignoring case. A status other than
                                // "success" or "no record" leaves the screen unchanged apart from
                                // hiding the dialog.
                                if (doctorsList.getStatus().equalsIgnoreCase("success")) {
                                    if (doctorsList.getDoctorList().size() > 0) {
                                        doctorsRecyclerView.setVisibility(View.VISIBLE);
                                        tvEmptyViewText.setVisibility(View.GONE);
                                        // Increased before the new adapter is installed, so any
                                        // load-more still in flight for the old list is ignored
                                        // when it returns.
                                        mListRequestId++;
                                        // Clears and refills the same docList instance instead of
                                        // replacing it, because onLoadMore and the load-more
                                        // callbacks keep working on this field.
                                        docList.clear();
                                        docList.addAll(doctorsList.getDoctorList());
                                        // A new adapter is created on every successful non-empty
                                        // load, so the load-more listener below is attached to
                                        // that adapter.
                                        mAdapter = new DoctorsAdapter(DoctorsListActivity.this, docList, doctorsRecyclerView);
                                        doctorsRecyclerView.setAdapter(mAdapter);
                                        // Adds a divider decoration to the RecyclerView on each
                                        // successful load.
                                        doctorsRecyclerView.addItemDecoration(new SimpleDividerItemDecoration(
                                                DoctorsListActivity.this));
                                        mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                                            @Override
                                            public void onLoadMore() {
                                                if (Utility.isNetworkAvailable(DoctorsListActivity.this)) {
                                                    // null item shows the loading row
                                                    docList.add(null);
                                                    // Notifies the insert at the placeholder's index so
                                                    // the loading row appears before the request is
                                                    // sent.
                                                    mAdapter.notifyItemInserted(docList.size() - 1);
                                                    // The placeholder was just added, so the size is at
                                                    // least 1 here and the window moves forward by 10,
                                                    // from 0 and 9 to 10 and 19 on the first call.
                                                    if (docList.size() > 0) {
                                                        mStartIndex = mStartIndex + 10;
                                                        mEndIndex = mEndIndex + 10;
                                                        getLoadmoreDoctorsListReq("((S.specialityName=%27" + SpecialityName + "%27%20OR%20S.RefspecialityName=%27" + SpecialityName + "%27)" + userCityQuery + filter + ")" + sort + "&lat=" + lat + "&lang=" + lang + "&startIndex=" + mStartIndex + "&endIndex=" + mEndIndex + "&isSpeciality=" + isSuperSpeciality);
                                                    } else {
                                                        mStartIndex = 0;
                                                        mEndIndex = 9;
                                                    }
                                                } else {
                                                    Toast.makeText(DoctorsListActivity.this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
                                                    // When offline, no placeholder is added, and the
                                                    // adapter is released so it can try again on a later
                                                    // scroll.
                                                    mAdapter.setLoaded();
                                                }
                                            }
                                        });
                                    } else {
                                        // A successful response with an empty list hides the
                                        // RecyclerView and shows the empty-state text instead.
                                        doctorsRecyclerView.setVisibility(View.GONE);
                                        tvEmptyViewText.setVisibility(View.VISIBLE);
                                        tvEmptyViewText.setText(getResources().getString(R.string.no_search_doc_txt));
                                    }
                                } else if (doctorsList.getStatus().equalsIgnoreCase("no record")) {
                                    doctorsRecyclerView.setVisibility(View.GONE);
                                    tvEmptyViewText.setVisibility(View.VISIBLE);
                                    tvEmptyViewText.setText(getResources().getString(R.string.no_search_doc_txt));
                                }
                                hideProgressDialog();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                // The dialog is hidden here too, since the hide call inside the
                                // try is skipped when parsing throws.
                                hideProgressDialog();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(S_TAG, "Error: " + error.getMessage());
                // On a network or server error the dialog is hidden and the current list and
                // adapter stay as they were.
                hideProgressDialog();
            }
        }) {

            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Accept", "application/json");
                params.put("Authorization", Const.CAD_ACCESS_TOKEN);
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);
    }

    //inflates the options menu in the action bar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The inflated menu supplies the location item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.home_fragment, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Get result from filter,sort and location activity
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results act, so cancelling a screen keeps the current filter, sort and
        // list. The window is reset so that the reload starts from the first page.
        if (resultCode == RESULT_OK) {
            mStartIndex = 0;
            mEndIndex = 9;
            if (requestCode == FILTER_CODE) {
                // Each extra may be null, and a null value adds no clause for that criterion.
                gender = data.getStringExtra("gender");
                consultationFees = data.getStringExtra("consultationFees");
                availabilty = data.getStringExtra("availabilty");

                // The filter is rebuilt from scratch on each result, so clauses from earlier
                // choices do not accumulate.
                filter = "";
                if (gender != null) {
                    // A value starting with "m" or "M" maps to 0 and anything else to 1; for
                    // example "Male" gives 0 and "female" gives 1.
                    int genderValue = (gender.startsWith("m") || gender.startsWith("M")) ? 0 : 1;
                    if (genderValue != -1) {
                        filter = "%20AND%20D.gender=%27" + genderValue + "%27";
                    }
                }

                if (availabilty != null) {
                    // Availability is a comma-separated list of day numbers from 0 to 6.
                    // Integer.parseInt throws NumberFormatException on any entry that is not a
                    // number.
                    List<String> daysList = Arrays.asList(availabilty.split(","));
                    for (int i = 0; i < daysList.size(); i++) {
                        // The first day opens "%20AND(", later days are joined with "%20OR", and
                        // the last closes ")". For example, "1,3" yields
                        // "%20AND(%20TDA.IsMon=%201%20OR%20TDA.IsWed=%201)".
                        if (i == 0) {
                            filter = filter + "%20AND(";
                        } else {
                            filter = filter + "%20OR";
                        }
                        // A number outside 0 to 6 adds no day clause, although its AND( or OR
                        // separator is still appended.
                        switch (Integer.parseInt(daysList.get(i))) {
                            case 0:
                                filter = filter + "%20TDA.IsSun=%201";
                                break;
                            case 1:
                                filter = filter + "%20TDA.IsMon=%201";
                                break;
                            case 2:
                                filter = filter + "%20TDA.IsTus=%201";
                                break;
                            case 3:
                                filter = filter + "%20TDA.IsWed=%201";
                                break;
                            case 4:
                                filter = filter + "%20TDA.IsThr=%201";
                                break;
                            case 5:
                                filter = filter + "%20TDA.IsFri=%201";
                                break;
                            case 6:
                                filter = filter + "%20TDA.IsSat=%201";
                                break;
                        }
                        if (i == daysList.size() - 1) {
                            filter = filter + ")";
                        }
                    }
                }

                if (consultationFees != null) {
                    // Codes "1" to "5" each add one fee range clause, and any other value adds
                    // nothing. Only one of these checks can match a given code.
                    if (consultationFees.equalsIgnoreCase("1")) {
                        filter = filter + "%20AND%20(TDHM.Fees%20between%20200%20and%20500)";
                    }
                    if (consultationFees.equalsIgnoreCase("2")) {
                        filter = filter + "%20AND%20(TDHM.Fees%20between%20501%20and%201000)";
                    }
                    if (consultationFees.equalsIgnoreCase("3")) {
                        filter = filter + "%20AND%20(TDHM.Fees%20between%201001%20and%201500)";
                    }
                    if (consultationFees.equalsIgnoreCase("4")) {
                        filter = filter + "%20AND%20(TDHM.Fees%20between%201501%20and%202000)";
                    }
                    if (consultationFees.equalsIgnoreCase("5")) {
                        filter = filter + "%20AND%20(TDHM.Fees%20between%202000%20and%2020000)";
                    }
                }
                // Reloads the first page with the rebuilt filter and the current sort and
                // location.
                if (Utility.isNetworkAvailable(DoctorsListActivity.this)) {
                    getDoctorsListReq("((S.specialityName=%27" + SpecialityName + "%27%20OR%20S.RefspecialityName=%27" + SpecialityName + "%27)" + userCityQuery + filter + ")" + sort + "&lat=" + lat + "&lang=" + lang + "&startIndex=" + mStartIndex + "&endIndex=" + mEndIndex + "&isSpeciality=" + isSuperSpeciality);
                } else {
                    Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == SORT_CODE) {
                // The sort screen's fee choice comes back in the "consultationFees" extra. Both
                // extras are dereferenced below, so the sort screen must return non-null values
                // for each.
                consultationFeesSort = data.getStringExtra("consultationFees");
                rating = data.getStringExtra("rating");
                // When no branch matches, the query still carries an empty "&filter=" parameter.
                sort = "&filter=";
                // Combinations of both criteria are checked before single criteria. For example, a
                // fee choice of "lowToHigh" with a rating of "hignToLow" takes the third branch,
                // giving "&filter=,TDHM.Fees,T.DocStar%20desc". Values are compared exactly as
                // spelled here.
                if (consultationFeesSort.equalsIgnoreCase("hignToLow") && rating.equalsIgnoreCase("hignToLow")) {
                    sort = "&filter=,TDHM.Fees%20desc,T.DocStar%20desc";
                } else if (consultationFeesSort.equalsIgnoreCase("lowToHigh") && rating.equalsIgnoreCase("lowToHigh")) {
                    sort = "&filter=,TDHM.Fees,T.DocStar";
                } else if (consultationFeesSort.equalsIgnoreCase("lowToHigh") && rating.equalsIgnoreCase("hignToLow")) {
                    sort = "&filter=,TDHM.Fees,T.DocStar%20desc";
                } else if (consultationFeesSort.equalsIgnoreCase("hignToLow") && rating.equalsIgnoreCase("lowToHigh")) {
                    sort = "&filter=,TDHM.Fees%20desc,T.DocStar";
                } else if (consultationFeesSort.equalsIgnoreCase("hignToLow")) {
                    sort = "&filter=,TDHM.Fees%20desc";
                } else if (rating.equalsIgnoreCase("hignToLow")) {
                    sort = "&filter=,T.DocStar%20DESC";
                } else if (rating.equalsIgnoreCase("lowToHigh")) {
                    sort = "&filter=,T.DocStar";
                } else if (consultationFeesSort.equalsIgnoreCase("lowToHigh")) {
                    sort = "&filter=,TDHM.Fees%20ASC";
                }
                // Reloads the first page with the new sort and the existing filter.
                if (Utility.isNetworkAvailable(DoctorsListActivity.this)) {
                    getDoctorsListReq("((S.specialityName=%27" + SpecialityName + "%27%20OR%20S.RefspecialityName=%27" + SpecialityName + "%27)" + userCityQuery + filter + ")" + sort + "&lat=" + lat + "&lang=" + lang + "&startIndex=" + mStartIndex + "&endIndex=" + mEndIndex + "&isSpeciality=" + isSuperSpeciality);
                } else {
                    Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
                }
            } else if (requestCode == LOCATION_CODE) {
                // Re-reads the coordinates and city that the location screen stored in
                // preferences, rebuilding the city clause the same way as onCreate.
                lat = AppPreferences.getInstance(this).getString("latitude", "").trim();
                lang = AppPreferences.getInstance(this).getString("longitude", "").trim();
                String userCity = AppPreferences.getInstance(this).getString("user_city", "").trim().replaceAll(" ", "%20");
                userCityQuery = "%20AND%20C.city_name=%27" + userCity + "%27";
                Log.d("city", userCityQuery);
                if (Utility.isNetworkAvailable(DoctorsListActivity.this)) {
                    // The literal startIndex of 0 equals mStartIndex, which was reset above.
                    getDoctorsListReq("((S.specialityName=%27" + SpecialityName + "%27%20OR%20S.RefspecialityName=%27" + SpecialityName + "%27)" + userCityQuery + filter + ")" + sort + "&lat=" + lat + "&lang=" + lang + "&startIndex=0&endIndex=" + mEndIndex + "&isSpeciality=" + isSuperSpeciality);
                } else {
                    Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
                }
                // Redraws the current adapter right away, before the reload's response replaces
                // the list.
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
            }
        }
    }

    //handles the menu options
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Handles click event on android.R.id.home, will be default call for the home button
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button simply finishes this activity.
                finish();
                break;

            case R.id.location:
                // Logs the tap, then opens the location screen with LIST_UPDATE set to true. Its
                // result is handled under LOCATION_CODE, which reloads the list.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(S_TAG)
                        .setAction("Location Icon")
                        .setLabel("Location Icon")
                        .build());
                Log.i(S_TAG, "Before Location Latitude :: " + lat + " == " +
                        "Longitude :: " + lang);
                Intent locationIntent = new Intent(this, LocationActivity.class);
                locationIntent.putExtra("LIST_UPDATE", true);
                startActivityForResult(locationIntent, LOCATION_CODE);
                break;
        }
        // Returns true for every item id, including ids not matched above.
        return true;
    }

    // Method to show progress dialog.
    private void showProgressDialog() {
        // The dialog is created once in findViewById and reused for every first-page load.
        mProgressDialog.show();
    }

    // Method to hide progress dialog.
    private void hideProgressDialog() {
        // hide() keeps the dialog attached for reuse, and it is dismissed only in onDestroy.
        mProgressDialog.hide();
    }

    // Draws a divider drawable below each item of the RecyclerView
    public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Loaded once per decoration and reused for every row drawn.
         */
        private Drawable mDivider;

        public SimpleDividerItemDecoration(Context context) {
            mDivider = context.getResources().
                    getDrawable(R.drawable.consultations_line_divider);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Dividers span the RecyclerView's width minus its horizontal padding.
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            // Only the child views currently attached are drawn, so dividers follow the rows that
            // are on screen.
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                        child.getLayoutParams();

                // Each divider starts just below the child's bottom margin and is as tall as the
                // drawable. For example, a bottom of 200, a margin of 4 and a drawable 2 pixels
                // high give bounds from 204 to 206.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + mDivider.getIntrinsicHeight();

                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
        }
    }

    /**
     * On Resume
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Redraws any existing list when returning to this screen; before the first successful
        // load there is no adapter to refresh.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        Log.i(S_TAG, "Setting screen name: " + S_TAG);
        // Records a screen view under the name "Image~" followed by S_TAG.
        mTracker.setScreenName("Image~" + S_TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Paired with deactivateApp in onPause so the events SDK counts time in the foreground.
        AppEventsLogger.activateApp(this);
    }

    /**
     * On Pause
     */
    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    /**
     * On Destroy
     */
    @Override
    protected void onDestroy() {
        // Dismissed before destruction so the dialog's window is not left attached to a finished
        // activity.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }
}
