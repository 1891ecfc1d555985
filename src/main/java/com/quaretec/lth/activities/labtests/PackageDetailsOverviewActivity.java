/*
 * Shows one diagnostics package offered by a merchant and lets the user add it to the cart or buy
 * it at once. onCreate reads merchantId, slug and diagnosticType from the launching intent, builds
 * a custom action bar with back, home, search and cart controls, and posts a package-details
 * request. The response is parsed into packageDetails, which setViews turns into the package name,
 * a tappable row per test and sub-package, and plain-text descriptions, while a recycler lists the
 * merchants offering the package with the current one first. packageDetails stays null until that
 * response arrives, so the cart buttons and the merchant row do nothing before then. The cart
 * badge is refreshed from the server on every onResume. Add to cart and Buy now share one request
 * path, and Buy now then opens the order screen.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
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
import com.quaretec.lth.models.labtests.PackageDetailedtest;
import com.quaretec.lth.models.labtests.PackageDetails;
import com.quaretec.lth.models.labtests.SubPackages;
import com.quaretec.lth.models.labtests.TestPackageDetail;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.Utility;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that the single onClick below handles every view registered in
 * findViews. It tells the views apart by comparing the clicked view's id with each field's id.
 */
public class PackageDetailsOverviewActivity extends AppCompatActivity implements View. OnClickListener {

    /**
     * Used as the analytics screen name in onResume and as the event category for the cart, buy
     * and merchant-scroll events.
     */
    private static final String TAG = "PackageDetailsOverview";
    /**
     * slug is sent in the details request to pick the package. diagnosticType is read from the
     * intent but is not sent.
     */
    private String slug = null;
    private String diagnosticType = null;
    /**
     * Taken from the intent with a default of -1 when the extra is missing. It is sent as
     * merchant_id and passed on unchanged to the test and sub-package screens.
     */
    private int merchantId;

    private RobotoTextViewMedium diagnosticName=null;
    private RecyclerView recomendedMerchentsRecyclerView = null;
    private RelativeLayout layoutTests = null;
    private RobotoTextViewRegular tvTestsExapandIcon = null;
    private LinearLayout layoutTestsDesc = null;
    private LinearLayout layoutShortDescription = null;
    private RobotoTextViewRegular tvShortDesc = null;
    private LinearLayout layoutLongDescription = null;
    private RobotoTextViewRegular tvLongDesc = null;
    private LinearLayout layoutInstructionsDescription = null;
    private RobotoTextViewRegular tvInstructionsDesc = null;
    private NetworkImageView ivMerchant = null;
    private RobotoTextViewRegular tvMerchentName = null;
    private RobotoTextViewRegular tvAccredation =null;
    private RobotoTextViewRegular packageTvTestName = null;
    private LinearLayout layoutCount = null;
    private RobotoTextViewRegular packageTvTotalTestsValue = null;
    private RobotoTextViewRegular packageTvTotalPackagesValue = null;
    private RobotoTextViewRegular packageOriginalPrice  = null;
    private RobotoTextViewRegular packageTvOfferPrice = null;
    private RobotoTextViewRegular packageSavePercentageVal = null;
    private RobotoButtonTextRegular packageBtnAddCart = null;
    private RobotoButtonTextRegular packageBtnBuyNow = null;
    private RobotoTextViewMedium merchantsDetailsHeader = null;

    private ScrollView scrollView = null;
    private Button scrollToMerchants = null;



    private ImageView ivOverview = null;
    private ImageView iconPackageTest = null;
    /**
     * Replaced by a new dialog on each showProgressDialog call, so hideProgressDialog always acts
     * on the most recently created one.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Stays null until the details response has been parsed. setViews, the merchant list,
     * addItemsToCart and the merchant-row click all read from it.
     */
    private PackageDetails packageDetails = null;
    private ImageLoader mImageLoader = null;
    private TextView tvTitle = null;
    /**
     * The cart badge inside the custom action bar. It is set here by getCartReq and
     * addItemsToCartReq, and it is also handed to the merchant adapter.
     */
    private TextView tvCartCount = null;
    private RelativeLayout cartLayout = null;
    private LinearLayout merchantLayout = null;
    private ImageView ivBack = null;
    private ImageView ivHome = null;
    private ImageView ivSearch = null;
    private Tracker mTracker = null;
    private TestPackageDetailsAdapter testPackageDetailsAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_and_package_details_overview);

        // The extras must be read before getPackageDetails at the end of onCreate, because that
        // call sends merchantId and slug.
        merchantId = getIntent().getIntExtra("merchantId", -1);
        slug = getIntent().getStringExtra("slug");
        diagnosticType = getIntent().getStringExtra("diagnosticType");

        mImageLoader = AppController.getInstance().getImageLoader();
        // Binds and wires every content view. It has to run before setViews or any click handler
        // touches those fields.
        findViews();
        AppController application = (AppController) getApplication();
        mTracker = application.getDefaultTracker();

        // Hides the default title and up arrow so that only the inflated custom header view
        // appears in the bar.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(false);
            ab.setHomeButtonEnabled(false);
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }

        ab.setDisplayShowCustomEnabled(true);

        LayoutInflater inflator = (LayoutInflater)this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no parent; setCustomView below attaches it to the action bar.
        View v = inflator.inflate(R.layout.diagnostics_menu_cart, null);
        tvTitle = (TextView) v.findViewById(R.id.title);
        tvCartCount = (TextView) v.findViewById(R.id.cart_count);
        cartLayout = (RelativeLayout) v.findViewById(R.id.cart_layout);
        ivBack = (ImageView) v.findViewById(R.id.iv_back);
        ivHome = (ImageView) v.findViewById(R.id.iv_home);
        ivSearch = (ImageView) v.findViewById(R.id.iv_search);
        tvTitle.setText("Package Details");
        // The badge stays empty until the first cart response in onResume fills it with a number.
        tvCartCount.setText("");

        ab.setCustomView(v);
        // After setCustomView the header's parent is the Toolbar. Clearing its padding and content
        // insets lets the custom header span the full width.
        Toolbar parent =(Toolbar) v.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same slide transition as onBackPressed, so leaving by the arrow or the
                // system back key looks alike.
                finish();
                overridePendingTransition(R.anim.slide_out_right, R.anim.slide_out_left);
            }
        });

        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PackageDetailsOverviewActivity.this, HomeScreenActivity.class);
                // NEW_TASK together with CLEAR_TASK clears the whole back stack, so the home
                // screen becomes the only activity in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getResources().getString(R.string.header_txt))
                        .setAction(getResources().getString(R.string.home))
                        .setLabel(getResources().getString(R.string.home)).build());
            }
        });

        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PackageDetailsOverviewActivity.this, DiagnosticsSearchActivity.class));
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getResources().getString(R.string.header_txt))
                        .setAction(getResources().getString(R.string.search_txt))
                        .setLabel(getResources().getString(R.string.search_txt)).build());
            }
        });

        cartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PackageDetailsOverviewActivity.this, DrugsDiagnosticsOrderActivity.class));
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getResources().getString(R.string.header_txt))
                        .setAction(getResources().getString(R.string.cart_icon_txt))
                        .setLabel(getResources().getString(R.string.cart_txt)).build());
            }
        });

        // Package details are fetched once for each creation of the activity, while the cart count
        // is fetched in onResume.
        getPackageDetails();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen-view hit is sent every time the activity comes back to the foreground, not only
        // on creation.
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Refreshing here means items added on other screens show in the badge when the user
        // returns.
        getCartItems();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The action bar's up button is disabled in onCreate, so this branch runs only if the home
        // item is dispatched anyway. The item still passes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super.onBackPressed() has finished the activity, so the exit uses the
        // slide transition.
        overridePendingTransition(R.anim.slide_out_right, R.anim.slide_out_left);
    }

    private void findViews() {

        diagnosticName = (RobotoTextViewMedium) findViewById(R.id.daignostic_name);

        recomendedMerchentsRecyclerView = (RecyclerView) findViewById(R.id.recomended_merchents_recycler_view);

        layoutTests = (RelativeLayout) findViewById(R.id.layout_tests);
        tvTestsExapandIcon = (RobotoTextViewRegular) findViewById(R.id.tv_tests_exapand_icon);
        layoutTestsDesc = (LinearLayout) findViewById(R.id.layout_tests_desc);
        layoutShortDescription = (LinearLayout) findViewById(R.id.layout_short_description);
        tvShortDesc = (RobotoTextViewRegular) findViewById(R.id.tv_short_desc);
        layoutLongDescription = (LinearLayout) findViewById(R.id.layout_long_description);
        tvLongDesc = (RobotoTextViewRegular) findViewById(R.id.tv_long_desc);
        layoutInstructionsDescription = (LinearLayout) findViewById(R.id.layout_instructions_description);
        tvInstructionsDesc = (RobotoTextViewRegular) findViewById(R.id.tv_instructions_desc);
        ivMerchant = (NetworkImageView) findViewById(R.id.iv_merchant);
        tvMerchentName = (RobotoTextViewRegular) findViewById(R.id.tv_merchent_name);
        tvAccredation =(RobotoTextViewRegular) findViewById(R.id.tv_accredation);
        packageTvTestName = (RobotoTextViewRegular) findViewById(R.id.package_tv_test_name);
        layoutCount = (LinearLayout) findViewById(R.id.layout_count);
        // The tests/packages count row stays hidden; nothing later makes it visible.
        layoutCount.setVisibility(View.GONE);
        packageTvTotalTestsValue = (RobotoTextViewRegular) findViewById(R.id.package_tv_total_tests_value);
        packageTvTotalPackagesValue = (RobotoTextViewRegular) findViewById(R.id.package_tv_total_packages_value);
        packageOriginalPrice  = (RobotoTextViewRegular) findViewById(R.id.package_original_price);
        packageTvOfferPrice = (RobotoTextViewRegular) findViewById(R.id.package_tv_offer_price);
        packageSavePercentageVal = (RobotoTextViewRegular) findViewById(R.id.package_save_percentage_val);
        packageBtnAddCart = (RobotoButtonTextRegular) findViewById(R.id.package_btn_add_cart);
        packageBtnBuyNow = (RobotoButtonTextRegular) findViewById(R.id.package_btn_buy_now);
        merchantLayout = (LinearLayout) findViewById(R.id.layout_merchent);

        scrollToMerchants = (Button) findViewById(R.id.scroll_to_merchants);
        merchantsDetailsHeader = (RobotoTextViewMedium) findViewById(R.id.merchants_details_header);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);


        ivOverview = (ImageView) findViewById(R.id.iv_overview);
        // For packages the overview image is hidden and the header icon is fixed to the package
        // drawable.
        ivOverview.setVisibility(View.GONE);
        iconPackageTest = (ImageView) findViewById(R.id.icon_package_test);
        iconPackageTest.setImageResource(R.drawable.icon_package);
        // The expand indicator is blanked and the list is left visible, so the tests list is
        // always expanded. The matching branch in onClick is empty.
        tvTestsExapandIcon.setText("");
        layoutTestsDesc.setVisibility(View.VISIBLE);

        // All of these call this activity's onClick. The short, long and instructions layouts have
        // no branch there, so taps on them do nothing.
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
     * Must run only after packageDetails is set. It reads index 0 of the package-details list, so
     * an empty list throws; onResponse catches that and shows the issue toast.
     */
    private void setViews() {


        diagnosticName.setText(packageDetails.getPackageDetails().get(0).getSku_name());

        // Each included test becomes a TextView appended to layoutTestsDesc. Its view id is the
        // test's global id, and its tag holds the slug that the click listener reads back.
        for (int i=0;i<packageDetails.getTests().size();i++){

            final TextView tv = new TextView(this);
            tv.setId(packageDetails.getTests().get(i).getPk_globalDiag_id());
            tv.setText(packageDetails.getTests().get(i).getSku_name());
            tv.setTag(packageDetails.getTests().get(i).getSlug());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            // Converts 15dp left and 3dp top padding into pixels for this screen. For example, at
            // a density of 2.0 they become 30px and 6px.
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, displaymetrics);
            int py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, displaymetrics);
            tv.setPadding(px, py, 0, 0);
            tv.setTextColor(getResources().getColor(R.color.oc_dark_txt_color));
            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Opens the test's own detail screen for the same merchant, passing the slug
                    // stored in the row's tag and the type "test".
                    Intent i = new Intent(PackageDetailsOverviewActivity.this, TestDetailsActivity.class);
                    i.putExtra("merchantId", (int) merchantId);
                    i.putExtra("slug", (String) tv.getTag().toString().trim());
                    i.putExtra("diagnosticType", "test");
                    startActivity(i);
                }

            });

            layoutTestsDesc.addView(tv);

        }

        // Sub-packages are appended after the tests in the same container. They use a smaller 14sp
        // text, a " (package)" suffix, and the sub-package's global package id as the view id.
        for (int i=0;i<packageDetails.getSubPackages().size();i++){

            final TextView tv = new TextView(this);
            tv.setId(packageDetails.getSubPackages().get(i).getPk_globalPackage_id());
            tv.setText(packageDetails.getSubPackages().get(i).getSku_name()+ " (package)");
            tv.setTag(packageDetails.getSubPackages().get(i).getSlug());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, displaymetrics);
            int py = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, displaymetrics);
            tv.setPadding(px, py, 0, 0);
            tv.setTextColor(getResources().getColor(R.color.oc_dark_txt_color));
            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A sub-package opens PackageDetailsActivity rather than this overview, with
                    // the type "package".
                    Intent i = new Intent(PackageDetailsOverviewActivity.this, PackageDetailsActivity.class);
                    i.putExtra("merchantId", (int) merchantId);
                    i.putExtra("slug", (String) tv.getTag().toString().trim());
                    i.putExtra("diagnosticType", "package");
                    startActivity(i);
                }

            });

            layoutTestsDesc.addView(tv);

        }


        // Html.fromHtml removes the markup, toString drops the styling spans, and trim removes
        // surrounding whitespace, so only plain text is shown.
        tvShortDesc.setText(Html.fromHtml(packageDetails.getPackageDetails().get(0).getShort_description()).toString().trim());
        tvLongDesc.setText(Html.fromHtml(packageDetails.getPackageDetails().get(0).getLong_description()).toString().trim());
        tvInstructionsDesc.setText(Html.fromHtml(packageDetails.getPackageDetails().get(0).getInstructions()).toString().trim());

    }


    @Override
    public void onClick(View v) {

        if (v.getId() == packageBtnAddCart.getId()) {
            // false keeps the user on this screen and shows a toast once the cart request
            // succeeds.
            addItemsToCart(false);

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(TAG)
                        .setAction("Add to Cart Details")
                        .setLabel("Add to Cart Details").build());

        } else if (v.getId() == packageBtnBuyNow.getId()) {
            // true opens the order screen once the item is in the cart.
            addItemsToCart(true);

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(TAG)
                        .setAction("Buy Now Details")
                        .setLabel("Buy Now Details").build());

        } else if (v.getId() == layoutTests.getId()){

        } else if (v.getId() == merchantLayout.getId() && packageDetails != null){
            Intent i = new Intent(this, MerchantDetailsActivity.class);
            i.putExtra("merchantId",packageDetails.getMerchant().get(0).getId());
            startActivity(i);
        } else if (v.getId() == scrollToMerchants.getId()){

            // Uses the header's Y within its parent as the vertical scroll target, so the view
            // animates down to the merchants section.
            scrollView.smoothScrollTo(0, (int) merchantsDetailsHeader.getY());
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(TAG)
                    .setAction("View Merchants")
                    .setLabel("View Merchants").build());

        }
    }

    /**
     * Builds {"packageDetails": {merchant_id, slug, lat, long, city}}. The latitude and longitude
     * preferences are sent as the text they are stored as.
     */
    private void getPackageDetails() {

        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("merchant_id",merchantId);
            jObj.put("slug", slug);
            jObj.put("lat", AppPreferences.getInstance(getApplicationContext()).getString("latitude", ""));
            jObj.put("long", AppPreferences.getInstance(getApplicationContext()).getString("longitude", ""));
            jObj.put("city", AppPreferences.getInstance(getApplicationContext()).getString("user_city", ""));
            jsonObject.put("packageDetails",jObj);
            // When offline, only a toast is shown. The screen stays unfilled because no retry is
            // made until the activity is created again.
            if (Utility.isNetworkAvailable(this)) {
                getPackageDetailsReq(jsonObject);
            } else {
                Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getPackageDetailsReq(JSONObject params) {
        Log.d("params add cart :", params.toString());
        // The dialog is not cancelable, so the screen is blocked until one of the two listeners
        // below hides it.
        showProgressDialog();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Const.GET_PACKAGE_DETAILS, params,
                new com.android.volley.Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();
                        try {
                            Log.i("", " Response :: " + response);
                            Gson gson = new Gson();
                            // Gson maps the whole response onto PackageDetails, and the result
                            // replaces the field that the rest of the screen reads.
                            packageDetails = gson.fromJson(response.toString(), PackageDetails.class);
                            // The views are filled before the merchant list is built. If setViews
                            // throws, the catch skips the merchant list and shows the issue toast.
                            setViews();
                            // The current merchant is put first in the list of other merchants
                            Collections.reverse(packageDetails.getOtherMerchants());
                            // This entry is built from the first package-details item and the
                            // first merchant, with the same values that addItemsToCart puts into
                            // the cart payload, so the current merchant can be shown as a list
                            // row.
                            OtherMerchants otherMerchants = new OtherMerchants();
                            otherMerchants.setSku_name(packageDetails.getPackageDetails().get(0).getSku_name());
                            otherMerchants.setPk_merInfo_id(packageDetails.getMerchant().get(0).getId());
                            otherMerchants.setFk_global_id(packageDetails.getPackageDetails().get(0).getFk_global_id());
                            otherMerchants.setDiagnostic_type("package");
                            otherMerchants.setLocation_name(packageDetails.getMerchant().get(0).getAddress());
                            otherMerchants.setLegal_name(packageDetails.getMerchant().get(0).getName());
                            otherMerchants.setHapp_sku_code(packageDetails.getPackageDetails().get(0).getHapp_sku_code());
                            otherMerchants.setSelling_price(packageDetails.getPackageDetails().get(0).getSelling_price());
                            otherMerchants.setAccreditations(packageDetails.getMerchant().get(0).getAccreditations());
                            otherMerchants.setImage_path(packageDetails.getMerchant().get(0).getLogo());
                            otherMerchants.setMrp(packageDetails.getPackageDetails().get(0).getMrp());
                            packageDetails.getOtherMerchants().add(otherMerchants);
                            // Reversing, appending and then reversing again puts the new entry
                            // first and keeps the other merchants in their order. For example, [A,
                            // B] becomes [B, A], then [B, A, C], then [C, A, B].
                            Collections.reverse(packageDetails.getOtherMerchants());
                            // The adapter also receives the cart badge, so its rows can update the
                            // count shown in the action bar.
                            testPackageDetailsAdapter = new TestPackageDetailsAdapter(PackageDetailsOverviewActivity.this,packageDetails.getOtherMerchants(),tvCartCount);
                            recomendedMerchentsRecyclerView.setAdapter(testPackageDetailsAdapter);
                            recomendedMerchentsRecyclerView.setLayoutManager(new LinearLayoutManager(PackageDetailsOverviewActivity.this));
                            RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
                            // Sets one-second add and remove animations for merchant rows.
                            itemAnimator.setAddDuration(1000);
                            itemAnimator.setRemoveDuration(1000);
                            recomendedMerchentsRecyclerView.setItemAnimator(itemAnimator);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(PackageDetailsOverviewActivity.this, getString(R.string.issue_msg), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("", "Error: " + error.getMessage());
                hideProgressDialog();
                Toast.makeText(PackageDetailsOverviewActivity.this, getString(R.string.issue_msg), Toast.LENGTH_LONG).show();

            }
        }) {
            @Override
            public Priority getPriority() {
                // Asks the Volley queue to serve this request ahead of normal-priority requests.
                return Priority.HIGH;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonObjReq, "");
    }

    private void getCartItems() {

        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject userObj = new JSONObject();
            // The stored user id is sent as a string. When no id is stored it becomes "-1".
            userObj.put("user_id", String.valueOf(AppPreferences.getInstance(this).getInt("user_id", -1)));
            userObj.put("city", AppPreferences.getInstance(this).getString("user_city", ""));
            jsonObject.put("checkout", userObj);

            // Runs on every resume, so the no-network toast appears each time the screen returns
            // while offline.
            if (Utility.isNetworkAvailable(this)) {
                getCartReq(jsonObject);
            } else {
                Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getCartReq(JSONObject params) {
        Log.d("params add cart :", params.toString());
        // No progress dialog is used here; the badge simply updates in the background when the
        // response arrives.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Const.DRUGS_GET_CART_ITEMS, params,
                new com.android.volley.Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.i("", " Response :: " + response);
                            Gson gson = new Gson();
                            DrugsCart drugsCart = gson.fromJson(response.toString(), DrugsCart.class);
                            // The total counts tests and packages when a diagnostics part exists,
                            // plus drug items when a drugs part exists. For example, 2 tests, 1
                            // package and 3 drugs give 6.
                            int totCart, tests = 0, packages = 0, drugs = 0;
                            if(drugsCart.getCartData().getDiagnostics() != null){
                                tests = drugsCart.getCartData().getDiagnostics().getTests().size();
                                Log.d("testscount", String.valueOf(tests));
                                packages = drugsCart.getCartData().getDiagnostics().getPackages().size();
                                Log.d("packagescount",String.valueOf(packages));
                                totCart = tests + packages;
                            } else{
                                totCart = 0;
                            }

                            if(drugsCart.getCartData().getDrugs() != null){
                                drugs = drugsCart.getCartData().getDrugs().getDrugsdata().size();
                                totCart += drugs;
                            } else{
                                totCart += 0;
                            }
                            Log.d("totCart",String.valueOf(totCart));

                            // The badge is made visible only after a number is set, whether from a
                            // response, a parse failure or an error.
                            tvCartCount.setText(String.valueOf(totCart));
                            tvCartCount.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure while reading the cart, such as missing cart data, shows
                            // 0 instead of leaving the badge blank.
                            tvCartCount.setText(String.valueOf("0"));
                            tvCartCount.setVisibility(View.VISIBLE);
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("", "Error: " + error.getMessage());
                // A network or server error also shows 0.
                tvCartCount.setText(String.valueOf("0"));
                tvCartCount.setVisibility(View.VISIBLE);

            }
        }) {
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonObjReq, "");
    }

    private void addItemsToCart(final boolean isBuynow) {

        // Does nothing before the details response has set packageDetails, so the buttons have no
        // effect until then.
        if (packageDetails == null) {
            return;
        }
        JSONObject addToCart = new JSONObject();
        try {
            addToCart.put("user_id", String.valueOf(AppPreferences.getInstance(this).getInt("user_id", -1)));
            addToCart.put("session_id", "Android123");
            addToCart.put("order_type","diagnosticsB&B");
            // The cart array holds exactly one entry: this package at the first merchant.
            // item_price and item_total_price both carry the selling price.
            JSONArray cartItemArray = new JSONArray();
            JSONObject cartItemObj = new JSONObject();
            cartItemObj.put("item_name",packageDetails.getPackageDetails().get(0).getSku_name());
            cartItemObj.put("merchant_id",packageDetails.getMerchant().get(0).getId());
            cartItemObj.put("item_id",packageDetails.getPackageDetails().get(0).getFk_global_id());
            cartItemObj.put("item_type","package");
            cartItemObj.put("location_name",packageDetails.getMerchant().get(0).getAddress());
            cartItemObj.put("merchant_name",packageDetails.getMerchant().get(0).getName());
            cartItemObj.put("happ_sku_code",packageDetails.getPackageDetails().get(0).getHapp_sku_code());
            cartItemObj.put("item_price",packageDetails.getPackageDetails().get(0).getSelling_price());
            cartItemObj.put("item_total_price",packageDetails.getPackageDetails().get(0).getSelling_price());
            cartItemArray.put(cartItemObj);
            addToCart.put("cartItem",cartItemArray);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("addtocart", addToCart);

            // The network check comes after the payload is built, so when offline only the toast
            // is shown and no request is queued.
            if (Utility.isNetworkAvailable(this)) {
                addItemsToCartReq(jsonObject,isBuynow);
            } else {
                Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addItemsToCartReq(JSONObject params, final boolean isBuyNow) {
        Log.d("params add cart :", params.toString());
        // Blocks the screen with a new dialog until the add-to-cart response or error arrives.
        showProgressDialog();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Const.ADD_TO_CART, params,
                new com.android.volley.Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();
                        try {
                            Log.i("", " Response :: " + response);
                            Gson gson = new Gson();

                            // The badge is set to the number of entries in the response's
                            // addedItems array. If that key is missing, getJSONArray throws, the
                            // catch only logs it, and neither navigation nor the toast follows.
                            if (response.getJSONArray("addedItems") !=null){
                                int count = response.getJSONArray("addedItems").length();
                                tvCartCount.setText(String.valueOf(count));
                                // Makes the badge blink: alpha goes from 0 to 1 and, with REVERSE
                                // and three repeats, runs four times, alternating between fading
                                // in and fading out.
                                AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                                anim.setDuration(80); //You can manage the blinking time with this parameter
                                anim.setStartOffset(30);
                                anim.setRepeatMode(Animation.REVERSE);
                                anim.setRepeatCount(3);
                                tvCartCount.startAnimation(anim);
                            }

                            // Buy now goes straight to the order screen. Add to cart stays here
                            // and shows a toast.
                            if (isBuyNow){
                                Intent i = new Intent(PackageDetailsOverviewActivity.this,DrugsDiagnosticsOrderActivity.class);
                                startActivity(i);
                            } else{
                                Toast.makeText(PackageDetailsOverviewActivity.this, "Added to cart", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the dialog is hidden and the error is logged, but the user sees no
                // message.
                VolleyLog.d("", "Error: " + error.getMessage());
                hideProgressDialog();

            }
        }) {
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonObjReq, "");
    }

    private void showProgressDialog() {
        // A new dialog is created on every call. setCancelable(false) means back presses cannot
        // dismiss it, so only hideProgressDialog closes it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.loading_txt));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }


    private void hideProgressDialog() {
        // Dismisses the dialog from the latest showProgressDialog call only if it is still
        // showing.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }


}
