/*
 * Shows the lab tests and packages of one category, which is picked by a "slug" string in the
 * launching Intent, and keeps a cart count in a custom toolbar. onCreate sends the category
 * request once. onResume asks for the cart again on every resume, so the badge updates after the
 * user comes back from the cart or search screens. Both requests POST a small JSON body through
 * the shared AppController Volley queue, and their listeners write into views found in onCreate.
 * The category response is turned into one flat list of CategoryTest rows for
 * CategoryDetailsAdapter, with packages placed after tests.
 */
package com.quaretec.lth.activities.labtests;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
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
import com.quaretec.lth.adapters.labtests.CategoryDetailsAdapter;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.models.drugsBrowseandBuy.DrugsCart;
import com.quaretec.lth.models.labtests.CategoryDetails;
import com.quaretec.lth.models.labtests.CategoryPackage;
import com.quaretec.lth.models.labtests.CategoryTest;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryDetailsActivity extends AppCompatActivity {

    private RecyclerView categoryDetailsRecyclerView = null;
    private CategoryDetailsAdapter categoryDetailsAdapter = null;
    private TextView tvTitle = null; // Textview for Toolbar Title text
    private TextView tvCartCount = null; // TextView for Toolbar Cart count text
    private RelativeLayout cartLayout = null;
    private ImageView ivBack = null; // ImageView for Toolbar back button
    private ImageView ivHome = null;
    private ImageView ivSearch = null;
    private ProgressDialog mProgressDialog = null;
    /**
     * Read from the "slug" Intent extra. If the extra is absent it is null, and org.json's put
     * with a null value leaves the key out of the request body.
     */
    private String slug = null;
    /**
     * Used as the analytics screen name sent in onResume, not only as a log tag.
     */
    private static final String TAG = "More Packages Page";
    private Tracker mTracker = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_details);

        // Must run before the category request is sent, because the response listener fills
        // categoryDetailsRecyclerView.
        findViews();
        slug = getIntent().getStringExtra("slug");
        getCategoryDetails(slug);

        // Obtain the shared Tracker instance.
        AppController application = (AppController) getApplication();
        // Every click handler and onResume send hits through mTracker, so it is set here before
        // any of them can run.
        mTracker = application.getDefaultTracker();

        final ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(false);
            ab.setHomeButtonEnabled(false);       // disable the button
            ab.setDisplayShowCustomEnabled(true);
            // With the built-in title hidden, only the title in the inflated custom view shows.
            ab.setDisplayShowTitleEnabled(false); // disable the default title element here (for centered title)
        }

        ab.setDisplayShowCustomEnabled(true);

        // Inflated without a parent; it becomes the action bar's custom view a few lines below.
        View v = ((LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.diagnostics_menu_cart, null);
        tvTitle = (TextView) v.findViewById(R.id.title);
        tvCartCount = (TextView) v.findViewById(R.id.cart_count);
        cartLayout = (RelativeLayout) v.findViewById(R.id.cart_layout);
        ivBack = (ImageView) v.findViewById(R.id.iv_back);
        ivHome = (ImageView) v.findViewById(R.id.iv_home);
        ivSearch = (ImageView) v.findViewById(R.id.iv_search);
        tvTitle.setText(getResources().getString(R.string.diagnostic_tests));
        // The badge stays blank until the first cart response, which is requested in onResume.
        tvCartCount.setText("");

        // set the inflated view as the action bar's custom view
        ab.setCustomView(v);
        // After setCustomView the custom view's parent is the support Toolbar. Clearing its
        // padding and content insets lets the custom layout fill the whole bar width.
        Toolbar parent = (Toolbar) v.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);

        ivBack.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  finish();
              }
          }
        );

        // Returns to the home screen on a fresh task instead of unwinding the back stack.
        ivHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent goHome = new Intent(CategoryDetailsActivity.this, HomeScreenActivity.class);
                //set the new task and clear flags
                goHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                CategoryDetailsActivity.this.startActivity(goHome);
                finish();
                // Build and send an Event.
                mTracker.send(new HitBuilders.EventBuilder().setCategory(getResources().getString(R.string.header_txt))
                        .setAction(getResources().getString(R.string.home))
                        .setLabel(getResources().getString(R.string.home)).build());
            }
        });

        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Search opens on top without finishing this screen, so Back returns here and
                // onResume refreshes the cart badge.
                startActivity(new Intent(CategoryDetailsActivity.this, DiagnosticsSearchActivity.class));

                // Build and send an Event.
                mTracker.send(new HitBuilders.EventBuilder().setCategory(getResources().getString(R.string.header_txt))
                        .setAction(getResources().getString(R.string.search_txt))
                        .setLabel(getResources().getString(R.string.search_txt)).build());
            }
        });

        cartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order screen also opens on top; coming back triggers onResume and a new cart
                // count.
                startActivity(new Intent(CategoryDetailsActivity.this, DrugsDiagnosticsOrderActivity.class));

                mTracker.send(new HitBuilders.EventBuilder().setCategory(getResources().getString(R.string.header_txt))
                        .setAction(getResources().getString(R.string.cart_icon_txt))
                        .setLabel(getResources().getString(R.string.cart_txt)).build());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set screen name.
        mTracker.setScreenName(TAG);
        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        getCartItems();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the system Up item. The custom back icon above also just calls finish.
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    private void findViews() {
        categoryDetailsRecyclerView = (RecyclerView) findViewById(R.id.categeory_details_recycler_view);
    }

    /**
     * Builds {"checkout": {"user_id": ..., "city": ...}}. The stored int id is sent as a string,
     * for example 42 becomes "42", and -1 becomes "-1" when no id is stored.
     */
    private void getCartItems() {
        // request the cart items
        JSONObject jsonObject = new JSONObject();

        try {
            JSONObject userObj = new JSONObject();
            userObj.put("user_id", String.valueOf(AppPreferences.getInstance(this).getInt("user_id", -1)));
            userObj.put("city", AppPreferences.getInstance(this).getString("user_city", ""));

            jsonObject.put("checkout", userObj);

            // When offline, a toast is shown and the badge keeps whatever text it had.
            if (Utility.isNetworkAvailable(this)) {
                getCartReq(jsonObject);
            } else {
                Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the cart response with Gson into DrugsCart and shows the number of entries in the
     * toolbar badge.
     */
    private void getCartReq(JSONObject params) {
        Log.d("params add cart :", params.toString());

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Const.DRUGS_GET_CART_ITEMS, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.i("", " Response :: " + response);
                            Gson gson = new Gson();

                            DrugsCart drugsCart = gson.fromJson(response.toString(), DrugsCart.class);
                            // The count adds diagnostic tests, diagnostic packages and drug
                            // entries, skipping any group that is null. For example, 2 tests, 1
                            // package and 3 drugs give 6. With no diagnostics group, only drugs
                            // are counted.
                            int totCart = 0;

                            if(drugsCart.getCartData().getDiagnostics() !=null) {
                                int tests = drugsCart.getCartData().getDiagnostics().getTests().size();
                                Log.d("testscount", String.valueOf(tests));

                                int packages = drugsCart.getCartData().getDiagnostics().getPackages().size();
                                Log.d("packagescount", String.valueOf(packages));

                                totCart = tests + packages;
                            }

                            if (drugsCart.getCartData().getDrugs() !=null) {
                                int drugs = drugsCart.getCartData().getDrugs().getDrugsdata().size();

                                totCart += drugs;
                            }

                            Log.d("totCart", String.valueOf(totCart));

                            tvCartCount.setText(String.valueOf(totCart));
                            tvCartCount.setVisibility(View.VISIBLE);

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any parse or null-access failure, such as a response with no cart
                            // data, shows 0 instead of leaving the badge blank or stale.
                            tvCartCount.setText("0");
                            tvCartCount.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("", "Error: " + error.getMessage());
                // Network and HTTP errors also show 0, so the badge is visible after every
                // completed request.
                tvCartCount.setText("0");
                tvCartCount.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            public Priority getPriority() {
                // HIGH priority lets Volley dispatch this request before queued requests of normal
                // priority.
                return Priority.HIGH;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "");

    }

    /**
     * Sends {"slug": slug} to load the category; it is called once from onCreate.
     */
    private void getCategoryDetails(String slug) {
        // request the category details
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("slug", slug);

            // When offline, only a toast appears and the list stays empty, with no retry.
            if (Utility.isNetworkAvailable(this)) {
                getCategoryDetailsReq(jsonObject);
            } else {
                Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the response into CategoryDetails and turns its tests and packages into one adapter
     * list.
     */
    private void getCategoryDetailsReq(JSONObject params) {
        Log.d("params add cart :", params.toString());

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Const.GET_CATEGORY_DETAIALS, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.i("", " Response :: " + response);
                            Gson gson = new Gson();

                            CategoryDetails categoryDetails = gson.fromJson(response.toString(), CategoryDetails.class);
                            // The list is built when the response has at least one test or
                            // package. If both are empty the user sees "Data not found". Any
                            // exception while parsing, such as a missing list, is only logged.
                            if (categoryDetails.getTest().size()>0 || categoryDetails.getPackages().size()>0) {
                                // Only the first test has headerShow true, so the adapter can draw
                                // the section header once. Packages follow the same rule below.
                                // For 3 tests and 2 packages the list has 5 rows, with headers at
                                // indices 0 and 3.
                                for (int i = 0; i < categoryDetails.getTest().size(); i++) {
                                    if (i == 0)
                                        categoryDetails.getTest().get(i).setHeaderShow(true);
                                    else
                                        categoryDetails.getTest().get(i).setHeaderShow(false);
                                }

                                // append the packages to the test list as entries
                                for (int i = 0; i < categoryDetails.getPackages().size(); i++) {
                                    // A package becomes a CategoryTest by copying name, item id,
                                    // sku type, slug and type. Its other fields keep the defaults
                                    // of a new CategoryTest.
                                    CategoryTest ct = new CategoryTest();
                                    ct.setName(categoryDetails.getPackages().get(i).getName());
                                    ct.setItem_id(categoryDetails.getPackages().get(i).getItem_id());
                                    ct.setSku_type(categoryDetails.getPackages().get(i).getSku_type());
                                    ct.setSlug(categoryDetails.getPackages().get(i).getSlug());
                                    ct.setType(categoryDetails.getPackages().get(i).getType());
                                    if (i == 0)
                                        ct.setHeaderShow(true);
                                    else
                                        ct.setHeaderShow(false);

                                    // This adds to the parsed test list itself, and that list then
                                    // becomes the adapter's data. Packages therefore always come
                                    // after all tests.
                                    categoryDetails.getTest().add(ct);
                                }

                                // A new adapter and layout manager are attached for each
                                // successful response.
                                categoryDetailsAdapter = new CategoryDetailsAdapter(CategoryDetailsActivity.this, categoryDetails.getTest());
                                categoryDetailsRecyclerView.setAdapter(categoryDetailsAdapter);
                                categoryDetailsRecyclerView.setLayoutManager(new LinearLayoutManager(CategoryDetailsActivity.this));
                                RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
                                // Add and remove animations last 1000 ms each.
                                itemAnimator.setAddDuration(1000);
                                itemAnimator.setRemoveDuration(1000);
                                categoryDetailsRecyclerView.setItemAnimator(itemAnimator);
                            }
                            else
                                Toast.makeText(CategoryDetailsActivity.this, "Data not found", Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged. The list stays empty and the user sees no message.
                VolleyLog.d("", "Error: " + error.getMessage());
            }
        }) {
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "");

    }

    /**
     * Creates a new dialog on every call. It cannot be dismissed by Back or an outside touch, so
     * hideProgressDialog must be called to remove it.
     */
    private void showProgressDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.loading_txt));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    private void hideProgressDialog() {
        // Reads mProgressDialog, so it needs an earlier showProgressDialog call.
        if (mProgressDialog.isShowing())
            mProgressDialog.hide();
    }
}
