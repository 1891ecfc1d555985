/*
 * Shows the details of one lab test from one merchant, and lets the user add it to the diagnostics
 * cart or buy it at once. onCreate reads the merchant id and slug from the intent, builds a custom
 * action bar with back, home, search and cart controls, and POSTs a details request. Gson parses
 * the response into the testDetails field, which fills the description views and builds a merchant
 * list with the current merchant in first place. onResume refreshes the cart badge by POSTing for
 * the cart and adding up tests, packages and drugs. The add-to-cart and buy-now buttons, and the
 * merchant row, read testDetails, so they return early until a details response has been parsed.
 */
package com.quaretec.lth.activities.labtests;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.Commonactivities.HomeScreenActivity;
import com.quaretec.lth.activities.drugsBrowseandBuy.DrugsDiagnosticsOrderActivity;
import com.quaretec.lth.adapters.labtests.TestPackageDetailsAdapter;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.app.RobotoButtonTextRegular;
import com.quaretec.lth.app.RobotoTextViewMedium;
import com.quaretec.lth.app.RobotoTextViewRegular;
import com.quaretec.lth.models.drugsBrowseandBuy.DrugsCart;
import com.quaretec.lth.models.labtests.Merchant;
import com.quaretec.lth.models.labtests.OtherMerchants;
import com.quaretec.lth.models.labtests.TestDetails;
import com.quaretec.lth.models.labtests.TestPackageDetail;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.Utility;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so findViews can register one handler for every clickable view in the
 * content area, and onClick tells the sources apart by comparing view ids.
 */
public class TestDetailsOverviewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Also sent as the screen name in onResume, so analytics screen views are reported under this
     * value.
     */
    private static final String TAG = "TestDetails";

    private String slug = null;
    private String diagnosticType = null;

    /**
     * Holds -1 when the launching intent has no merchantId extra, and is sent to the server as
     * merchant_id in the details request.
     */
    private int merchantId;

    private RobotoTextViewMedium diagnosticName = null;
    private RecyclerView recomendedMerchentsRecyclerView = null;

    private RelativeLayout layoutTests = null;
    private RobotoTextViewRegular tvTestsExapandIcon = null;
    private LinearLayout layoutTestsDesc = null;

    private LinearLayout layoutShortDescription = null;
    private RobotoTextViewRegular tvShortDesc = null;
    private LinearLayout layoutLongDescription = null;
    private RobotoTextViewRegular tvLongDesc = null;
    private LinearLayout layoutInstructionsDescription = null;
    private LinearLayout layoutLongDescriptionParent = null;

    private LinearLayout layoutInstructions = null;
    private RobotoTextViewRegular tvInstructionsDesc = null;

    private NetworkImageView ivMerchant = null;
    private RobotoTextViewRegular tvMerchentName = null;
    private RobotoTextViewRegular tvAccredation = null;

    private RobotoTextViewRegular packageTvTestName = null;
    private LinearLayout layoutCount = null;
    private RobotoTextViewRegular packageTvTotalTestsValue = null;
    private RobotoTextViewRegular packageTvTotalPackagesValue = null;

    private RobotoTextViewRegular packageOriginalPrice = null;
    private RobotoTextViewRegular packageTvOfferPrice = null;
    private RobotoTextViewRegular packageSavePercentageVal = null;

    private RobotoButtonTextRegular packageBtnAddCart = null;
    private RobotoButtonTextRegular packageBtnBuyNow = null;

    /**
     * Replaced by a new dialog on every showProgressDialog call, so hideProgressDialog can only
     * dismiss the most recently created one.
     */
    private ProgressDialog mProgressDialog = null;

    /**
     * Stays null until the details response is parsed, and is reassigned each time a details
     * response arrives.
     */
    private TestDetails testDetails = null;

    private ImageLoader mImageLoader = null;
    private TextView tvTitle = null;
    private TextView tvCartCount = null;
    private RelativeLayout cartLayout = null;
    private LinearLayout merchantLayout = null;

    private RobotoTextViewMedium merchantsDetailsHeader = null;
    private ScrollView scrollView = null;
    private Button scrollToMerchants = null;
    private ImageView ivOverview = null;
    private ImageView iconPackageTest = null;

    private ImageView ivBack, ivHome, ivSearch;

    private Tracker mTracker = null;
    private TestPackageDetailsAdapter testPackageDetailsAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test_and_package_details_overview);

        // Extras come from whichever screen opened this one; slug is null and merchantId is -1
        // when they are absent.
        merchantId = getIntent().getIntExtra("merchantId", -1);
        slug = getIntent().getStringExtra("slug");
        diagnosticType = getIntent().getStringExtra("diagnosticType");


        mImageLoader = AppController.getInstance().getImageLoader();

        // Binds the content views before the details request is queued, so the response listener
        // finds every field it writes to already set.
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


        LayoutInflater inflator = (LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; setCustomView below attaches it to the action bar, and only
        // then does getParent return the Toolbar.
        View v = inflator.inflate(R.layout.diagnostics_menu_cart, null);

        tvTitle = v.findViewById(R.id.title);
        tvCartCount = v.findViewById(R.id.cart_count);
        cartLayout = v.findViewById(R.id.cart_layout);
        ivBack = v.findViewById(R.id.iv_back);
        ivHome = v.findViewById(R.id.iv_home);
        ivSearch = v.findViewById(R.id.iv_search);

        tvTitle.setText("Test Details");
        tvCartCount.setText("");

        ab.setCustomView(v);

        // The cast assumes the support action bar places the custom view directly inside its
        // Toolbar. Zero padding and zero content insets let the custom bar fill the full width.
        Toolbar parent = (Toolbar) v.getParent();
        parent.setPadding(0, 0, 0, 0);//for tab otherwise give space in tab
        parent.setContentInsetsAbsolute(0, 0);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Called after finish so that the slide-out animation replaces the default exit
                // transition, the same way onBackPressed does.
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_out_left);
            }
        });

        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(TestDetailsOverviewActivity.this, HomeScreenActivity.class);
                // NEW_TASK together with CLEAR_TASK clears the whole back stack, so the home
                // screen becomes the only activity left in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getResources().getString(R.string.header_txt))
                        .setAction(getResources().getString(R.string.home))
                        .setLabel(getResources().getString(R.string.home)).build()); //GA
            }
        });


        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(TestDetailsOverviewActivity.this, DiagnosticsSearchActivity.class));

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getResources().getString(R.string.header_txt))
                        .setAction(getResources().getString(R.string.search_txt))
                        .setLabel(getResources().getString(R.string.search_txt)).build()); //GA
            }
        });

        cartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(TestDetailsOverviewActivity.this, DrugsDiagnosticsOrderActivity.class));

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getResources().getString(R.string.header_txt))
                        .setAction(getResources().getString(R.string.cart_icon_txt))
                        .setLabel(getResources().getString(R.string.cart_txt)).build()); //GA
            }
        });


        // Sent once per creation; the cart count, by contrast, is fetched again in onResume every
        // time the screen comes back to the front.
        getTestDetails();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, including after the cart or order screen, so the
        // badge shows changes made there.
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build()); //GA
        getCartItems();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The custom bar hides the up button, so this branch handles only a home item raised by
        // the framework.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_out_left);
    }

    private void findViews() {
        diagnosticName = findViewById(R.id.daignostic_name);
        recomendedMerchentsRecyclerView = findViewById(R.id.recomended_merchents_recycler_view);
        layoutTests = findViewById(R.id.layout_tests);
        LinearLayout testsView = findViewById(R.id.tests_view);
        // The tests section and the count row are hidden for a single test; the "+"/"-" toggle in
        // onClick works on layoutTestsDesc, which is a separate view.
        testsView.setVisibility(View.GONE);

        tvTestsExapandIcon = findViewById(R.id.tv_tests_exapand_icon);
        layoutTestsDesc = findViewById(R.id.layout_tests_desc);

        layoutShortDescription = findViewById(R.id.layout_short_description);
        tvShortDesc = findViewById(R.id.tv_short_desc);
        layoutLongDescription = findViewById(R.id.layout_long_description);
        tvLongDesc = findViewById(R.id.tv_long_desc);
        layoutLongDescriptionParent = findViewById(R.id.layout_long_description_parent);
        layoutInstructions = findViewById(R.id.layout_instructions);
        layoutInstructionsDescription = findViewById(R.id.layout_instructions_description);
        tvInstructionsDesc = findViewById(R.id.tv_instructions_desc);


        ivMerchant = findViewById(R.id.iv_merchant);
        tvMerchentName = findViewById(R.id.tv_merchent_name);
        tvAccredation = findViewById(R.id.tv_accredation);


        packageTvTestName = findViewById(R.id.package_tv_test_name);
        layoutCount = findViewById(R.id.layout_count);
        layoutCount.setVisibility(View.GONE);
        packageTvTotalTestsValue = findViewById(R.id.package_tv_total_tests_value);
        packageTvTotalPackagesValue = findViewById(R.id.package_tv_total_packages_value);

        packageOriginalPrice = findViewById(R.id.package_original_price);
        packageTvOfferPrice = findViewById(R.id.package_tv_offer_price);
        packageSavePercentageVal = findViewById(R.id.package_save_percentage_val);

        packageBtnAddCart = findViewById(R.id.package_btn_add_cart);
        packageBtnBuyNow = findViewById(R.id.package_btn_buy_now);
        merchantLayout = findViewById(R.id.layout_merchent);

        scrollToMerchants = findViewById(R.id.scroll_to_merchants);
        merchantsDetailsHeader = findViewById(R.id.merchants_details_header);

        scrollView = findViewById(R.id.scroll_view);
        ivOverview = findViewById(R.id.iv_overview);
        ivOverview.setVisibility(View.GONE);
        iconPackageTest = findViewById(R.id.icon_package_test);
        // Always the test icon, because this screen shows only test items; the cart item type is
        // likewise fixed to "test".
        iconPackageTest.setImageResource(R.drawable.icon_test);
        // Every listener here is this activity, so any new clickable view also needs a matching id
        // branch in onClick.
        layoutTests.setOnClickListener(this);
        layoutShortDescription.setOnClickListener(this);
        layoutLongDescription.setOnClickListener(this);
        layoutInstructionsDescription.setOnClickListener(this);
        packageBtnAddCart.setOnClickListener(this);
        packageBtnBuyNow.setOnClickListener(this);
        merchantLayout.setOnClickListener(this);
        scrollToMerchants.setOnClickListener(this);
    }

    /**
     * Reads only the first package detail. An empty list throws IndexOutOfBoundsException, which
     * the response listener catches and turns into the issue toast. Html.fromHtml removes the
     * markup, toString drops the spans, and trim strips the blank lines that block tags leave
     * behind.
     */
    private void setViews() {
        diagnosticName.setText(testDetails.getPackageDetails().get(0).getSku_name());
        tvShortDesc.setText(Html.fromHtml(testDetails.getPackageDetails().get(0).getShort_description()).toString().trim());
        tvLongDesc.setText(Html.fromHtml(testDetails.getPackageDetails().get(0).getLong_description()).toString().trim());
        tvInstructionsDesc.setText(Html.fromHtml(testDetails.getPackageDetails().get(0).getInstructions()).toString().trim());
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == packageBtnAddCart.getId()) {
            addItemsToCart(false);

            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("TestDetails")
                    .setAction("Add to Cart Details")
                    .setLabel("Add to Cart Details")
                    .build()); //GA

        } else if (view.getId() == packageBtnBuyNow.getId()) {
            addItemsToCart(true);

            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("TestDetails")
                    .setAction("Buy Now Details")
                    .setLabel("Buy Now Details")
                    .build()); //GA

        } else if (view.getId() == layoutTests.getId()) {
            // The icon text doubles as the expanded state: "+" means collapsed, so a tap shows the
            // description and switches the icon to "-", and the next tap reverses both.
            if (tvTestsExapandIcon.getText().toString().equalsIgnoreCase("+")) {
                tvTestsExapandIcon.setText("-");
                layoutTestsDesc.setVisibility(View.VISIBLE);
            } else {
                tvTestsExapandIcon.setText("+");
                layoutTestsDesc.setVisibility(View.GONE);
            }
        } else if (view.getId() == merchantLayout.getId()) {
            // Ignores taps made before the details arrive or when the response has no merchant,
            // because the extra below needs the first merchant's id.
            if (testDetails == null || testDetails.getMerchant() == null || testDetails.getMerchant().isEmpty()) {
                return;
            }
            Intent i = new Intent(this, MerchantDetailsActivity.class);
            i.putExtra("merchantId", testDetails.getMerchant().get(0).getId());
            startActivity(i);
        } else if (view.getId() == scrollToMerchants.getId()) {
            // getY gives the header's position within its parent layout, and the view scrolls to
            // it with animation.
            scrollView.smoothScrollTo(0, (int) merchantsDetailsHeader.getY());

            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("TestDetails")
                    .setAction("View Merchants")
                    .setLabel("View Merchants")
                    .build()); //GA
        }
    }

    /**
     * Request body is {"testDetails": {merchant_id, slug, lat, long, city}}. Latitude and
     * longitude are stored as strings in preferences and sent as that text.
     */
    private void getTestDetails() {
        JSONObject jsonObject = new JSONObject();
        JSONObject jObj = null;

        try {
            jObj = new JSONObject();
            jObj.put("merchant_id", merchantId);
            jObj.put("slug", slug);

            jObj.put("lat", AppPreferences.getInstance(getApplicationContext()).getString("latitude", ""));
            jObj.put("long", AppPreferences.getInstance(getApplicationContext()).getString("longitude", ""));
            jObj.put("city", AppPreferences.getInstance(getApplicationContext()).getString("user_city", ""));

            jsonObject.put("testDetails", jObj);

            // When there is no network, only a toast appears; the request is not retried later, so
            // the user has to reopen the screen.
            if (Utility.isNetworkAvailable(this)) {
                getTestDetailsReq(jsonObject);
            } else {
                Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private void getTestDetailsReq(JSONObject params) {
        Log.d("params add cart :", params.toString());
        // Shown before the request is queued; the success and error listeners both dismiss it, so
        // the non-cancelable dialog cannot stay up after a reply.
        showProgressDialog();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Const.GET_TEST_DETAILS, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();

                        try {
                            Log.i("", " Response :: " + response);
                            Gson gson = new Gson();
                            // Gson fills TestDetails from the response text; any list the JSON
                            // omits stays null, and the code below would then throw into the
                            // catch.
                            testDetails = gson.fromJson(response.toString(), TestDetails.class);
                            setViews();


                            // The reverse, add, reverse steps put the current merchant at the head
                            // of the list and keep the others in their order. For example, [A,B,C]
                            // becomes [C,B,A], then [C,B,A,X] after the add, then [X,A,B,C].
                            Collections.reverse(testDetails.getOtherMerchants());
                            // Builds a row for the current merchant from the first package detail
                            // and the first merchant, using the same fields the other merchant
                            // rows carry, so the adapter can show it like any other row.
                            OtherMerchants otherMerchants = new OtherMerchants();
                            otherMerchants.setSku_name(testDetails.getPackageDetails().get(0).getSku_name());
                            otherMerchants.setPk_merInfo_id(testDetails.getMerchant().get(0).getId());
                            otherMerchants.setFk_global_id(testDetails.getPackageDetails().get(0).getFk_global_id());
                            // The type is fixed to "test", matching the item_type that
                            // addItemsToCart sends.
                            otherMerchants.setDiagnostic_type("test");
                            otherMerchants.setLocation_name(testDetails.getMerchant().get(0).getAddress());
                            otherMerchants.setLegal_name(testDetails.getMerchant().get(0).getName());

                            otherMerchants.setHapp_sku_code(testDetails.getPackageDetails().get(0).getHapp_sku_code());
                            otherMerchants.setSelling_price(testDetails.getPackageDetails().get(0).getSelling_price());
                            otherMerchants.setAccreditations(testDetails.getMerchant().get(0).getAccreditations());
                            otherMerchants.setImage_path(testDetails.getMerchant().get(0).getLogo());
                            otherMerchants.setMrp(testDetails.getPackageDetails().get(0).getMrp());

                            testDetails.getOtherMerchants().add(otherMerchants);
                            Collections.reverse(testDetails.getOtherMerchants());

                            // The adapter receives the cart badge TextView along with the merged
                            // list, which is the one it displays.
                            testPackageDetailsAdapter = new TestPackageDetailsAdapter(TestDetailsOverviewActivity.this, testDetails.getOtherMerchants(), tvCartCount);
                            recomendedMerchentsRecyclerView.setAdapter(testPackageDetailsAdapter);
                            recomendedMerchentsRecyclerView.setLayoutManager(new LinearLayoutManager(TestDetailsOverviewActivity.this));
                            DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
                            // Makes item insertions and removals animate over one second instead
                            // of the default duration.
                            itemAnimator.setAddDuration(1000);
                            itemAnimator.setRemoveDuration(1000);
                            recomendedMerchentsRecyclerView.setItemAnimator(itemAnimator);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Toast.makeText(TestDetailsOverviewActivity.this, getString(R.string.issue_msg), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("", "Error: " + error.getMessage());
                hideProgressDialog();
                Toast.makeText(TestDetailsOverviewActivity.this, getString(R.string.issue_msg), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            public Priority getPriority() {
                // Volley takes higher-priority requests from its queue before lower ones, so this
                // request is dispatched ahead of normal-priority requests that are waiting.
                return Priority.HIGH;
            }

        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "");

    }


    /**
     * Sends the stored user id as text, so a missing id is sent as "-1"; a missing city is sent as
     * an empty string.
     */
    private void getCartItems() {
        JSONObject jsonObject = new JSONObject();
        JSONObject userObj = null;
        try {
            userObj = new JSONObject();
            userObj.put("user_id", String.valueOf(AppPreferences.getInstance(this).getInt("user_id", -1)));
            userObj.put("city", AppPreferences.getInstance(this).getString("user_city", ""));
            jsonObject.put("checkout", userObj);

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
     * Unlike the other two requests, this one shows no progress dialog, since it only refreshes
     * the badge in the background.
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
                            int totCart;
                            Gson gson = new Gson();
                            DrugsCart drugsCart = gson.fromJson(response.toString(), DrugsCart.class);

                            // The badge is the sum of diagnostics tests, diagnostics packages and
                            // drug items, and a missing section counts as zero. For example, 2
                            // tests, 1 package and 3 drugs give 6, and with no diagnostics section
                            // the same cart gives 3.
                            if (drugsCart.getCartData().getDiagnostics() != null) {
                                int testscount = drugsCart.getCartData().getDiagnostics().getTests().size();
                                Log.d("testscount", String.valueOf(testscount));
                                int packagescount = drugsCart.getCartData().getDiagnostics().getPackages().size();
                                Log.d("packagescount", String.valueOf(packagescount));
                                totCart = testscount + packagescount;
                            } else {
                                totCart = 0;
                            }


                            if (drugsCart.getCartData().getDrugs() != null) {
                                int drugsCart1 = drugsCart.getCartData().getDrugs().getDrugsdata().size();
                                totCart = totCart + drugsCart1;
                            } else {
                                totCart = totCart + 0;
                            }
                            Log.d("totCart", String.valueOf(totCart));
                            tvCartCount.setText(String.valueOf(totCart));
                            tvCartCount.setVisibility(View.VISIBLE);

                        } catch (Exception ex) {
                            // Any failure, such as missing cart data or a null list, leaves the
                            // badge showing "0" instead of an earlier count.
                            ex.printStackTrace();
                            tvCartCount.setText("0");
                            tvCartCount.setVisibility(View.VISIBLE);

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("", "Error: " + error.getMessage());

                // A network or server error also shows "0", so the badge is always visible after a
                // refresh attempt.
                tvCartCount.setText("0");
                tvCartCount.setVisibility(View.VISIBLE);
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
     * Returns with no message until the details have loaded with at least one package and one
     * merchant, because the cart item is built from the first element of each.
     */
    private void addItemsToCart(final boolean isBuynow) {
        if (testDetails == null || testDetails.getPackageDetails() == null || testDetails.getPackageDetails().isEmpty()
                || testDetails.getMerchant() == null || testDetails.getMerchant().isEmpty()) {
            return;
        }
        JSONObject addToCart = new JSONObject();
        JSONObject cartItemObj = null;
        try {
            addToCart.put("user_id", String.valueOf(AppPreferences.getInstance(this).getInt("user_id", -1)));
            // Every add request sends the same fixed session_id and order_type strings.
            addToCart.put("session_id", "Android123");
            addToCart.put("order_type", "diagnosticsB&B");

            // The cart item array always holds exactly one entry, the test shown on this screen.
            JSONArray cartItemArray = new JSONArray();

            cartItemObj = new JSONObject();
            cartItemObj.put("item_name", testDetails.getPackageDetails().get(0).getSku_name());
            cartItemObj.put("merchant_id", testDetails.getMerchant().get(0).getId());
            cartItemObj.put("item_id", testDetails.getPackageDetails().get(0).getFk_global_id());
            cartItemObj.put("item_type", "test");
            cartItemObj.put("location_name", testDetails.getMerchant().get(0).getAddress());
            cartItemObj.put("merchant_name", testDetails.getMerchant().get(0).getName());
            cartItemObj.put("happ_sku_code", testDetails.getPackageDetails().get(0).getHapp_sku_code());
            // Item price and total price both receive the selling price, and no quantity field is
            // sent.
            cartItemObj.put("item_price", testDetails.getPackageDetails().get(0).getSelling_price());
            cartItemObj.put("item_total_price", testDetails.getPackageDetails().get(0).getSelling_price());

            cartItemArray.put(cartItemObj);
            addToCart.put("cartItem", cartItemArray);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("addtocart", addToCart);

            if (Utility.isNetworkAvailable(this)) {
                addItemsToCartReq(jsonObject, isBuynow);
            } else {
                Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addItemsToCartReq(JSONObject params, final boolean isBuyNow) {
        Log.d("params add cart :", params.toString());
        // The dialog is dismissed in both listeners, before the reply is handled.
        showProgressDialog();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Const.ADD_TO_CART, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();
                        try {
                            Log.i("", " Response :: " + response);
                            Gson gson = new Gson();

                            // The badge is set to the length of the response's addedItems array,
                            // not to the sum used by getCartReq. If the key is missing,
                            // getJSONArray throws JSONException, which the catch below handles,
                            // and then neither the navigation nor the toast happens.
                            if (response.getJSONArray("addedItems") != null) {
                                int count = response.getJSONArray("addedItems").length();
                                tvCartCount.setText(String.valueOf(count));

                                // Makes the badge blink: the fade from transparent to opaque lasts
                                // 80 ms, and REVERSE with a repeat count of 3 plays it four times,
                                // fading in and out alternately.
                                Animation anim = new AlphaAnimation(0.0f, 1.0f);
                                anim.setDuration(80);
                                anim.setStartOffset(30);
                                anim.setRepeatMode(Animation.REVERSE);
                                anim.setRepeatCount(3);
                                tvCartCount.startAnimation(anim);
                            }

                            // Buy now opens the order screen only after the server has accepted
                            // the item; a plain add shows a confirmation toast instead.
                            if (isBuyNow) {
                                Intent i1 = new Intent(TestDetailsOverviewActivity.this, DrugsDiagnosticsOrderActivity.class);
                                startActivity(i1);
                            } else {
                                Toast.makeText(TestDetailsOverviewActivity.this, "Added to cart", Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed add only dismisses the dialog and shows no message, so the badge and
                // the screen stay as they were.
                VolleyLog.d("", "Error: " + error.getMessage());
                hideProgressDialog();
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
     * Not cancelable, so the user cannot dismiss it; it stays up until a listener calls
     * hideProgressDialog.
     */
    private void showProgressDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.loading_txt));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

    }

    /**
     * Called only from listeners of requests that first ran showProgressDialog, so the field is
     * set by then; the isShowing check skips a dialog that is already gone.
     */
    private void hideProgressDialog() {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
