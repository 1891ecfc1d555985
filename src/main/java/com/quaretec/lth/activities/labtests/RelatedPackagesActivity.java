/*
 * Shows one merchant's header and its suggested test packages, both parsed from the JSON in the
 * intent extra "RelatedPackages", under a custom action bar with back, home, search and cart
 * buttons. onCreate binds the merchant views through findViews and starts the cart-count fetch
 * with getCartItems. It then builds the header, reads the analytics tracker, parses the extra and
 * fills the merchant views and the list. getCartItems builds the request body and hands it to
 * getCartReq, which posts it through Volley and later writes the total item count into the
 * header's badge view. That badge view is also given to the list adapter.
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
import android.text.Html;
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
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.Commonactivities.HomeScreenActivity;
import com.quaretec.lth.activities.drugsBrowseandBuy.DrugsDiagnosticsOrderActivity;
import com.quaretec.lth.adapters.labtests.RelatedPackagesAdapter;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.app.RobotoTextViewRegular;
import com.quaretec.lth.models.drugsBrowseandBuy.DrugsCart;
import com.quaretec.lth.models.labtests.TestPackageSearchResultList;
import com.quaretec.lth.models.labtests.TestPackagetSugPackages;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.Utility;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RelatedPackagesActivity extends AppCompatActivity {
    /**
     * Suggested packages taken from the parsed extra; the adapter below gets its list straight
     * from testPackageSearchResultList, not from this field.
     */
    List<TestPackagetSugPackages> tSugPackages = null;
    private NetworkImageView ivMerchant = null;
    private RobotoTextViewRegular tvMerchentName = null;
    private RobotoTextViewRegular tvMerchentAddress = null;
    private RobotoTextViewRegular tvAccredation = null;
    private RecyclerView relatedPackagesRecyclerView = null;
    /**
     * Parsed in onCreate and read again by the merchant click listener set up in findViews.
     */
    private TestPackageSearchResultList testPackageSearchResultList = null;
    private ImageLoader mImageLoader = null;
    private RelatedPackagesAdapter relatedPackagesAdapter = null;
    private TextView tvTitle = null;
    private TextView tvCartCount = null;
    private ImageView ivBack = null;
    private ImageView ivHome = null;
    private ImageView ivSearch = null;
    private RelativeLayout cartLayout = null;
    private LinearLayout merchantLayout = null;
    private ProgressDialog mProgressDialog = null;
    private Tracker mTracker = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_related_packages);
        // Zero elevation removes the shadow drawn under the action bar.
        getSupportActionBar().setElevation(0);
        findViews();

        // The request starts before tvCartCount is assigned further down; Volley delivers
        // responses on the main thread, so its callback runs only after onCreate returns and the
        // badge view exists by then.
        getCartItems();

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(false);
            ab.setHomeButtonEnabled(false);
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }
        ab.setDisplayShowCustomEnabled(true);
     /*
     Inflate the LAYOUT with TextView as the Header
     */
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because setCustomView below attaches it to the action bar.
        View v = inflater.inflate(R.layout.diagnostics_menu_cart, null);
        tvTitle = (TextView) v.findViewById(R.id.title);
        tvCartCount = (TextView) v.findViewById(R.id.cart_count);
        cartLayout = (RelativeLayout) v.findViewById(R.id.cart_layout);
        ivBack = (ImageView) v.findViewById(R.id.iv_back);
        ivHome = (ImageView) v.findViewById(R.id.iv_home);
        ivSearch = (ImageView) v.findViewById(R.id.iv_search);

        tvTitle.setText("Related Packages");

        // The badge stays empty until the cart response or error fills it in.
        tvCartCount.setText("");
      /*
        Assign LAYOUT as your custom view in ActionBar
       */
        ab.setCustomView(v);
          /*
        Set side margins to 0
       */
        Toolbar parent = (Toolbar) v.getParent();
        // After setCustomView the custom view's parent is the Toolbar; clearing its padding and
        // content insets lets the header use the full width.
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelatedPackagesActivity.this.finish();
            }
        });

        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RelatedPackagesActivity.this, HomeScreenActivity.class);
                // NEW_TASK together with CLEAR_TASK wipes the current task, so the home screen
                // becomes its only activity and Back will not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                RelatedPackagesActivity.this.finish();
                // mTracker is only assigned later in onCreate, but this runs on a click, after
                // onCreate has finished.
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
                startActivity(new Intent(RelatedPackagesActivity.this, DiagnosticsSearchActivity.class));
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
                startActivity(new Intent(RelatedPackagesActivity.this, DrugsDiagnosticsOrderActivity.class));
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getResources().getString(R.string.header_txt))
                        .setAction(getResources().getString(R.string.cart_icon_txt))
                        .setLabel(getResources().getString(R.string.cart_txt))
                        .build());
            }
        });


        /**image Load start*/
        mImageLoader = AppController.getInstance().getImageLoader();
        /**
         * achieve GOOGLE ANALYTICS tracker
         */
        AppController application = (AppController) getApplication();
        // The tracker is used by the header click handlers for event hits.
        mTracker = application.getDefaultTracker();

        try {
            Gson gson = new Gson();
            // Exceptions from parsing or from reading the package list are only printed, and the
            // fields keep whatever value they had reached.
            testPackageSearchResultList = gson.fromJson(getIntent().getStringExtra("RelatedPackages"), TestPackageSearchResultList.class);

            tSugPackages = testPackageSearchResultList.gettSugPackages();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        ivMerchant.setImageUrl(testPackageSearchResultList.getMerchant().getLogo(), mImageLoader);
        tvMerchentName.setText(testPackageSearchResultList.getMerchant().getName());
        tvMerchentAddress.setText(testPackageSearchResultList.getMerchant().getAddress());
        // Html.fromHtml gives the label "Accredation: " one font colour and the merchant's
        // accreditation value another.
        tvAccredation.setText(Html.fromHtml("<font color=\"#363F42\">Accredation: </font><font color=\"#879BAA\">" + testPackageSearchResultList.getMerchant().getAccrediations() + "</font>"));

        // The adapter receives the header's badge view along with the packages and the merchant.
        relatedPackagesAdapter = new RelatedPackagesAdapter(this, testPackageSearchResultList.gettSugPackages(), testPackageSearchResultList.getMerchant(), tvCartCount);
        relatedPackagesRecyclerView.setAdapter(relatedPackagesAdapter);
        relatedPackagesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        // Item add and remove animations each last 1000 ms.
        itemAnimator.setAddDuration(1000);
        itemAnimator.setRemoveDuration(1000);
        relatedPackagesRecyclerView.setItemAnimator(itemAnimator);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the action bar's Home/Up item; the activity finishes and the call
        // still falls through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void findViews() {
        ivMerchant = (NetworkImageView) findViewById(R.id.iv_merchant);
        tvMerchentName = (RobotoTextViewRegular) findViewById(R.id.tv_merchent_name);
        tvMerchentAddress = (RobotoTextViewRegular) findViewById(R.id.tv_merchent_address);
        tvAccredation = (RobotoTextViewRegular) findViewById(R.id.tv_accredation);
        relatedPackagesRecyclerView = (RecyclerView) findViewById(R.id.related_packages_recycler_view);
        merchantLayout = (LinearLayout) findViewById(R.id.layout_merchent);

        // The merchant id is read when the click happens, so it comes from the list parsed later
        // in onCreate.
        merchantLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(RelatedPackagesActivity.this, MerchantDetailsActivity.class);
                i.putExtra("merchantId", testPackageSearchResultList.getMerchant().getId());
                startActivity(i);
            }
        });
    }

    private void getCartItems() {
        JSONObject jsonObject = new JSONObject();
        try {


            JSONObject userObj = new JSONObject();
            // The stored int id is sent as a string, and it becomes "-1" when no id is stored; the
            // city defaults to an empty string. The body looks like
            // {"checkout":{"user_id":"42","city":"..."}}.
            userObj.put("user_id", String.valueOf(AppPreferences.getInstance(this).getInt("user_id", -1)));
            userObj.put("city", AppPreferences.getInstance(this).getString("user_city", ""));

            jsonObject.put("checkout", userObj);


            // Without a network no request is sent and the badge keeps the empty text set in
            // onCreate.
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
        // POSTs the checkout body to the cart-items endpoint; the response is handled below on the
        // main thread.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Const.DRUGS_GET_CART_ITEMS, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.i("", " Response :: " + response);
                               /*
    GSON CONVERTER
     */
                            Gson gson = new Gson();

                            DrugsCart drugsCart = gson.fromJson(response.toString(), DrugsCart.class);
                            int totCart = 0;
                            // The badge total adds diagnostics tests, diagnostics packages and
                            // drug entries, and a null section counts as zero. For example 2
                            // tests, 1 package and 3 drugs give 6.
                            if (drugsCart.getCartData().getDiagnostics() != null) {
                                int tests = drugsCart.getCartData().getDiagnostics().getTests().size();
                                Log.d("testscount", String.valueOf(tests));

                                int packages = drugsCart.getCartData().getDiagnostics().getPackages().size();
                                Log.d("packagescount", String.valueOf(packages));
                                totCart = tests + packages;
                            } else {
                                totCart = totCart + 0;
                            }
                            if (drugsCart.getCartData().getDrugs() != null) {

                                int drugs = drugsCart.getCartData().getDrugs().getDrugsdata().size();

                                totCart = totCart + drugs;
                            } else {
                                totCart = totCart + 0;
                            }

                            Log.d("totCart", String.valueOf(totCart));

                            tvCartCount.setText(String.valueOf(totCart));
                            tvCartCount.setVisibility(View.VISIBLE);

                        } catch (Exception e) {
                            // Any failure while reading the response, such as missing cart data,
                            // shows "0" instead.
                            e.printStackTrace();
                            tvCartCount.setText("0");
                            tvCartCount.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the badge shows "0".
                VolleyLog.d("", "Error: " + error.getMessage());
                tvCartCount.setText("0");
                tvCartCount.setVisibility(View.VISIBLE);
            }
        }) {

            @Override
            public Priority getPriority() {
                // HIGH priority lets Volley dispatch this request ahead of queued requests of
                // normal priority.
                return Priority.HIGH;
            }
        };
        //Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "");
    }


    /**
     * Creates a new non-cancelable dialog with the loading text on each call and replaces the
     * field's previous reference.
     */
    private void showProgressDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.loading_txt));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Needs showProgressDialog to have run first, since mProgressDialog starts null; hide() keeps
     * the dialog object rather than dismissing it.
     */
    private void hideProgressDialog() {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.hide();
        }
    }
}
