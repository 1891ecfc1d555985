/*
 * Lets the user search diagnostic tests and packages, turn picks into removable tags, and browse
 * the merchants that offer them, with sorting and filtering done on the device. Typing in the
 * search box is debounced by a one-second Timer, then a POST fetches matching tests and packages,
 * which are merged and listed alphabetically. Tapping one adds it to tagList and the TagView,
 * which triggers a merchant search for the slugs in tagList. The raw merchant response is kept so
 * each accepted return from the filter screen can re-parse it and rebuild the list from scratch.
 * tagList, diagnosticsFilterData and the three filter codes are shared state that the callbacks
 * read and reset, and the cart badge in the custom action bar is refreshed on every resume.
 */
package com.quaretec.lth.activities.labtests;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.Commonactivities.HomeScreenActivity;
import com.quaretec.lth.activities.connectadoctor.tagview.OnTagDeleteListener;
import com.quaretec.lth.activities.connectadoctor.tagview.Tag;
import com.quaretec.lth.activities.connectadoctor.tagview.TagView;
import com.quaretec.lth.activities.drugsBrowseandBuy.DrugsDiagnosticsOrderActivity;
import com.quaretec.lth.adapters.labtests.MerchentsAdapter;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.app.RobotoButtonTextRegular;
import com.quaretec.lth.app.RobotoTextViewRegular;
import com.quaretec.lth.models.drugsBrowseandBuy.DrugsCart;
import com.quaretec.lth.models.labtests.DiagnosticsFilterData;
import com.quaretec.lth.models.labtests.DiagnosticsTestsPackages;
import com.quaretec.lth.models.labtests.FilteredMerchents;
import com.quaretec.lth.models.labtests.FilteredTests;
import com.quaretec.lth.models.labtests.MerchentsList;
import com.quaretec.lth.models.labtests.Packages;
import com.quaretec.lth.models.labtests.TagsObj;
import com.quaretec.lth.models.labtests.TestPackageSearchResultList;
import com.quaretec.lth.models.labtests.Tests;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts two lists: searchRecyclerView shows name matches for the typed text, and
 * testsPackagesRecyclerView shows merchants for the chosen tags. Toggling the search list and the
 * filter bar switches which of the two the user is working with.
 */
public class DiagnosticsSearchActivity extends AppCompatActivity {
    private ImageView back;
    private EditText etSearchTestPackage;
    private RobotoButtonTextRegular filter;
    private TagView tagGroup;
    private RecyclerView testsPackagesRecyclerView;
    private RecyclerView searchRecyclerView;
    /**
     * Pending debounce timer. A new one is created after each edit, and it is cancelled on the
     * next keystroke or in onPause.
     */
    private Timer timer;
    private final long DELAY = 1000;
    private String S_TAG = "Diagnostics Search";
    private ProgressDialog mProgressDialog;
    private DiagnosticsTestsPackages diagnosticsTestsPackages;
    private TestsPackagesAdapter testsPackagesAdapter;
    private MerchentsAdapter merchentsAdapter;
    /**
     * Chosen tests and packages, in the order their chips were added. The tag delete listener
     * removes the same position from this list and from the TagView, so the two must stay aligned.
     */
    private ArrayList<TagsObj> tagList;
    /**
     * Parsed merchant results from the last response. Applying filters re-parses merchentsResponse
     * into it, and the displayed list is derived from it.
     */
    private MerchentsList marcheMerchentsList;
    /**
     * Sort code returned by the filter screen. 0 keeps distance order, 1 orders by sale total from
     * high to low, and 2 orders it from low to high. It is reset to 0 on every new merchant
     * response.
     */
    private int sortFilter = 0;
    /**
     * 0 keeps every result, 1 drops results with a test count of zero, and 2 drops results with a
     * package count of zero.
     */
    private int skuType = 0;
    /**
     * 0 keeps every result, 1 drops merchants whose pickup type is "appointment", and 2 drops
     * merchants whose pickup type is "pickup".
     */
    private int pickupType = 0;
    private boolean isVendorsFilterApplied = false, isTestsFilterApplied = false;
    /**
     * Raw JSON of the last merchant search. Filters are applied to a fresh parse of it, so
     * choosing a looser filter later brings back results that an earlier filter removed.
     */
    private JSONObject merchentsResponse;
    /**
     * Merchant names and tag test names, each with a selected flag. It is sent to the filter
     * screen as Gson JSON and replaced by the JSON that screen returns.
     */
    private DiagnosticsFilterData diagnosticsFilterData;
    /**
     * Request code that ties the filter screen's result to onActivityResult.
     */
    private static int FILTER_ACTIVITY = 100;
    private TextView tvTitle, tvCartCount;
    private RelativeLayout cartLayout;
    private ImageView ivBack, ivHome, ivSearch;

    private Tracker mTracker;
    private static final String TAG = "Search Results Page";


    private RelativeLayout mSearchLayout;
    private LinearLayout filte_lay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnostics_search);
        getSupportActionBar().setElevation(0);
        findViews();
        AppController application = (AppController) getApplication();
        mTracker = application.getDefaultTracker();

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(false);
            ab.setHomeButtonEnabled(false);
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }
        ab.setDisplayShowCustomEnabled(true);

        // Custom action bar layout holding the title, cart badge, back and home buttons. Its
        // search icon is hidden on this screen.
        LayoutInflater li = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.diagnostics_menu_cart, null);
        tvTitle = (TextView) v.findViewById(R.id.title);
        tvCartCount = (TextView) v.findViewById(R.id.cart_count);
        cartLayout = (RelativeLayout) v.findViewById(R.id.cart_layout);
        ivBack = (ImageView) v.findViewById(R.id.iv_back);
        ivHome = (ImageView) v.findViewById(R.id.iv_home);
        ivSearch = (ImageView) v.findViewById(R.id.iv_search);
        ivSearch.setVisibility(View.GONE);
        tvTitle.setText(getResources().getString(R.string.search_txt));
        tvCartCount.setText("");
        ab.setCustomView(v);
        // After setCustomView the layout sits inside the Toolbar. Clearing the Toolbar's padding
        // and content insets lets the custom view span the full width.
        Toolbar parent = (Toolbar) v.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NEW_TASK together with CLEAR_TASK empties the back stack, so the home screen
                // becomes the only activity left, and this one also finishes.
                Intent intent = new Intent(DiagnosticsSearchActivity.this, HomeScreenActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getResources().getString(R.string.header_txt))
                        .setAction(getResources().getString(R.string.home))
                        .setLabel(getResources().getString(R.string.home)).build());
            }
        });

        cartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DiagnosticsSearchActivity.this, DrugsDiagnosticsOrderActivity.class));
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getResources().getString(R.string.header_txt))
                        .setAction(getResources().getString(R.string.cart_icon_txt))
                        .setLabel(getResources().getString(R.string.cart_txt)).build());
            }
        });

        // Starts with empty filter data and no tags. Merchant and test filter entries are filled
        // in later by merchentsReq and the merchant response.
        diagnosticsFilterData = new DiagnosticsFilterData();
        tagList = new ArrayList<>();
        // When launched with a slug, the passed item becomes the first tag at once, and
        // prepareTags starts the merchant search. The name list is then loaded for an empty key
        // without a dialog, with the search list hidden. Without a slug, the list for an empty key
        // is loaded with the progress dialog.
        if (getIntent() != null) {
            if (getIntent().getBooleanExtra("isSlugAvailable", false)) {
                searchRecyclerView.setVisibility(View.GONE);
                TagsObj tObj = new TagsObj();
                tObj.setName(getIntent().getStringExtra("itemName"));
                tObj.setSlug(getIntent().getStringExtra("slug"));
                tObj.setType(getIntent().getStringExtra("itemType"));
                tagList.add(tObj);
                prepareTags();
                getTestsPackages("", false);
            } else
                getTestsPackages("", true);
        }


        // Returns to search mode: shows the name list and hides the filter bar, leaving the
        // merchant list and tags in place.
        mSearchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvTitle.setText(getResources().getString(R.string.search_txt));
                searchRecyclerView.setVisibility(View.VISIBLE);
                filte_lay.setVisibility(View.GONE);


                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(TAG)
                        .setAction(getResources().getString(R.string.search_txt))
                        .setLabel(getResources().getString(R.string.search_txt)).build());

            }
        });

        etSearchTestPackage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit switches back to search mode, so results appear over the merchant list
                // while typing.
                tvTitle.setText("Search");
                searchRecyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Cancelling here discards the timer scheduled by the previous edit. Only the last
                // edit in a burst reaches the server.
                if (timer != null)
                    timer.cancel();

            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Debounce: search only after typing pauses
                timer = new Timer();
                // TimerTask runs on the timer's background thread, so the search is posted back to
                // the UI thread, where the dialog, toasts and adapter must be touched. The text is
                // read when the timer fires. For example, typing "cbc" quickly schedules three
                // timers, two are cancelled, and one request for "cbc" goes out one second after
                // the last key.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        DiagnosticsSearchActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getTestsPackages(etSearchTestPackage.getText().toString(), true);
                            }
                        });
                    }
                }, 1000);
            }
        });

        tagGroup.setOnTagDeleteListener(new OnTagDeleteListener() {
            @Override
            public void onTagDeleted(TagView view, Tag tag, int position) {
                // Removes the chip and its tagList entry at the same position. If tags remain,
                // merchants are searched again for the smaller set. If none remain, the screen
                // returns to search mode without a request.
                view.remove(position);
                tagList.remove(position);
                if (tagList.size() > 0)
                    merchentsReq();
                else
                {
                    tvTitle.setText(getResources().getString(R.string.search_txt));
                    searchRecyclerView.setVisibility(View.VISIBLE);
                    filte_lay.setVisibility(View.GONE);
                }
            }
        });

    }


    /**
     * Binds the screen's views and wires the filter bar and back button. onCreate relies on these
     * fields being set before it uses them.
     */
    private void findViews() {
        mSearchLayout = (RelativeLayout) findViewById(R.id.search_btn_layout);
        back = (ImageView) findViewById(R.id.back);
        etSearchTestPackage = (EditText) findViewById(R.id.et_search_test_package);
        tagGroup = (TagView) findViewById(R.id.tag_group);
        testsPackagesRecyclerView = (RecyclerView) findViewById(R.id.tests_packages_recycler_view);
        searchRecyclerView = (RecyclerView) findViewById(R.id.search_recycler_view);
        filte_lay = (LinearLayout) findViewById(R.id.filte_lay);


        // Passes the current sort, type and pickup codes and the filter data as JSON to the filter
        // screen. Its result is handled in onActivityResult under FILTER_ACTIVITY.
        filte_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DiagnosticsSearchActivity.this, DiagnosticsFiltersActivity.class);
                intent.putExtra("sortFilter", sortFilter);
                intent.putExtra("skuType", skuType);
                intent.putExtra("pickupType", pickupType);
                Gson gson = new Gson();
                String filteredData = gson.toJson(diagnosticsFilterData);
                intent.putExtra("filteredData", filteredData);
                startActivityForResult(intent, FILTER_ACTIVITY);



                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(TAG)
                        .setAction("Filter")
                        .setLabel("Filter").build());



            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home (up) item closes this screen, then the call still goes to the superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every resume records a screen view and refreshes the cart badge, so items added on other
        // screens show up on return.
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());


        getCartItems();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rebuilds the merchant list from the stored raw response in a fixed order: drop
        // out-of-range merchants, sort by distance, order by price, then the type, pickup,
        // merchant and test filters.
        if (requestCode == FILTER_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                // Without a merchant response there is nothing to filter, so the returned settings
                // are ignored and the old codes stay.
                if (merchentsResponse != null) {
                    sortFilter = data.getIntExtra("sortFilter", 0);
                    skuType = data.getIntExtra("skuType", 0);
                    pickupType = data.getIntExtra("pickupType", 0);
                    try {
                        Gson gson = new Gson();
                        diagnosticsFilterData = gson.fromJson(data.getStringExtra("filteredData"), DiagnosticsFilterData.class);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // Re-parsing the raw response gives the full result set again, so filters
                    // never compound across visits to the filter screen.
                    try {
                        Gson gson = new Gson();
                        marcheMerchentsList = gson.fromJson(merchentsResponse.toString(), MerchentsList.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Drops merchants whose in_range is "no". Stepping i back after a removal
                    // re-checks the element that shifted into that slot. For example, after
                    // removing index 2, the old index 3 is examined next at index 2.
                    for (int i = 0; i < marcheMerchentsList.getTestPackageSearchResult().size(); i++) {
                        if (marcheMerchentsList.getTestPackageSearchResult().get(i).getMerchant().getIn_range().equalsIgnoreCase("no")) {
                            marcheMerchentsList.getTestPackageSearchResult().remove(i);
                            i--;
                        }
                    }
                    List<TestPackageSearchResultList> testPackageSearchResult = marcheMerchentsList.getTestPackageSearchResult();
                    // Distance order is the base order. Collections.sort is stable, so a later
                    // price sort keeps nearer merchants first among equal totals.
                    Collections.sort(testPackageSearchResult, new Comparator<TestPackageSearchResultList>() {
                        @Override
                        public int compare(final TestPackageSearchResultList emp1, final TestPackageSearchResultList emp2) {
                            return Double.compare(emp1.getMerchant().getDistance(), emp2.getMerchant().getDistance());
                        }
                    });

                    List<TestPackageSearchResultList> mlist = marcheMerchentsList.getTestPackageSearchResult();
                    // Sorts by sale total ascending for code 2, then reverses it for code 1. For
                    // example, totals 500, 300, 800 become 300, 500, 800, or 800, 500, 300 for
                    // code 1.
                    if (sortFilter == 1 || sortFilter == 2) {
                        Collections.sort(mlist, new Comparator<TestPackageSearchResultList>() {
                            @Override
                            public int compare(final TestPackageSearchResultList emp1, final TestPackageSearchResultList emp2) {
                                return Double.compare(emp1.getSpTotal(), emp2.getSpTotal());
                            }
                        });

                        if (sortFilter == 1)
                            Collections.reverse(mlist);
                    }
                    int i;
                    // Code 1 keeps results with at least one test, and code 2 keeps results with
                    // at least one package. The same step-back after removal applies.
                    if (skuType == 1 || skuType == 2) {
                        for (i = 0; i < mlist.size(); i++) {
                            if (skuType == 1) {
                                if (mlist.get(i).getTestCount() == 0) {
                                    mlist.remove(i);
                                    i--;
                                }
                            } else if (skuType == 2) {
                                if (mlist.get(i).getPackageCount() == 0) {
                                    mlist.remove(i);
                                    i--;
                                }
                            }
                        }
                    }
                    // Pickup filter works by exclusion. Code 1 removes "appointment" merchants,
                    // leaving those that collect, and code 2 removes "pickup" merchants.
                    if (pickupType == 1 || pickupType == 2) {
                        for (i = 0; i < mlist.size(); i++) {
                            if (pickupType == 1) {
                                if (mlist.get(i).getMerchant().getPickup_type().equalsIgnoreCase("appointment")) {
                                    mlist.remove(i);
                                    i--;
                                }
                            } else if (pickupType == 2) {
                                if (mlist.get(i).getMerchant().getPickup_type().equalsIgnoreCase("pickup")) {
                                    mlist.remove(i);
                                    i--;
                                }
                            }
                        }
                    }

                    int merchantIndex;
                    boolean isMerchentsFiltered = false;
                    // The merchant filter applies only if at least one merchant is selected. With
                    // none selected, every merchant stays.
                    for (merchantIndex = 0; merchantIndex < diagnosticsFilterData.getMerchents().size(); merchantIndex++) {
                        if (diagnosticsFilterData.getMerchents().get(merchantIndex).isFiltered()) {
                            isMerchentsFiltered = true;
                            break;
                        }
                    }

                    // For each unselected merchant name, the first result with that name, ignoring
                    // case, is removed, and the inner loop stops at that match.
                    if (isMerchentsFiltered) {
                        for (merchantIndex = 0; merchantIndex < diagnosticsFilterData.getMerchents().size(); merchantIndex++) {
                            if (!diagnosticsFilterData.getMerchents().get(merchantIndex).isFiltered()) {
                                for (i = 0; i < mlist.size(); i++) {
                                    if (diagnosticsFilterData.getMerchents().get(merchantIndex).getName().equalsIgnoreCase(mlist.get(i).getMerchant().getName())) {
                                        mlist.remove(i);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // The test filter likewise applies only if at least one test is selected.
                    boolean isTestsFiltered = false;
                    for (int testIndex = 0; testIndex < diagnosticsFilterData.getTests().size(); testIndex++) {
                        if (diagnosticsFilterData.getTests().get(testIndex).isFiltered()) {
                            isTestsFiltered = true;
                            break;
                        }
                    }
                    if (isTestsFiltered) {
                        for (i = 0; i < mlist.size(); i++) {
                            // A result's test names are joined with leading commas, for example
                            // ",CBC,Lipid Profile". A result stays if that string contains any
                            // selected test name, and otherwise it is removed.
                            String tests = "";
                            for (int k = 0; k < mlist.get(i).getTests().size(); k++)
                                tests += "," + mlist.get(i).getTests().get(k).getName();
                            boolean isSelectedTestsAvailable = false;

                            for (int j = 0; j < diagnosticsFilterData.getTests().size(); j++)
                                if (diagnosticsFilterData.getTests().get(j).isFiltered() && tests.contains(diagnosticsFilterData.getTests().get(j).getName())) {
                                    isSelectedTestsAvailable = true;
                                    break;
                                }
                            if (!isSelectedTestsAvailable) {
                                mlist.remove(i);
                                i--;
                            }
                        }
                    }


                    // Shows what survives all filters. An empty list still shows the filter bar,
                    // so the filters can be loosened.
                    displayMerchents(mlist);
                }
            }
        }
    }

    /**
     * Request body is {"key": text, "city": saved user city}. With no network it shows a toast and
     * sends nothing.
     */
    private void getTestsPackages(String keyStoke, final boolean isProgressShow) {
        JSONObject keyobj = new JSONObject();
        try {
            keyobj.put("key", keyStoke);
            keyobj.put("city", AppPreferences.getInstance(this).getString("user_city", ""));
            if (Utility.isNetworkAvailable(DiagnosticsSearchActivity.this)) {
                getTestsPackagesReq(keyobj, isProgressShow);
            } else
                Toast.makeText(DiagnosticsSearchActivity.this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog is shown and hidden only when isProgressShow is true, so each caller controls
     * both ends.
     */
    private void getTestsPackagesReq(JSONObject params, final boolean isProgressShow) {
        Log.d("params testsdiagnostic", params.toString());
        if (isProgressShow)
            showProgressDialog();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Const.GET_TESTS_PACKAGES, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (isProgressShow)
                            hideProgressDialog();
                        try {
                            Log.i("", " Response :: " + response);
                            Gson gson = new Gson();
                            // Parses the response into tests and packages. Any parse or null
                            // failure falls to the catch and leaves the current list unchanged.
                            diagnosticsTestsPackages = gson.fromJson(response.toString(), DiagnosticsTestsPackages.class);
                            List<Tests> tests = diagnosticsTestsPackages.getTestPackages().getTests();
                            List<Packages> packages = diagnosticsTestsPackages.getTestPackages().getPackages();
                            // Packages are listed together with tests
                            for (int i = 0; i < packages.size(); i++) {
                                // Each package is copied into a Tests object (id, name, slug and
                                // type), so one adapter and one tag path handle both kinds. The
                                // kept type later picks the label color.
                                Tests testsObj = new Tests();
                                testsObj.setTest_id(packages.get(i).getPackage_id());
                                testsObj.setTest_name(packages.get(i).getPackage_name());
                                testsObj.setSlug(packages.get(i).getSlug());
                                testsObj.setType(packages.get(i).getType());
                                tests.add(testsObj);
                            }

                            // Merged list is ordered by name, ignoring case, so tests and packages
                            // interleave alphabetically.
                            Collections.sort(tests, new Comparator<Tests>() {
                                @Override
                                public int compare(final Tests emp1, final Tests emp2) {
                                    return emp1.getTest_name().compareToIgnoreCase(emp2.getTest_name());
                                }
                            });

                            // With no matches it only shows a toast, and the previous adapter and
                            // its rows stay on screen.
                            if (tests.size() > 0) {
                                testsPackagesAdapter = new TestsPackagesAdapter(DiagnosticsSearchActivity.this, tests, searchRecyclerView);
                                searchRecyclerView.setAdapter(testsPackagesAdapter);
                                searchRecyclerView.setLayoutManager(new LinearLayoutManager(DiagnosticsSearchActivity.this));
                                // A fresh adapter, layout manager and one-second add/remove
                                // animator are installed on every successful search.
                                RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
                                itemAnimator.setAddDuration(1000);
                                itemAnimator.setRemoveDuration(1000);
                                searchRecyclerView.setItemAnimator(itemAnimator);
                            } else
                                Toast.makeText(DiagnosticsSearchActivity.this, "No search results found", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure, only the log and the dialog are handled. The list keeps its previous
                // contents.
                VolleyLog.d(S_TAG, "Error: " + error.getMessage());
                if (isProgressShow)
                    hideProgressDialog();
            }
        }) {
            // HIGH priority lets this request go ahead of lower-priority requests waiting in the
            // shared Volley queue.
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }

        };
        // Requests carry S_TAG, the tag the app's queue can use to find them.
        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops a pending debounced search from firing while the screen is paused.
        if (timer != null)
            timer.cancel();
    }

    /**
     * One dialog is created on first use and shown again on later calls. It cannot be cancelled,
     * so it stays until a response or error hides it.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getResources().getString(R.string.loading_txt));
            mProgressDialog.setCancelable(false);
        }
        mProgressDialog.show();
    }

    /**
     * Dismisses only while showing, so a second hide does nothing. It expects the dialog to exist,
     * which holds once showProgressDialog has run.
     */
    private void hideProgressDialog() {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Lists search matches. A tap turns the item into a tag and starts a merchant search through
     * the activity's shared tagList.
     */
    public class TestsPackagesAdapter extends RecyclerView.Adapter<TestsPackagesAdapter.MyViewHolder> {
        Context mContext;
        List<Tests> tests;
        RecyclerView rv;

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private RobotoTextViewRegular name, type;

            public MyViewHolder(View view) {
                super(view);
                name = (RobotoTextViewRegular) view.findViewById(R.id.name);
                type = (RobotoTextViewRegular) view.findViewById(R.id.type);
                view.setOnClickListener(this);
            }

            /**
             * Records the tap, hides the search list and the keyboard, then adds the item as a tag
             * unless its slug is already tagged.
             */
            @Override
            public void onClick(View v) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Test Package List")
                        .setAction(tests.get(getAdapterPosition()).getType())
                        .setLabel(tests.get(getAdapterPosition()).getTest_name()).build());
                rv.setVisibility(View.GONE);
                boolean isExists = false;
                // Duplicates are detected by slug, ignoring case, so the same test picked twice
                // adds no chip and sends no new request.
                for (int i = 0; i < tagList.size(); i++) {
                    if (tagList.get(i).getSlug().equalsIgnoreCase(tests.get(getAdapterPosition()).getSlug()))
                        isExists = true;
                }
                // The focus check is needed because hideSoftInputFromWindow requires the focused
                // view's window token.
                if (DiagnosticsSearchActivity.this.getCurrentFocus() != null) {
                    InputMethodManager inputMethodManager = (InputMethodManager) DiagnosticsSearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(DiagnosticsSearchActivity.this.getCurrentFocus().getWindowToken(), 0);
                }
                // prepareTags both refreshes the chips and sends the merchant request for the
                // enlarged tag set.
                if (!isExists) {
                    TagsObj tObj = new TagsObj();
                    tObj.setName(tests.get(getAdapterPosition()).getTest_name());
                    tObj.setSlug(tests.get(getAdapterPosition()).getSlug());
                    tObj.setType(tests.get(getAdapterPosition()).getType());
                    tagList.add(tObj);
                    prepareTags();
                }
            }
        }


        /**
         * Keeps the list it is given, not a copy. rv is the list hidden when an item is tapped.
         */
        public TestsPackagesAdapter(Context context, List<Tests> t, RecyclerView rView) {
            mContext = context;
            tests = t;
            rv = rView;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.tests_packages_list_item, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            Tests test = tests.get(position);

            holder.name.setText(test.getTest_name());
            holder.type.setText(test.getType());

            // "test" items get one color, and any other type, such as packages copied from the
            // response, gets the other.
            if (test.getType().equalsIgnoreCase("test"))
                holder.type.setTextColor(getResources().getColor(R.color.gplus_bg_focused));
            else
                holder.type.setTextColor(getResources().getColor(R.color.button_bg_pressed));
        }

        @Override
        public int getItemCount() {
            return tests.size();
        }
    }

    /**
     * Builds a deletable Tag from each tagList name and hands it to the TagView, then requests
     * merchants. Any failure while building chips is logged and also skips that request.
     */
    private void prepareTags() {
        try {
            ArrayList<Tag> tags = new ArrayList<Tag>();
            for (int i = 0; i < tagList.size(); i++) {
                Tag tag = new Tag(tagList.get(i).getName());
                tag.isDeletable = true;
                tags.add(tag);
                tagGroup.addTags(tags);
            }
            merchentsReq();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Body shape: {"TestPackageSearchRequest":[{"slug":…},…],
     * "location":[{"lat":…},{"long":…},{"city_name":…}]}, with one slug entry per tag, in tagList
     * order.
     */
    private void merchentsReq() {
        JSONObject jsonObj = new JSONObject();
        try {
            List<FilteredTests> tests = new ArrayList<FilteredTests>();
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < tagList.size(); i++) {
                JSONObject obj = new JSONObject();
                obj.put("slug", tagList.get(i).getSlug());
                // Only tags of type "test" become test filter entries, all unselected. Each
                // merchant search therefore clears earlier test choices, and packages are sent as
                // slugs but never offered as test filters.
                if (tagList.get(i).getType().equalsIgnoreCase("test")) {
                    FilteredTests ft = new FilteredTests();
                    ft.setName(tagList.get(i).getName());
                    ft.setFiltered(false);
                    tests.add(ft);
                }
                jsonArray.put(obj);
            }
            diagnosticsFilterData.setTests(tests);
            jsonObj.put("TestPackageSearchRequest", jsonArray);

            // Location goes as an array of three one-key objects read from preferences. Each
            // defaults to an empty string when unset.
            JSONArray jsonArrayLocation = new JSONArray();
            JSONObject objLat = new JSONObject();
            objLat.put("lat", AppPreferences.getInstance(this).getString("latitude", ""));
            jsonArrayLocation.put(objLat);

            JSONObject objLong = new JSONObject();
            objLong.put("long", AppPreferences.getInstance(this).getString("longitude", ""));
            jsonArrayLocation.put(objLong);

            JSONObject objCity = new JSONObject();
            objCity.put("city_name", AppPreferences.getInstance(this).getString("user_city", ""));
            jsonArrayLocation.put(objCity);

            jsonObj.put("location", jsonArrayLocation);

            // With no tags, no request is sent. Filter entries and codes are reset, the stored
            // response is dropped, and an emptied list is shown, which brings the no-results
            // toast.
            if (tagList.size() == 0) {
                diagnosticsFilterData.getTests().clear();
                if (diagnosticsFilterData.getMerchents() != null)
                    diagnosticsFilterData.getMerchents().clear();
                sortFilter = 0;
                skuType = 0;
                pickupType = 0;
                merchentsResponse = null;
                marcheMerchentsList.getTestPackageSearchResult().clear();
                displayMerchents(marcheMerchentsList.getTestPackageSearchResult());
            } else {
                if (Utility.isNetworkAvailable(this)) {
                    getMerchentsReq(jsonObj);
                } else
                    Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always shows the dialog, and both the success and error callbacks hide it.
     */
    private void getMerchentsReq(JSONObject params) {
        Log.i("DiagnosticsSearch", "params testsdiagnostic" + params.toString());
        Log.i("DiagnosticsSearch", "params testsdiagnostic URL" + Const.GET_MERCHENTS);
        showProgressDialog();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Const.GET_MERCHENTS, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();
                        tvTitle.setText(getResources().getString(R.string.search_results_txt));
                        // The raw response is stored before parsing, so onActivityResult can
                        // re-filter it even if parsing below fails.
                        merchentsResponse = response;
                        try {
                            Log.i("", " Merchants Response :: " + response);
                            // A new result set starts unsorted and unfiltered, whatever was chosen
                            // for the previous tags.
                            sortFilter = 0;
                            skuType = 0;
                            pickupType = 0;
                            Gson gson = new Gson();
                            marcheMerchentsList = gson.fromJson(response.toString(), MerchentsList.class);
                            List<FilteredMerchents> merchentsList = new ArrayList<>();
                            int index;
                            // Same in-range removal and step-back as in onActivityResult, so both
                            // paths start from identical lists.
                            for (index = 0; index < marcheMerchentsList.getTestPackageSearchResult().size(); index++) {
                                if (marcheMerchentsList.getTestPackageSearchResult().get(index).getMerchant().getIn_range().equalsIgnoreCase("no")) {
                                    marcheMerchentsList.getTestPackageSearchResult().remove(index);
                                    index--;
                                }
                            }

                            List<TestPackageSearchResultList> testPackageSearchResult = marcheMerchentsList.getTestPackageSearchResult();
                            Collections.sort(testPackageSearchResult, new Comparator<TestPackageSearchResultList>() {
                                @Override
                                public int compare(final TestPackageSearchResultList emp1, final TestPackageSearchResultList emp2) {
                                    return Double.compare(emp1.getMerchant().getDistance(), emp2.getMerchant().getDistance());
                                }
                            });

                            // Merchant filter entries are built after the distance sort, so the
                            // filter screen lists merchants nearest first, all unselected.
                            for (index = 0; index < marcheMerchentsList.getTestPackageSearchResult().size(); index++) {
                                FilteredMerchents fm = new FilteredMerchents();
                                fm.setName(marcheMerchentsList.getTestPackageSearchResult().get(index).getMerchant().getName());
                                fm.setFiltered(false);
                                merchentsList.add(fm);
                            }
                            diagnosticsFilterData.setMerchents(merchentsList);
                            displayMerchents(marcheMerchentsList.getTestPackageSearchResult());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(S_TAG, "Error: " + error.getMessage());
                hideProgressDialog();
            }
        }) {
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }

        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);
    }

    /**
     * An empty list only adds a toast. The filter bar is shown and a new adapter is installed in
     * both cases.
     */
    private void displayMerchents(List<TestPackageSearchResultList> ml) {
        if (ml.size() > 0) {
        } else
            Toast.makeText(DiagnosticsSearchActivity.this, "No search results found", Toast.LENGTH_SHORT).show();
        filte_lay.setVisibility(View.VISIBLE);

        // MerchentsAdapter receives the cart badge view along with the results.
        merchentsAdapter = new MerchentsAdapter(this, ml, tvCartCount);
        testsPackagesRecyclerView.setAdapter(merchentsAdapter);
        testsPackagesRecyclerView.setLayoutManager(new LinearLayoutManager(DiagnosticsSearchActivity.this));
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(1000);
        itemAnimator.setRemoveDuration(1000);
        testsPackagesRecyclerView.setItemAnimator(itemAnimator);
    }

    /**
     * Body is {"checkout":{"user_id":…, "city":…}}. A missing user id is sent as the string "-1".
     */
    private void getCartItems() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject userObj = new JSONObject();
            userObj.put("user_id", String.valueOf(AppPreferences.getInstance(DiagnosticsSearchActivity.this).getInt("user_id", -1)));
            userObj.put("city", AppPreferences.getInstance(DiagnosticsSearchActivity.this).getString("user_city", ""));
            jsonObject.put("checkout", userObj);
            if (Utility.isNetworkAvailable(this)) {
                getCartReq(jsonObject);
            } else
                Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs with no dialog, so the badge updates quietly in the background.
     */
    private void getCartReq(JSONObject params) {
        Log.d(S_TAG, "params add cart :" + params.toString());

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Const.DRUGS_GET_CART_ITEMS, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.i("", " Response :: " + response);
                            Gson gson = new Gson();
                            DrugsCart drugsCart = gson.fromJson(response.toString(), DrugsCart.class);
                            // Badge total is diagnostic tests plus packages plus drugs. For
                            // example, 2 tests, 1 package and 3 drugs show 6, and a missing
                            // section adds 0.
                            int totCart = 0;
                            if (drugsCart.getCartData().getDiagnostics() != null) {
                                int tests = drugsCart.getCartData().getDiagnostics().getTests().size();
                                Log.d("testscount", String.valueOf(tests));
                                int packages = drugsCart.getCartData().getDiagnostics().getPackages().size();
                                Log.d("packagescount", String.valueOf(packages));
                                totCart += tests + packages;
                            } else
                                totCart += 0;
                            if (drugsCart.getCartData().getDrugs() != null) {
                                int drugs = drugsCart.getCartData().getDrugs().getDrugsdata().size();
                                totCart += drugs;
                            } else
                                totCart += 0;


                            Log.d("totCart", String.valueOf(totCart));
                            tvCartCount.setText(String.valueOf(totCart));
                            tvCartCount.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            // A parse failure or a missing cart section shows "0" rather than
                            // leaving the badge blank.
                            e.printStackTrace();
                            tvCartCount.setText("0");
                            tvCartCount.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("", "Error: " + error.getMessage());
                tvCartCount.setText("0");
                tvCartCount.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }

        };
        // The cart request uses an empty queue tag, unlike the search requests, which use S_TAG.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "");
    }

}
