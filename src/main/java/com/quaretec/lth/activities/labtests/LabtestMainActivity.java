/*
 * Builds the lab tests home: a custom action-bar header with back, home, search and cart, a
 * three-column grid of test categories, and a View all link. onCreate wires every control and,
 * when online, posts the user's city to fetch the categories. The whole reply is kept in
 * categoriesList, while the grid shows only its first SHOWN_CATEGORIES entries. Each onResume
 * posts the user id and city again to refresh the cart badge, so the count reflects items added on
 * other screens. Grid taps and View all both read categoriesList, which stays null until the
 * categories reply arrives.
 */
package com.quaretec.lth.activities.labtests;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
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
import com.quaretec.lth.activities.drugsBrowseandBuy.DrugsDiagnosticsOrderActivity;
import com.quaretec.lth.adapters.labtests.LabtestCategoriesadapter;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.models.drugsBrowseandBuy.DrugsCart;
import com.quaretec.lth.models.labtests.CategoriesList;
import com.quaretec.lth.models.labtests.Categoriesitems;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The lab tests section's entry: a search box for tests and packages (DiagnosticsSearchActivity),
 * the first test categories (each opens CategoryDetailsActivity) with "View all"
 * (TestViewallActivity), and the common lab header with the cart and its badge.
 */
public class LabtestMainActivity extends AppCompatActivity {

    /**
     * Used as the analytics screen name and category, the log tag and the request-queue tag.
     */
    private static final String TAG = "Lab Tests Page";
    /** How many categories the main screen shows before "View all". */
    private static final int SHOWN_CATEGORIES = 6;

    private RecyclerView categoriesRecyclerView = null;
    private TextView tvViewAll = null;
    private LinearLayout searchLayout = null;
    private TextView tvTitle = null;
    private TextView tvCartCount = null;
    private RelativeLayout cartLayout = null;
    private ImageView ivBack = null;
    private ImageView ivHome = null;
    private ImageView ivSearch = null;
    /**
     * The full category reply; the grid shows a prefix of its list.
     */
    private CategoriesList categoriesList = null;
    /**
     * Fetched first in onCreate, because every click handler and onResume use it.
     */
    private Tracker mTracker = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_labtest_main);

        AppController application = (AppController) getApplication();
        mTracker = application.getDefaultTracker();

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(false);
            ab.setHomeButtonEnabled(false);
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }
        // The header layout is inflated without a parent and attached below as the action bar's
        // custom view.
        View v = LayoutInflater.from(this).inflate(R.layout.diagnostics_menu_cart, null);
        tvTitle = (TextView) v.findViewById(R.id.title);
        tvCartCount = (TextView) v.findViewById(R.id.cart_count);
        cartLayout = (RelativeLayout) v.findViewById(R.id.cart_layout);
        ivBack = (ImageView) v.findViewById(R.id.iv_back);
        ivHome = (ImageView) v.findViewById(R.id.iv_home);
        ivSearch = (ImageView) v.findViewById(R.id.iv_search);
        tvTitle.setText(getResources().getString(R.string.diagnostic_tests));
        // The badge starts empty until the first cart reply fills it.
        tvCartCount.setText("");
        if (ab != null) {
            ab.setCustomView(v);
            // After setCustomView the view's parent is the toolbar; zeroing its padding and
            // content insets lets the header span the full bar width.
            Toolbar parent = (Toolbar) v.getParent();
            parent.setPadding(0, 0, 0, 0);
            parent.setContentInsetsAbsolute(0, 0);
        }

        categoriesRecyclerView = (RecyclerView) findViewById(R.id.labtest_categories_recycler_view);
        tvViewAll = (TextView) findViewById(R.id.tv_view_all);
        searchLayout = (LinearLayout) findViewById(R.id.labtest_search_layout);
        categoriesRecyclerView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false));
        categoriesRecyclerView.setNestedScrollingEnabled(false);
        // Each shown cell opens its category; the cell's adapter position indexes the shown list.
        categoriesRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View view) {
                // A listener is set as each cell attaches and cleared when it detaches, so a
                // recycled cell never keeps one from an earlier binding.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position indexes the shown list, which is the start of the full
                        // list, so the same index picks the same category from categoriesList.
                        // Example: the third cell has position 2 and opens categories[2].
                        int pos = categoriesRecyclerView.getChildAdapterPosition(view);
                        // NO_POSITION comes back while a cell is being removed or its data is
                        // changing; such taps are ignored.
                        if (pos != RecyclerView.NO_POSITION) {
                            openCategory(categoriesList.getCategories().get(pos));
                        }
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                view.setOnClickListener(null);
            }
        });

        // One listener serves both the search box and the header's search icon, so both send the
        // same event.
        View.OnClickListener openSearch = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LabtestMainActivity.this, DiagnosticsSearchActivity.class));
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(TAG)
                        .setAction("Search")
                        .setLabel("Search")
                        .build());
            }
        };
        searchLayout.setOnClickListener(openSearch);
        ivSearch.setOnClickListener(openSearch);

        tvViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before the categories reply arrives, the tap does nothing.
                if (categoriesList != null) {
                    Intent intent = new Intent(LabtestMainActivity.this, TestViewallActivity.class);
                    // The whole category list, not only the shown entries, travels as JSON in the
                    // extra appointmentDetails.
                    intent.putExtra("appointmentDetails", new Gson().toJson(categoriesList));
                    startActivity(intent);
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(TAG)
                            .setAction("View All")
                            .setLabel("Test Categories")
                            .build());
                }
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LabtestMainActivity.this, HomeScreenActivity.class);
                // NEW_TASK together with CLEAR_TASK drops every activity in the task, so pressing
                // back on the home screen leaves the app instead of returning here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getResources().getString(R.string.header_txt))
                        .setAction(getResources().getString(R.string.home))
                        .setLabel("Home")
                        .build());
            }
        });

        cartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LabtestMainActivity.this, DrugsDiagnosticsOrderActivity.class));
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getResources().getString(R.string.header_txt))
                        .setAction(getResources().getString(R.string.cart_icon_txt))
                        .setLabel(getResources().getString(R.string.cart_txt))
                        .build());
            }
        });

        // Without a network only a toast shows; the grid stays empty, and View all does nothing
        // because categoriesList stays null.
        if (Utility.isNetworkAvailable(this)) {
            getCategoriesReq();
        } else {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Runs on every return to the screen, including the first, so the badge counts items added
        // elsewhere.
        getCartItems();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * CategoryDetailsActivity receives the category by its slug alone; the name only labels the
     * analytics event.
     */
    private void openCategory(Categoriesitems citem) {
        Intent intent = new Intent(LabtestMainActivity.this, CategoryDetailsActivity.class);
        intent.putExtra("slug", citem.getSlug());
        startActivity(intent);
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(TAG)
                .setAction("Test Category")
                .setLabel(citem.getName())
                .build());
    }

    /**
     * Sends {"city":"<user_city>"}; the reply is a CategoriesList {"categories":[{name,slug,images}]}.
     */
    private void getCategoriesReq() {
        JSONObject params = new JSONObject();
        try {
            // A missing user_city pref sends an empty city.
            params.put("city", AppPreferences.getInstance(this).getString("user_city", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Const.GET_LAB_CATEGORIES, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.i(TAG, " Response :: " + response);
                            // Stored in the field before trimming, so View all and grid taps can
                            // read the full list.
                            categoriesList = new Gson().fromJson(response.toString(), CategoriesList.class);
                            // Copied so that the trimmed view below refers to this copy and not to
                            // categoriesList's own list. Seven categories show six; four show all
                            // four.
                            List<Categoriesitems> shown = new ArrayList<>(categoriesList.getCategories());
                            if (shown.size() > SHOWN_CATEGORIES) {
                                shown = shown.subList(0, SHOWN_CATEGORIES);
                            }
                            // A new adapter replaces any earlier one and shows the trimmed list.
                            categoriesRecyclerView.setAdapter(new LabtestCategoriesadapter(LabtestMainActivity.this, shown));
                            // Shown only once the categories have loaded.
                            tvViewAll.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure while parsing or reading the reply, such as a missing
                            // categories list, ends here.
                            Toast.makeText(LabtestMainActivity.this, "Data not found", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request is only logged; categoriesList stays null, so View all does
                // nothing.
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        }) {
            @Override
            public Priority getPriority() {
                // Both requests on this screen ask the queue to run them ahead of normal-priority
                // requests.
                return Priority.HIGH;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

    /**
     * The cart badge: tests + packages + medicines in the combined cart.
     */
    private void getCartItems() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject userObj = new JSONObject();
            // user_id goes as a string; a missing pref sends "-1".
            userObj.put("user_id", String.valueOf(AppPreferences.getInstance(this).getInt("user_id", -1)));
            userObj.put("city", AppPreferences.getInstance(this).getString("user_city", ""));
            jsonObject.put("checkout", userObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request body is built first, but with no network no request goes out and the badge
        // keeps its last value.
        if (!Utility.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
            return;
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Const.DRUGS_GET_CART_ITEMS, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Starts at zero so that a reply that cannot be read still shows a count.
                        int totCart = 0;
                        try {
                            DrugsCart drugsCart = new Gson().fromJson(response.toString(), DrugsCart.class);
                            // Each section counts only when present. Example: 2 tests, 1 package
                            // and 3 medicines give 6; without a drugs section the same cart gives
                            // 3.
                            if (drugsCart.getCartData().getDiagnostics() != null) {
                                totCart += drugsCart.getCartData().getDiagnostics().getTests().size()
                                        + drugsCart.getCartData().getDiagnostics().getPackages().size();
                            }
                            if (drugsCart.getCartData().getDrugs() != null) {
                                totCart += drugsCart.getCartData().getDrugs().getDrugsdata().size();
                            }
                        } catch (Exception e) {
                            // A missing piece inside a present section throws, and the count keeps
                            // only what was added before the failure.
                            e.printStackTrace();
                        }
                        tvCartCount.setText(String.valueOf(totCart));
                        // Made visible with the count, even when it is 0.
                        tvCartCount.setVisibility(View.VISIBLE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                // On a failed request the badge text becomes 0 and its visibility is left
                // unchanged.
                tvCartCount.setText("0");
            }
        }) {
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }
}
