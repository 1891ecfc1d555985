/*
 * Shows one diagnostic package offered by a merchant, chosen by the merchantId, slug and
 * diagnosticType extras, and lets the user open its tests, other merchants and overview or put it
 * in the cart. onCreate binds the views, builds a custom action bar with back, home, search and
 * cart controls, then posts one package-details request. Gson parses that response into
 * packageDetails, which setViews, the merchant list and addItemsToCart all read; until it arrives
 * the cart buttons and merchant link do nothing. onResume refetches the cart count on every
 * return, and the add-to-cart and buy-now buttons post the same cart item, differing only in what
 * follows success.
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
 * Implements View.OnClickListener so findViews can register this activity for its own views, and
 * onClick tells them apart by view id.
 */
public class PackageDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "PackageDetails";
    /**
     * Read from the extras with -1 when absent; it is sent as merchant_id in the details request
     * and forwarded unchanged to the test, sub-package and overview screens.
     */
    private int merchantId;
    /**
     * slug selects the package on the server and is forwarded to the overview; diagnosticType is
     * only forwarded to the overview screen.
     */
    private String slug = null, diagnosticType = null;

    private RobotoTextViewMedium diagnosticName = null;
    private RecyclerView recomendedMerchentsRecyclerView = null;
    /**
     * Built fresh for each details response and handed tvCartCount, so rows in the merchant list
     * can update the same badge this activity sets.
     */
    private TestPackageDetailsAdapter testPackageDetailsAdapter;

    private RelativeLayout layoutTests = null;
    private RobotoTextViewRegular tvTestsExapandIcon = null;
    /**
     * Filled by setViews with one clickable TextView per test and per sub-package; its visibility
     * is toggled by clicks on layoutTests.
     */
    private LinearLayout layoutTestsDesc = null;

    private LinearLayout layoutShortDescription = null;
    private RobotoTextViewRegular tvShortDesc = null;

    private LinearLayout layoutLongDescription = null;
    private RobotoTextViewRegular tvLongDesc = null;

    private LinearLayout layoutInstructionsDescription = null;

    private LinearLayout layoutLongDescriptionParent = null, layoutInstructions = null;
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

    /**
     * A new dialog is created on every show; hideProgressDialog dereferences this field without a
     * null check, so it may only run after showProgressDialog has run at least once.
     */
    private ProgressDialog mProgressDialog = null;

    /**
     * Null until the first details response parses; addItemsToCart and the merchant branch of
     * onClick check for null so taps before loading are ignored.
     */
    private PackageDetails packageDetails = null;

    private ImageLoader mImageLoader = null;

    private ImageView iconPackageTest = null;

    private TextView tvTitle = null;
    /**
     * Cart badge in the custom action bar, written by getCartReq, by addItemsToCartReq and through
     * the adapter.
     */
    private TextView tvCartCount = null;
    private RelativeLayout cartLayout = null;

    private LinearLayout merchantLayout = null;

    private ImageView ivBack = null,ivHome=null,ivSearch=null;

    /**
     * Taken from the application once in onCreate and used for the screen view in onResume and for
     * every click event.
     */
    private Tracker mTracker = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede findViews, which looks up views in this layout.
        setContentView(R.layout.activity_test_and_package_details);

        // A missing merchantId becomes -1, while missing slug or diagnosticType stay null and
        // reach the request and child screens as such.
        merchantId = getIntent().getIntExtra("merchantId", -1);
        slug = getIntent().getStringExtra("slug");
        diagnosticType = getIntent().getStringExtra("diagnosticType");
        mImageLoader = AppController.getInstance().getImageLoader();
        // Runs before getPackageDetails so every field setViews touches is bound by the time a
        // response can arrive.
        findViews();
        // Obtain the shared Tracker instance.
        AppController application = (AppController) getApplication();
        mTracker = application.getDefaultTracker();

        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(false);
            ab.setHomeButtonEnabled(false);
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }
        ab.setDisplayShowCustomEnabled(true);
        // Inflates the action bar content with a null parent; setCustomView below attaches it,
        // after which its parent is the Toolbar.
        final LayoutInflater inflator = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View v = inflator.inflate(R.layout.diagnostics_menu_cart, null);
        tvTitle = (TextView) v.findViewById(R.id.title);
        tvCartCount = (TextView) v.findViewById(R.id.cart_count);
        cartLayout = (RelativeLayout) v.findViewById(R.id.cart_layout);
        ivBack = (ImageView)v.findViewById(R.id.iv_back);
        ivHome = (ImageView)v.findViewById(R.id.iv_home);
        ivSearch = (ImageView)v.findViewById(R.id.iv_search);
        tvTitle.setText("Package Overview");
        tvCartCount.setText("");
        ab.setCustomView(v);
        // The custom view's parent is the support Toolbar; zeroing its padding and content insets
        // lets the inflated bar span the full width.
        Toolbar parent = (Toolbar) v.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back just closes this screen, returning to whatever started it.
                finish();
            }
        });

        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PackageDetailsActivity.this, HomeScreenActivity.class);
                // Closing all the Activities
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                // The tracker event is sent after finish because finish only schedules the
                // activity's end, so the listener still completes.
                startActivity(intent);
                finish();

                // [START] GA Event
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getResources().getString(R.string.header_txt))
                        .setAction(getResources().getString(R.string.home))
                        .setLabel(getResources().getString(R.string.home))
                        .build());
                // [END] GA Event
            }
        });

        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the diagnostics search on top of this screen without finishing it.
                Intent intent = new Intent(PackageDetailsActivity.this,
                        DiagnosticsSearchActivity.class);
                startActivity(intent);

                // [START] GA Event
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getResources().getString(R.string.header_txt))
                        .setAction(getResources().getString(R.string.search_txt))
                        .setLabel(getResources().getString(R.string.search_txt))
                        .build());
                // [END] GA Event
            }
        });

        cartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the combined cart screen; when the user returns, onResume refreshes the
                // badge count.
                Intent intent = new Intent(PackageDetailsActivity.this,
                        DrugsDiagnosticsOrderActivity.class);
                startActivity(intent);

                // [START] GA Event
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getResources().getString(R.string.header_txt))
                        .setAction(getResources().getString(R.string.cart_icon_txt))
                        .setLabel(getResources().getString(R.string.cart_txt))
                        .build());
                // [END] GA Event
            }
        });

        // Called only from onCreate, so the package details are loaded once per activity instance
        // and not again on resume.
        getPackageDetails();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // GA screen title
        mTracker.setScreenName(TAG);
        // Records a screen view under TAG on each resume, including returns from child screens.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Refreshes the badge each time the screen resumes, so cart changes made in other screens
        // show here.
        getCartItems();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The home case finishes the activity and then falls through to the superclass call; any
        // other item goes straight to the superclass.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds every view, hides the long description, instructions and count sections, and registers
     * this activity as click listener for the views onClick dispatches on.
     */
    private void findViews() {
        diagnosticName = (RobotoTextViewMedium) findViewById(R.id.daignostic_name);
        recomendedMerchentsRecyclerView = (RecyclerView) findViewById(R.id.recomended_merchents_recycler_view);
        layoutTests = (RelativeLayout) findViewById(R.id.layout_tests);
        tvTestsExapandIcon = (RobotoTextViewRegular) findViewById(R.id.tv_tests_exapand_icon);
        layoutTestsDesc = (LinearLayout) findViewById(R.id.layout_tests_desc);

        layoutShortDescription = (LinearLayout) findViewById(R.id.layout_short_description);
        tvShortDesc = (RobotoTextViewRegular) findViewById(R.id.tv_short_desc);

        layoutLongDescription = (LinearLayout) findViewById(R.id.layout_long_description);
        layoutLongDescriptionParent = (LinearLayout) findViewById(R.id.layout_long_description_parent);
        layoutInstructions = (LinearLayout) findViewById(R.id.layout_instructions);
        // Both sections start hidden, and nothing in this class shows them again.
        layoutLongDescriptionParent.setVisibility(View.GONE);
        layoutInstructions.setVisibility(View.GONE);

        tvLongDesc = (RobotoTextViewRegular) findViewById(R.id.tv_long_desc);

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
        iconPackageTest.setImageResource(R.drawable.icon_package);

        // onClick tells these views apart only by id, so each must keep a distinct id in the
        // layout.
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
     * Requires packageDetails with at least one package entry; an empty list throws
     * IndexOutOfBoundsException, which the response handler catches and reports with the issue
     * toast. Rows are appended, so it must run once per loaded response to avoid duplicates.
     */
    private void setViews() {
        diagnosticName.setText(packageDetails.getPackageDetails().get(0).getSku_name());

        int i;
        for (i = 0; i < packageDetails.getTests().size(); i++) {
            final TextView tv = new TextView(this);
            // The server's test id becomes the view id; the click handler reads the slug from the
            // tag instead.
            tv.setId(packageDetails.getTests().get(i).getPk_globalDiag_id());
            tv.setText(packageDetails.getTests().get(i).getSku_name());
            // The slug stored as tag is what the click handler sends to the test screen, trimmed
            // of surrounding whitespace.
            tv.setTag(packageDetails.getTests().get(i).getSlug());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            // Converts density-independent units to pixels for this display, for example 15dp and
            // 3dp become 30px and 6px at a density of 2.0; the cast truncates fractions.
            int leftPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, displaymetrics);
            int topPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, displaymetrics);
            tv.setPadding(leftPadding, topPadding, 0, 0);
            tv.setTextColor(getResources().getColor(R.color.oc_dark_txt_color));
            // Opens the test screen for this test at the same merchantId, with diagnosticType
            // fixed to test.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final Intent i = new Intent(PackageDetailsActivity.this, TestDetailsActivity.class);
                    i.putExtra("merchantId", merchantId);
                    i.putExtra("slug", tv.getTag().toString().trim());
                    i.putExtra("diagnosticType", "test");
                    startActivity(i);
                }
            });
            layoutTestsDesc.addView(tv);
        }
        // Reuses i from the test loop, so sub-package rows always follow all test rows in the same
        // container.
        for (i = 0; i < packageDetails.getSubPackages().size(); i++) {
            final TextView tv = new TextView(this);
            tv.setId(packageDetails.getSubPackages().get(i).getPk_globalPackage_id());
            // The suffix marks sub-packages apart from plain tests in the shared list.
            tv.setText(packageDetails.getSubPackages().get(i).getSku_name()+" (package)");
            tv.setTag(packageDetails.getSubPackages().get(i).getSlug());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
            int leftPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, displaymetrics);
            int topPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, displaymetrics);
            tv.setPadding(leftPadding, topPadding, 0, 0);
            tv.setTextColor(getResources().getColor(R.color.oc_dark_txt_color));
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A sub-package opens a new instance of this same activity, so nested packages
                    // stack one screen per level.
                    final Intent i = new Intent(PackageDetailsActivity.this, PackageDetailsActivity.class);
                    i.putExtra("merchantId", merchantId);
                    i.putExtra("slug", tv.getTag().toString().trim());
                    i.putExtra("diagnosticType", "package");
                    startActivity(i);
                }
            });
            layoutTestsDesc.addView(tv);
        }

        // Html.fromHtml strips the markup and toString drops the spans, leaving plain trimmed text
        // capped at three lines.
        tvShortDesc.setText(Html.fromHtml(packageDetails.getPackageDetails().get(0).getShort_description()).toString().trim());
        tvShortDesc.setMaxLines(3);


    }

    @Override
    public void onClick(View v) {

        // Each branch compares ids, so the first matching branch wins; views that are registered
        // but match no branch are ignored.
        if (v.getId() == packageBtnAddCart.getId()) {

            addItemsToCart(false);

            // [START] GA Event
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("PackageDetails")
                    .setAction("Add to Cart Details")
                    .setLabel("Add to Cart Details")
                    .build());
            // [END] GA Event

        } else if (v.getId() == packageBtnBuyNow.getId()) {

            addItemsToCart(true);

            // [START] GA Event
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("PackageDetails")
                    .setAction("Buy Now Details")
                    .setLabel("Buy Now Details")
                    .build());
            // [END] GA Event

        } else if (v.getId() == layoutTests.getId()) {
            // The icon text holds the state: + means collapsed, so a tap sets - and shows the
            // list, and any other text collapses it.
            if (tvTestsExapandIcon.getText().toString().equalsIgnoreCase("+")) {
                tvTestsExapandIcon.setText("-");
                layoutTestsDesc.setVisibility(View.VISIBLE);
            } else {
                tvTestsExapandIcon.setText("+");
                layoutTestsDesc.setVisibility(View.GONE);
            }
        } else if (v.getId() == merchantLayout.getId() && packageDetails != null) {
            final Intent i = new Intent(PackageDetailsActivity.this, MerchantDetailsActivity.class);
            i.putExtra("merchantId", packageDetails.getMerchant().get(0).getId());
            startActivity(i);
        } else if (v.getId() == ivOverview.getId()) {
            // Forwards the extras this screen was started with, so the overview identifies the
            // same package and merchant.
            Intent i = new Intent(PackageDetailsActivity.this, PackageDetailsOverviewActivity.class);
            i.putExtra("merchantId", merchantId);
            i.putExtra("slug", slug);
            i.putExtra("diagnosticType", diagnosticType);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);

            // [START] GA Event
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("PackageDetails")
                    .setAction("Overview Click")
                    .setLabel("Overview Click")
                    .build());
            // [END] GA Event
        }
    }

    /**
     * Builds the body {"packageDetails": {merchant_id, slug, lat, long, city}}, with empty strings
     * for unset location or city. Offline, it only shows a toast; no retry follows, so the screen
     * stays empty until reopened.
     */
    private void getPackageDetails() {

        final JSONObject jsonObject = new JSONObject();
        try {
            final JSONObject jObj = new JSONObject();
            jObj.put("merchant_id", merchantId);
            jObj.put("slug", slug);
            // The stored latitude and longitude go as text, as the lab search sends them.
            jObj.put("lat", AppPreferences.getInstance(
                    getApplicationContext()).getString("latitude", ""));
            jObj.put("long", AppPreferences.getInstance(
                    getApplicationContext()).getString("longitude", ""));
            jObj.put("city", AppPreferences.getInstance(getApplicationContext())
                    .getString("user_city", ""));
            jsonObject.put("packageDetails", jObj);

            if (Utility.isNetworkAvailable(PackageDetailsActivity.this)) {
                getPackageDetailsReq(jsonObject);
            } else {
                Toast.makeText(PackageDetailsActivity.this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the blocking dialog, then posts the body; success parses the reply, fills the views
     * and builds the merchant list, and failure shows the issue toast. Both paths hide the dialog
     * first.
     */
    private void getPackageDetailsReq(JSONObject params) {

        Log.d("params add cart :", params.toString());

        showProgressDialog();
        final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Const.GET_PACKAGE_DETAILS, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(final JSONObject response) {
                        hideProgressDialog();
                        Log.i("", " Response :: " + response.toString());
                        try {
                            final Gson gson = new Gson();
                            // Every later step reads this parsed object, so a reply that does not
                            // match PackageDetails ends in the catch below.
                            packageDetails = gson.fromJson(response.toString(), PackageDetails.class);

                            // Runs before the merchant list is built; if it throws, the catch
                            // skips the list too and only the toast appears.
                            setViews();

                            // Reverse, append, reverse puts the current merchant first and keeps
                            // the others in order: [A, B] becomes [B, A], then [B, A, C], then [C,
                            // A, B].
                            Collections.reverse(packageDetails.getOtherMerchants());

                            // Builds a list entry for the merchant the package was loaded for,
                            // copied from the first package and merchant entries, so it renders
                            // like the other merchants.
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
                            Collections.reverse(packageDetails.getOtherMerchants());

                            // The adapter holds the list itself rather than a copy made here,
                            // after the current merchant has been placed first.
                            testPackageDetailsAdapter = new TestPackageDetailsAdapter(PackageDetailsActivity.this, packageDetails.getOtherMerchants(), tvCartCount);
                            recomendedMerchentsRecyclerView.setAdapter(testPackageDetailsAdapter);
                            recomendedMerchentsRecyclerView.setLayoutManager(new LinearLayoutManager(PackageDetailsActivity.this));

                            // Add and remove animations for list rows last one second each.
                            RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
                            itemAnimator.setAddDuration(1000);
                            itemAnimator.setRemoveDuration(1000);
                            recomendedMerchentsRecyclerView.setItemAnimator(itemAnimator);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(PackageDetailsActivity.this, getString(R.string.issue_msg), Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(final VolleyError error) {
                VolleyLog.d("", "Error: " + error.getMessage());
                // The dialog is hidden before the toast so the user is not left behind a
                // non-cancelable dialog.
                hideProgressDialog();
                Toast.makeText(PackageDetailsActivity.this, getString(R.string.issue_msg), Toast.LENGTH_LONG).show();
            }
        }) {

            // Asks the request queue to serve this request ahead of normal-priority ones.
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "");
    }

    /**
     * Builds {"checkout": {user_id, city}}; user_id goes as text and is "-1" when none is stored,
     * city is empty when unset. Offline it only shows a toast and the badge keeps its last text.
     */
    private void getCartItems() {
        final JSONObject jsonObject = new JSONObject();
        try {
            final JSONObject userObj = new JSONObject();
            userObj.put("user_id",
                    String.valueOf(AppPreferences.getInstance(PackageDetailsActivity.this)
                            .getInt("user_id", -1)));
            userObj.put("city", AppPreferences.getInstance(PackageDetailsActivity.this)
                    .getString("user_city", ""));
            jsonObject.put("checkout", userObj);

            if (Utility.isNetworkAvailable(PackageDetailsActivity.this)) {

                getCartReq(jsonObject);

            } else {
                Toast.makeText(PackageDetailsActivity.this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs without the progress dialog since it is triggered on every resume; on any failure the
     * badge shows 0 rather than staying blank.
     */
    private void getCartReq(JSONObject params) {

        Log.d("params add cart :", params.toString());

        final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Const.DRUGS_GET_CART_ITEMS, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {

                            Log.i("", " Response :: " + response);

                            final Gson gson = new Gson();
                            DrugsCart drugsCart = gson.fromJson(response.toString(), DrugsCart.class);

                            // The badge counts items across both carts: tests plus packages plus
                            // drugs, for example 2 tests, 1 package and 3 drugs give 6.
                            int diagCartcount = 0;
                            // A null diagnostics section counts as zero; the tests and packages
                            // lists inside it are used without null checks, so a missing one ends
                            // in the catch.
                            if (drugsCart.getCartData().getDiagnostics() != null) {
                                int testscount = drugsCart.getCartData().getDiagnostics().getTests().size();
                                Log.d("testscount", String.valueOf(testscount));
                                int packagescount = drugsCart.getCartData().getDiagnostics().getPackages().size();
                                Log.d("packagescount", String.valueOf(packagescount));
                                diagCartcount = (testscount + (packagescount));
                            } else {
                                diagCartcount = 0;
                            }

                            // A null drugs section adds nothing, so a reply with neither section
                            // shows 0.
                            if (drugsCart.getCartData().getDrugs() != null) {
                                int drugsCount = drugsCart.getCartData().getDrugs().getDrugsdata().size();
                                diagCartcount += drugsCount;
                            } else {
                                diagCartcount += 0;
                            }
                            Log.d("totCart", String.valueOf(diagCartcount));
                            tvCartCount.setText(String.valueOf(diagCartcount));
                            tvCartCount.setVisibility(View.VISIBLE);

                        } catch (Exception e) {
                            e.printStackTrace();
                            // A failed parse still shows the badge, with 0 as its text.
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

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "");
    }

    /**
     * Sends the first package entry from the first merchant as one cart item; isBuynow only
     * changes what addItemsToCartReq does on success.
     */
    private void addItemsToCart(boolean isBuynow) {

        // Taps before the details load are ignored, since every value below comes from the parsed
        // reply.
        if (packageDetails == null) {
            return;
        }

        final JSONObject addToCart = new JSONObject();

        try {

            addToCart.put("user_id",
                    String.valueOf(AppPreferences.getInstance(PackageDetailsActivity.this)
                            .getInt("user_id", -1)));
            addToCart.put("session_id", "Android123");
            addToCart.put("order_type", "diagnosticsB&B");

            // The cart item array holds exactly one entry, the whole package.
            JSONArray cartItemArray = new JSONArray();
            JSONObject cartItemObj = new JSONObject();

            cartItemObj.put("item_name",
                    packageDetails.getPackageDetails().get(0).getSku_name());
            cartItemObj.put("merchant_id",
                    packageDetails.getMerchant().get(0).getId());
            cartItemObj.put("item_id",
                    packageDetails.getPackageDetails().get(0).getFk_global_id());
            cartItemObj.put("item_type", "package");
            cartItemObj.put("location_name",
                    packageDetails.getMerchant().get(0).getAddress());
            cartItemObj.put("merchant_name",
                    packageDetails.getMerchant().get(0).getName());
            cartItemObj.put("happ_sku_code",
                    packageDetails.getPackageDetails().get(0).getHapp_sku_code());
            cartItemObj.put("item_price",
                    packageDetails.getPackageDetails().get(0).getSelling_price());
            // Quantity is implicitly one, so the total price equals the selling price.
            cartItemObj.put("item_total_price",
                    packageDetails.getPackageDetails().get(0).getSelling_price());

            cartItemArray.put(cartItemObj);

            addToCart.put("cartItem", cartItemArray);

            final JSONObject jsonObject = new JSONObject();

            // The server expects the cart body wrapped under the addtocart key.
            jsonObject.put("addtocart", addToCart);

            if (Utility.isNetworkAvailable(PackageDetailsActivity.this)) {
                addItemsToCartReq(jsonObject, isBuynow);
            } else {
                Toast.makeText(PackageDetailsActivity.this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
            }
        } catch (final JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the cart body behind the blocking dialog; success updates and blinks the badge, then
     * opens the cart for buy now or shows a toast otherwise. On failure the dialog is hidden with
     * no message.
     */
    private void addItemsToCartReq(JSONObject params, final boolean isBuyNow) {

        Log.d("params add cart :", params.toString());

        showProgressDialog();
        final JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Const.ADD_TO_CART, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();

                        try {

                            Log.i("", " Response :: " + response);

                            final Gson gson = new Gson();
                            // org.json getJSONArray throws JSONException when addedItems is
                            // missing, which the catch below swallows, so neither the badge
                            // update, the cart screen nor the toast follows.
                            if (response.getJSONArray("addedItems") != null) {
                                // The badge shows the length of the addedItems array in the reply.
                                int count = response.getJSONArray("addedItems").length();
                                tvCartCount.setText(String.valueOf(count));

                                // do animation
                                Animation anim = new AlphaAnimation(0.0f, 1.0f);
                                anim.setDuration(80); //You can manage the time of the blink with this parameter
                                anim.setStartOffset(30);
                                anim.setRepeatMode(Animation.REVERSE);
                                anim.setRepeatCount(3);
                                tvCartCount.startAnimation(anim);

                            }

                            // Buy now goes straight to the cart screen, while add to cart stays
                            // here with a confirmation toast.
                            if (isBuyNow) {
                                Intent i1 = new Intent(PackageDetailsActivity.this, DrugsDiagnosticsOrderActivity.class);
                                startActivity(i1);
                            } else {
                                Toast.makeText(PackageDetailsActivity.this, "Added to cart", Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("", "Error: " + error.getMessage());
                // Only the dialog is hidden; the user sees no message, and the cart badge keeps
                // its previous text.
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
     * Non-cancelable, so the user cannot dismiss it before the response or error handler hides it.
     */
    private void showProgressDialog() {
        mProgressDialog = new ProgressDialog(PackageDetailsActivity.this);
        mProgressDialog.setMessage(getResources().getString(
                R.string.loading_txt));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Checks isShowing so a dialog already dismissed is not dismissed again.
     */
    private void hideProgressDialog() {
        if (mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }


}
