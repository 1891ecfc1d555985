/*
 * Shows one lab test offered by one merchant, fetched from the server using the merchant id and
 * slug that arrive in the launching intent. onCreate builds a custom action-bar header and then
 * posts the details request. The reply is parsed with Gson into the shared testDetails field,
 * which fills the name and short description and feeds a merchant list whose first row is the
 * current merchant. Every onResume sends a separate request that refreshes the header cart count.
 * Add-to-cart and buy-now post a one-item cart built from the first package detail and first
 * merchant. Merchant taps and cart actions check testDetails for null, so they do nothing until
 * the details reply has arrived.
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
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
 * Implements View.OnClickListener so findViews can register the activity itself on the in-page
 * views, with onClick telling them apart by view id. The header icons use their own anonymous
 * listeners instead.
 */
public class TestDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Used as the log tag and also as the analytics screen name sent in onResume.
     */
    private static final String TAG = "TestDetails";
    /**
     * Read from the intent with -1 as the default when the extra is absent. It is sent in the
     * details request and forwarded to the overview screen. The cart and merchant-detail actions
     * use the merchant id from the response, not this field.
     */
    private int merchantId;
    /**
     * Sent as the slug in the details request and passed on to the overview screen unchanged.
     */
    private String slug = null;
    /**
     * Read here only to be forwarded to the overview screen in onClick.
     */
    private String diagnosticType = null;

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

    private ImageView ivOverview = null;

    private ImageView iconPackageTest = null;

    private ProgressDialog mProgressDialog = null;

    /**
     * Stays null until the details response has been parsed by Gson. addItemsToCart and the
     * merchant branch of onClick test it before use.
     */
    private TestDetails testDetails = null;

    private ImageLoader mImageLoader = null;

    private TextView tvTitle= null;
    /**
     * Belongs to the inflated header, not the content layout. Both cart requests write to it, and
     * it is also handed to the list adapter.
     */
    private TextView tvCartCount = null;
    private RelativeLayout cartLayout = null;

    private LinearLayout merchantLayout = null;

    private ImageView ivBack = null;
    private ImageView ivHome = null;
    private ImageView ivSearch = null;

    private Tracker mTracker = null;

    /**
     * Replaced with a new instance each time a details response arrives.
     */
    private TestPackageDetailsAdapter testPackageDetailsAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_and_package_details);

        merchantId = getIntent().getIntExtra("merchantId", -1);
        slug = getIntent().getStringExtra("slug");
        diagnosticType = getIntent().getStringExtra("diagnosticType");

        mImageLoader = AppController.getInstance().getImageLoader();

        findViews();

        AppController application = (AppController) getApplication();
        mTracker = application.getDefaultTracker();


        // These flags turn off the default title and up arrow so that only the custom header view
        // is visible.
        final ActionBar ab = getSupportActionBar();
        if(ab != null) {
            ab.setDisplayHomeAsUpEnabled(false);
            ab.setHomeButtonEnabled(false);
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }
        ab.setDisplayShowCustomEnabled(true);

        LayoutInflater inflator = (LayoutInflater)this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so layout parameters on the root of diagnostics_menu_cart
        // are not applied here.
        View v = inflator.inflate(R.layout.diagnostics_menu_cart, null);

        tvTitle = (TextView)v.findViewById(R.id.title);
        tvCartCount = (TextView)v.findViewById(R.id.cart_count);
        cartLayout = (RelativeLayout)v.findViewById(R.id.cart_layout);
        ivBack = (ImageView)v.findViewById(R.id.iv_back);
        ivHome = (ImageView)v.findViewById(R.id.iv_home);
        ivSearch = (ImageView)v.findViewById(R.id.iv_search);
        // The title is fixed text. The cart count starts blank and is filled by the getCartItems
        // response that onResume triggers.
        tvTitle.setText("Test Overview");
        tvCartCount.setText("");

        // Custom header view replaces the default action bar content
        ab.setCustomView(v);
        // Once setCustomView has run, the header's parent is the support Toolbar. Clearing its
        // padding and content insets lets the custom header reach both edges.
        Toolbar parent = (Toolbar) v.getParent();
        parent.setPadding(0,0,0,0);
        parent.setContentInsetsAbsolute(0,0);

        // Back only finishes this screen and sends no analytics event, unlike the other header
        // icons.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NEW_TASK together with CLEAR_TASK empties the task, so the home screen becomes
                // its only activity. The analytics event is sent after finish() is called.
                Intent intent = new Intent(TestDetailsActivity.this, HomeScreenActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getResources().getString(R.string.header_txt))
                        .setAction(getResources().getString(R.string.home))
                        .setLabel(getResources().getString(R.string.home))
                        .build());

            }
        });
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search opens on top without finishing this screen, so pressing back returns
                // here.
                Intent intent = new Intent(TestDetailsActivity.this, DiagnosticsSearchActivity.class);
                startActivity(intent);

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getResources().getString(R.string.header_txt))
                        .setAction(getResources().getString(R.string.search_txt))
                        .setLabel(getResources().getString(R.string.search_txt))
                        .build());
            }
        });
        cartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the order screen. When the user comes back, onResume runs again and
                // refreshes the cart count.
                Intent intent = new Intent(TestDetailsActivity.this, DrugsDiagnosticsOrderActivity.class);
                startActivity(intent);

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getResources().getString(R.string.header_txt))
                        .setAction(getResources().getString(R.string.cart_icon_txt))
                        .setLabel(getResources().getString(R.string.cart_txt))
                        .build());
            }
        });

        // Runs asynchronously. Until its response arrives the content views keep their layout
        // defaults, and testDetails stays null.
        getTestDetails();
    }

    @Override
    protected void onResume(){
        super.onResume();

        // On every resume this sends a screen-view hit and then re-requests the cart, so the count
        // reflects changes made on other screens.
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        getCartItems();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Finishes on the home menu id but still passes the item to super, so the superclass also
        // sees every selection.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Caches the content views and sets their initial state. The tests view, long description
     * block, instructions block and count row all start hidden, and the tests description is shown
     * only by the toggle in onClick.
     */
    private void findViews() {

        diagnosticName = (RobotoTextViewMedium) findViewById(R.id.daignostic_name);

        recomendedMerchentsRecyclerView = (RecyclerView) findViewById(R.id.recomended_merchents_recycler_view);

        layoutTests = (RelativeLayout) findViewById(R.id.layout_tests);
        ((LinearLayout) findViewById(R.id.tests_view)).setVisibility(View.GONE);
        tvTestsExapandIcon = (RobotoTextViewRegular) findViewById(R.id.tv_tests_exapand_icon);

        layoutTestsDesc = (LinearLayout) findViewById(R.id.layout_tests_desc);

        layoutShortDescription = (LinearLayout) findViewById(R.id.layout_short_description);
        tvShortDesc = (RobotoTextViewRegular) findViewById(R.id.tv_short_desc);

        layoutLongDescription = (LinearLayout) findViewById(R.id.layout_long_description);
        tvLongDesc = (RobotoTextViewRegular) findViewById(R.id.tv_long_desc);
        layoutLongDescriptionParent = (LinearLayout) findViewById(R.id.layout_long_description_parent);
        layoutInstructions = (LinearLayout) findViewById(R.id.layout_instructions);
        layoutLongDescriptionParent.setVisibility(View.GONE);
        layoutInstructions.setVisibility(View.GONE);

        layoutInstructionsDescription = (LinearLayout) findViewById(R.id.layout_instructions_description);
        tvInstructionsDesc = (RobotoTextViewRegular) findViewById(R.id.tv_instructions_desc);

        ivMerchant = (NetworkImageView) findViewById(R.id.iv_merchant);
        tvMerchentName = (RobotoTextViewRegular) findViewById(R.id.tv_merchent_name);
        tvAccredation = (RobotoTextViewRegular) findViewById(R.id.tv_accredation);

        packageTvTestName = (RobotoTextViewRegular) findViewById(R.id.package_tv_test_name);
        layoutCount = (LinearLayout) findViewById(R.id.layout_count);
        layoutCount.setVisibility(View.GONE);
        packageTvTotalTestsValue = (RobotoTextViewRegular) findViewById(R.id.package_tv_total_tests_value);
        packageTvTotalPackagesValue = (RobotoTextViewRegular) findViewById(R.id.package_tv_total_packages_value);
        packageOriginalPrice = (RobotoTextViewRegular) findViewById(R.id.package_original_price);
        packageTvOfferPrice = (RobotoTextViewRegular) findViewById(R.id.package_tv_offer_price);
        packageSavePercentageVal = (RobotoTextViewRegular) findViewById(R.id.package_save_percentage_val);
        packageBtnAddCart = (RobotoButtonTextRegular) findViewById(R.id.package_btn_add_cart);
        packageBtnBuyNow = (RobotoButtonTextRegular) findViewById(R.id.package_btn_buy_now);

        merchantLayout = (LinearLayout) findViewById(R.id.layout_merchent);

        ivOverview = (ImageView) findViewById(R.id.iv_overview);
        
        iconPackageTest = (ImageView) findViewById(R.id.icon_package_test);
        // The header icon is always the single-test drawable on this screen.
        iconPackageTest.setImageResource(R.drawable.icon_test);

        // All of these route to onClick below, which matches on the view id.
        layoutTests.setOnClickListener(this);
        layoutShortDescription.setOnClickListener(this);
        layoutLongDescription.setOnClickListener(this);
        layoutInstructionsDescription.setOnClickListener(this);

        packageBtnAddCart.setOnClickListener(this);
        packageBtnBuyNow.setOnClickListener(this);
        merchantLayout.setOnClickListener(this);
        ivOverview.setOnClickListener(this);
    }

    /**
     * Reads element 0 of the package details, so it needs at least one entry. An empty list throws
     * IndexOutOfBoundsException inside the response handler, where the catch shows the issue
     * toast.
     */
    private void setViews(){

        diagnosticName.setText(testDetails.getPackageDetails().get(0).getSku_name());
        // Html.fromHtml turns the server's HTML into plain text, and trim removes the leading and
        // trailing whitespace that block tags can leave. Lines beyond three are then cut off by
        // setMaxLines.
        tvShortDesc.setText(Html.fromHtml(testDetails.getPackageDetails().get(0).getShort_description()).toString().trim());

        tvShortDesc.setMaxLines(3);
    }


    @Override
    public void onClick(View v) {
        // Both cart buttons share addItemsToCart. The flag only decides what happens after the
        // server accepts the item.
        if (v.getId() == packageBtnAddCart.getId()) {
            addItemsToCart(false);
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("TestDetails")
                    .setAction("Add to Cart Details")
                    .setLabel("Add to Cart Details")
                    .build());
        } else if (v.getId() == packageBtnBuyNow.getId()) {
            addItemsToCart(true);
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("TestDetails")
                    .setAction("Buy Now Details")
                    .setLabel("Buy Now Details")
                    .build());
        } else if (v.getId() == layoutTests.getId()) {
            // The icon's text doubles as the expand state: "+" means collapsed. Tapping shows the
            // description and flips the text to "-", and the next tap reverses both.
            if(tvTestsExapandIcon.getText().toString().equalsIgnoreCase("+")){
                tvTestsExapandIcon.setText("-");
                layoutTestsDesc.setVisibility(View.VISIBLE);
            } else {
                tvTestsExapandIcon.setText("+");
                layoutTestsDesc.setVisibility(View.GONE);
            }
        } else if (v.getId() == merchantLayout.getId() && testDetails != null) {
            Intent i = new Intent(this, MerchantDetailsActivity.class);
            i.putExtra("merchantId", testDetails.getMerchant().get(0).getId());
            startActivity(i);
        } else if (v.getId() == ivOverview.getId()) {
            // The overview screen gets the same three extras this activity was started with, so it
            // can make its own request for the same item.
            Intent i = new Intent(this, TestDetailsOverviewActivity.class);
            i.putExtra("merchantId", merchantId);
            i.putExtra("slug", slug);
            i.putExtra("diagnosticType", diagnosticType);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);

            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("TestDetails")
                    .setAction("Overview Click")
                    .setLabel("Overview Click")
                    .build());
        }
    }

    /**
     * Wraps merchant, slug, location and city under a "testDetails" key. Missing preferences
     * default to empty strings. When there is no network, a toast is shown, no request is sent,
     * and nothing retries later.
     */
    private void getTestDetails() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("merchant_id", merchantId);
            jObj.put("slug", slug);
            // The stored latitude and longitude go as text, as the lab search sends them.
            jObj.put("lat", AppPreferences.getInstance(this.getApplicationContext()).getString("latitude", ""));
            jObj.put("long", AppPreferences.getInstance(this.getApplicationContext()).getString("longitude", ""));
            jObj.put("city", AppPreferences.getInstance(this.getApplicationContext()).getString("user_city", ""));
            jsonObject.put("testDetails", jObj);

            // The same payload is logged twice, once at info level and once at debug level.
            Log.i(TAG, ""+jsonObject);
            Log.d(TAG, ""+ jsonObject);

            if (Utility.isNetworkAvailable(this)) {
                getTestDetailsReq(jsonObject);
            } else {
                Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the progress dialog before queuing the request. Both the success and error callbacks
     * hide it, and Volley delivers these callbacks on the main thread, so views can be touched
     * directly.
     */
    private void getTestDetailsReq(JSONObject params) {
        Log.d("params add cart :", params.toString());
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
                            // Gson maps the reply fields onto TestDetails by name. Any exception
                            // from here on, whether a parse error or an empty list, is caught
                            // below.
                            testDetails = gson.fromJson(response.toString(), TestDetails.class);

                            setViews();

                            // Reverse, append the current merchant, reverse again so it ends up first
                            Collections.reverse(testDetails.getOtherMerchants());
                            // The extra row copies the same first package detail and first
                            // merchant that addItemsToCart sends, with the type fixed to "test",
                            // so the list shows the current offer alongside the others.
                            OtherMerchants otherMerchants = new OtherMerchants();
                            otherMerchants.setSku_name(testDetails.getPackageDetails().get(0).getSku_name());
                            otherMerchants.setPk_merInfo_id(testDetails.getMerchant().get(0).getId());
                            otherMerchants.setFk_global_id(testDetails.getPackageDetails().get(0).getFk_global_id());
                            otherMerchants.setDiagnostic_type("test");
                            otherMerchants.setLocation_name(testDetails.getMerchant().get(0).getAddress());
                            otherMerchants.setLegal_name(testDetails.getMerchant().get(0).getName());
                            otherMerchants.setHapp_sku_code(testDetails.getPackageDetails().get(0).getHapp_sku_code());
                            otherMerchants.setSelling_price(testDetails.getPackageDetails().get(0).getSelling_price());
                            otherMerchants.setAccreditations(testDetails.getMerchant().get(0).getAccreditations());
                            otherMerchants.setImage_path(testDetails.getMerchant().get(0).getLogo());
                            otherMerchants.setMrp(testDetails.getPackageDetails().get(0).getMrp());

                            // Worked example: other merchants [A, B] reversed gives [B, A];
                            // appending current C gives [B, A, C]; reversing again gives [C, A,
                            // B]. The current merchant ends up first, and the others keep their
                            // original order.
                            testDetails.getOtherMerchants().add(otherMerchants);
                            Collections.reverse(testDetails.getOtherMerchants());

                            // Built after the list has been reordered, so row 0 is the current
                            // merchant.
                            testPackageDetailsAdapter = new TestPackageDetailsAdapter(TestDetailsActivity.this, testDetails.getOtherMerchants(), tvCartCount);
                            recomendedMerchentsRecyclerView.setAdapter(testPackageDetailsAdapter);
                            recomendedMerchentsRecyclerView.setLayoutManager(new LinearLayoutManager(TestDetailsActivity.this));

                            RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
                            // Add and remove animations each last 1000 ms instead of the
                            // animator's default.
                            itemAnimator.setAddDuration(1000);
                            itemAnimator.setRemoveDuration(1000);

                            recomendedMerchentsRecyclerView.setItemAnimator(itemAnimator);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(TestDetailsActivity.this, getString(R.string.issue_msg), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error, the dialog is hidden and the same issue toast is
                // shown as for a parse failure.
                VolleyLog.d("", "Error: " + error.getMessage());
                hideProgressDialog();
                Toast.makeText(TestDetailsActivity.this, getString(R.string.issue_msg), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            public Request.Priority getPriority() {
                // HIGH priority lets Volley dispatch this request ahead of lower-priority requests
                // waiting in the same queue.
                return Request.Priority.HIGH;
            }

        };

        AppController.getInstance().addToRequestQueue(jsonObjReq, "");
    }

    /**
     * The stored user id is sent as a string, so an absent id becomes "-1". The payload is wrapped
     * under a "checkout" key.
     */
    private void getCartItems() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject userObj = new JSONObject();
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
     * Shows no progress dialog, so the count refresh on each resume runs without blocking the
     * screen.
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

                            // The badge counts diagnostic tests plus packages plus drug entries,
                            // and a null group adds nothing. For example, 2 tests, 1 package and 3
                            // drugs give 6. If getCartData itself is null, the exception falls to
                            // the catch, which shows "0".
                            int totCart = 0;
                            if(drugsCart.getCartData().getDiagnostics() != null){
                                int tests = drugsCart.getCartData().getDiagnostics().getTests().size();
                                Log.d("testscount", String.valueOf(tests));
                                int packages = drugsCart.getCartData().getDiagnostics().getPackages().size();
                                Log.d("packagescount", String.valueOf(packages));
                                totCart =  tests + packages;
                            } else {
                                totCart += 0;
                            }
                            if(drugsCart.getCartData().getDrugs() != null){
                                int drugs = drugsCart.getCartData().getDrugs().getDrugsdata().size();
                                totCart += drugs;
                            } else {
                                totCart += 0;
                            }
                            Log.d("totCart", String.valueOf(totCart));


                            // The badge is made visible even when the total is 0, so it never
                            // stays blank after a reply.
                            tvCartCount.setText(String.valueOf(totCart));
                            tvCartCount.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            tvCartCount.setText("0");
                            tvCartCount.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("", "Error: " + error.getMessage());
                // A failed request shows "0" instead of leaving an old or blank count.
                tvCartCount.setText("0");
                tvCartCount.setVisibility(View.VISIBLE);
            }
        }) {

            @Override
            public Request.Priority getPriority() {
                return Request.Priority.HIGH;
            }

        };

        AppController.getInstance().addToRequestQueue(jsonObjReq, "");
    }

    /**
     * Returns silently if the details have not arrived, because every item field comes from
     * testDetails. The payload is an "addtocart" object with the user id, a fixed session id and
     * order type, and a cartItem array holding exactly one item.
     */
    private void addItemsToCart(final boolean isBuyNow) {
        if (testDetails == null) {
            return;
        }
        JSONObject addToCart = new JSONObject();
        try {
            addToCart.put("user_id", String.valueOf(AppPreferences.getInstance(this).getInt("user_id", -1)));
            addToCart.put("session_id", "Android123");
            addToCart.put("order_type", "diagnosticsB&B");

            JSONArray cartItemArray = new JSONArray();

            JSONObject cartItemObj = new JSONObject();
            cartItemObj.put("item_name", testDetails.getPackageDetails().get(0).getSku_name());
            cartItemObj.put("merchant_id", testDetails.getMerchant().get(0).getId());
            cartItemObj.put("item_id", testDetails.getPackageDetails().get(0).getFk_global_id());
            // Matches the "test" type given to the current-merchant row in the details response
            // handler.
            cartItemObj.put("item_type", "test");

            cartItemObj.put("location_name", testDetails.getMerchant().get(0).getAddress());
            cartItemObj.put("merchant_name", testDetails.getMerchant().get(0).getName());
            cartItemObj.put("happ_sku_code", testDetails.getPackageDetails().get(0).getHapp_sku_code());

            // Price and total price both carry the same selling price from the first package
            // detail.
            cartItemObj.put("item_price", testDetails.getPackageDetails().get(0).getSelling_price());
            cartItemObj.put("item_total_price", testDetails.getPackageDetails().get(0).getSelling_price());
            cartItemArray.put(cartItemObj);

            addToCart.put("cartItem", cartItemArray);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("addtocart", addToCart);

            if (Utility.isNetworkAvailable(this)) {
                addItemsToCartReq(jsonObject, isBuyNow);
            } else {
                Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * isBuyNow is captured for the success callback: true opens the order screen, false shows a
     * toast. The progress dialog is hidden on both success and error.
     */
    private void addItemsToCartReq(JSONObject params, final boolean isBuyNow) {
        Log.d("params add cart :", params.toString());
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

                            // With org.json, getJSONArray throws when "addedItems" is missing or
                            // is not an array. In that case the catch skips the count update, the
                            // navigation and the toast.
                            if(response.getJSONArray("addedItems") != null){
                                // The badge shows the number of entries in the returned
                                // "addedItems" array.
                                int ct = response.getJSONArray("addedItems").length();
                                tvCartCount.setText(String.valueOf(ct));

                                // Alpha runs from 0 to 1 over 80 ms after a 30 ms offset. With
                                // REVERSE mode and 3 repeats it plays four passes (in, out, in,
                                // out), which makes the new count blink.
                                Animation anim = new AlphaAnimation(0.0f, 1.0f);
                                anim.setDuration(80); //You can manage the blinking time with this parameter
                                anim.setStartOffset(30);
                                anim.setRepeatMode(Animation.REVERSE);
                                anim.setRepeatCount(3);
                                tvCartCount.startAnimation(anim);
                            }

                            // The order screen opens on top of this one, so back returns here,
                            // where onResume refreshes the count.
                            if (isBuyNow) {
                                Intent i = new Intent(TestDetailsActivity.this, DrugsDiagnosticsOrderActivity.class);
                                startActivity(i);
                            } else {
                                Toast.makeText(TestDetailsActivity.this, "Added to cart", Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error path only hides the dialog and shows no message.
                VolleyLog.d("", "Error: " + error.getMessage());
                hideProgressDialog();
            }
        }) {

            @Override
            public Request.Priority getPriority() {
                return Request.Priority.HIGH;
            }

        };

        AppController.getInstance().addToRequestQueue(jsonObjReq, "");
    }

    /**
     * Creates a new dialog on every call and stores it in mProgressDialog. It is not cancelable,
     * so the back key cannot dismiss it; only a request callback can.
     */
    private void showProgressDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.loading_txt));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Acts only on the most recently created dialog, and dismisses it only when it is still
     * showing, so a second hide call does nothing.
     */
    private void hideProgressDialog() {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
