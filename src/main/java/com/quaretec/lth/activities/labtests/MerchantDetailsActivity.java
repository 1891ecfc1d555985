/*
 * Shows one merchant's details screen: it reads a merchant id from the launching intent, posts it
 * to the merchant-details endpoint with Volley, and fills the logo, name, address and
 * accreditation views from the first merchant entry before attaching a two-tab pager for tests and
 * packages. A custom action-bar view supplies back, home, search and cart buttons, and the home,
 * search and cart buttons each also send an analytics event. On every resume the cart is fetched
 * again, and the summed count of diagnostics tests, packages and drugs is written into the cart
 * badge. The parsed merchant response and the badge view are both exposed through public static
 * fields, and the badge field is handed between instances on resume and cleared on destroy.
 */
package com.quaretec.lth.activities.labtests;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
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
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.Commonactivities.HomeScreenActivity;
import com.quaretec.lth.activities.drugsBrowseandBuy.DrugsDiagnosticsOrderActivity;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.app.RobotoTextViewRegular;
import com.quaretec.lth.fragments.labtests.MerchantPackagesFragment;
import com.quaretec.lth.fragments.labtests.MerchantTestsFragment;
import com.quaretec.lth.models.drugsBrowseandBuy.DrugsCart;
import com.quaretec.lth.models.labtests.MerchantDetailsResponse;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * class for handling merchant details
 */
public class MerchantDetailsActivity extends AppCompatActivity {
    private static final String TAG = "Merchant Details Page";
    /**
     * Filled from the "merchantId" intent extra, and 0 when the extra is absent, so a launch
     * without it still sends a request with id 0.
     */
    private int merchantId;
    private NetworkImageView ivMerchant = null;
    private RobotoTextViewRegular tvMerchentName = null, tvMerchentAddress = null, tvAccredation = null;
    private TabLayout tabLayout = null;
    private ViewPager viewPager = null;
    private TextView tvTitle = null;
    /**
     * Shared by every instance; onResume points it at this instance's badge, and onDestroy clears
     * it only if it still points there.
     */
    public static TextView tvCartCount = null;
    /**
     * Instance-owned reference to the same badge view, which the cart callbacks write to, so a
     * late response updates this activity's badge even after another instance has repointed the
     * static field.
     */
    private TextView mCartCountView = null;
    private RelativeLayout cartLayout = null;
    private ImageView ivBack = null;
    private ImageView ivHome = null;
    private ImageView ivSearch = null;
    private ProgressDialog mProgressDialog = null;
    /**
     * Stays null until the first merchant response parses, and each later successful response
     * replaces it.
     */
    public static MerchantDetailsResponse merchantDetailsResponse = null;
    private ImageLoader mImageLoader = null;
    private Tracker mTracker=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_details);
        findViews();
        Intent in = getIntent();
        merchantId = in.getIntExtra("merchantId", 0);
        mImageLoader = AppController.getInstance().getImageLoader();

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(false);
            ab.setHomeButtonEnabled(false);
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
        }


        //  Get a Tracker
        AppController application = (AppController)getApplication();
        mTracker = application.getDefaultTracker();

        ab.setDisplayShowCustomEnabled(true);
        LayoutInflater inflator = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; it is attached only by setCustomView below, which is why
        // getParent is called after that step and not before.
        View v = inflator.inflate(R.layout.diagnostics_menu_cart, null);

        tvTitle = (TextView) v.findViewById(R.id.title);
        tvCartCount = (TextView)v.findViewById(R.id.cart_count);
        mCartCountView = tvCartCount;
        cartLayout = (RelativeLayout)v.findViewById(R.id.cart_layout);
        ivBack = (ImageView)v.findViewById(R.id.iv_back);
        ivHome = (ImageView)v.findViewById(R.id.iv_home);
        ivSearch = (ImageView)v.findViewById(R.id.iv_search);

        tvTitle.setText(getResources().getString(R.string.merchant_details_txt));
        // Left blank here; the badge gets a number only when the cart request started in onResume
        // answers.
        tvCartCount.setText("");
        ab.setCustomView(v);
        // Casts the custom view's parent to a Toolbar and zeroes its padding and content insets so
        // the custom bar can span the full width without the default start inset.
        Toolbar parent =(Toolbar) v.getParent();
        parent.setPadding(0,0,0,0);
        parent.setContentInsetsAbsolute(0,0);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(MerchantDetailsActivity.this, HomeScreenActivity.class);
                // NEW_TASK with CLEAR_TASK removes the current task's activities so the home
                // screen becomes the root and back cannot return here.
                in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(in);
                finish();
                // The event is sent after finish(), which only schedules destruction, so the
                // tracker and resources are still usable at this point.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getResources().getString(R.string.header_txt))
                        .setAction(getResources().getString(R.string.home))
                        .setLabel(getResources().getString(R.string.home)).build());

            }
        });

        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Search opens on top of this screen without finishing it, so back returns to the
                // merchant details.
                startActivity(new Intent(MerchantDetailsActivity.this, DiagnosticsSearchActivity.class));

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getResources().getString(R.string.header_txt))
                        .setAction(getResources().getString(R.string.search_txt))
                        .setLabel(getResources().getString(R.string.search_txt)).build());

            }
        });

        cartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MerchantDetailsActivity.this, DrugsDiagnosticsOrderActivity.class);
                startActivity(intent);
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getResources().getString(R.string.header_txt))
                        .setAction(getResources().getString(R.string.cart_icon_txt))
                        .setLabel(getResources().getString(R.string.cart_txt)).build());

            }
        });

        // Merchant details are requested once per creation, while the cart count is refreshed in
        // onResume, which runs after onCreate and again after returning from the cart or search
        // screens.
        getMerchantDetails();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-claims the shared badge field for this instance each time it comes to the foreground.
        tvCartCount = mCartCountView;
        getCartItems();
    }

    @Override
    protected void onDestroy() {
        // The identity check keeps this instance from clearing a field that a later-resumed
        // instance has already pointed at its own badge.
        if (tvCartCount == mCartCountView) {
            tvCartCount = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Finishes on the up or home item and still passes the item to the superclass, whose
        // return value is returned.
        if(item.getItemId()==android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * function to find views
     */
    private void findViews(){
        ivMerchant = (NetworkImageView)findViewById(R.id.iv_merchant);
        tvMerchentName = (RobotoTextViewRegular)findViewById(R.id.tv_merchent_name);
        tvMerchentAddress = (RobotoTextViewRegular)findViewById(R.id.tv_merchent_address);
        tvAccredation = (RobotoTextViewRegular)findViewById(R.id.tv_accredation);
        tabLayout = (TabLayout)findViewById(R.id.tab_layout);
        viewPager = (ViewPager)findViewById(R.id.view_pager);
    }

    /**
     * function to get merchant details
     */
    private void getMerchantDetails(){
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jObj = new JSONObject();
            // Builds the body {"MerchantDetails":{"merchant-id":id}}; for example, id 12 gives
            // {"MerchantDetails":{"merchant-id":12}}.
            jObj.put("merchant-id", merchantId);

            jsonObject.put("MerchantDetails", jObj);

            // When offline, no request is sent and no progress dialog is shown, so the views keep
            // their layout defaults and no tabs are created.
            if (Utility.isNetworkAvailable(MerchantDetailsActivity.this)) {
                getMerchantDetailsReq(jsonObject);
            } else {
                Toast.makeText(MerchantDetailsActivity.this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * function to get Merchant Details
     */

    private void getMerchantDetailsReq(JSONObject params) {
        Log.d("params add cart :", params.toString());
        // The dialog is shown before the request is queued; the success callback and the error
        // callback both hide it.
        showProgressDialog();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Const.GET_MERCHANT_DETAILS,
                params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                try {
                    Log.i("", " Response :: "+response);
                    Gson gson = new Gson();
                    // Only the first entry of the merchant data list fills the views; an empty or
                    // missing list throws here, and the catch below leaves the views and the pager
                    // unset.
                    merchantDetailsResponse = gson.fromJson(response.toString(), MerchantDetailsResponse.class);
                    ivMerchant.setImageUrl(merchantDetailsResponse.getMerchantDetails().getMerchantData().get(0).getLogo(), mImageLoader);
                    tvMerchentName.setText(merchantDetailsResponse.getMerchantDetails().getMerchantData().get(0).getName());
                    tvMerchentAddress.setText(merchantDetailsResponse.getMerchantDetails().getMerchantData().get(0).getAddress());
                    // Renders the label and the accreditation value as HTML in two colours; the
                    // value is concatenated straight into the markup.
                    tvAccredation.setText(Html.fromHtml("<font color=\"#363F42\">Accredation: </font>" +
                            "<font color=\"#879BAA\">"+merchantDetailsResponse.getMerchantDetails().getMerchantData().get(0).getAccreditations()+"</font>"));

                    // The pager and tabs are built only after a successful parse, so the tabs
                    // appear only once merchant data has arrived.
                    FragmentManager manager = getSupportFragmentManager();
                    PagerAdapter pagerAdapter = new PagerAdapter(manager);
                    viewPager.setAdapter(pagerAdapter);
                    tabLayout.setupWithViewPager(viewPager);
                    viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                    tabLayout.setTabsFromPagerAdapter(pagerAdapter);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("", "Error: " + error.getMessage());
                hideProgressDialog();
            }
        }) {

            @Override
            public Priority getPriority() {
                // HIGH priority makes Volley dispatch this request ahead of queued requests with
                // lower priority.
                return Priority.HIGH;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, "");
    }

    private void getCartItems() {

        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject userObj = new JSONObject();
            // The user id is sent as a string, so a missing stored id goes out as "-1", and a
            // missing city goes out as an empty string.
            userObj.put("user_id", String.valueOf(AppPreferences.getInstance(this).getInt("user_id",-1)));
            userObj.put("city", AppPreferences.getInstance(this).getString("user_city",""));

            // Body shape is {"checkout":{"user_id":"42","city":"..."}} for a stored user id of 42.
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
     * function to get Cart Response
     */

    private void getCartReq(JSONObject params) {
        Log.d("params add cart :", params.toString());

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Const.DRUGS_GET_CART_ITEMS,
                params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                        Log.i("cartResponse", ""+response);
                    // The badge is set to "0" and shown before parsing, so any exception during
                    // parsing leaves a visible zero rather than a blank.
                    mCartCountView.setText("0");
                    mCartCountView.setVisibility(View.VISIBLE);
                    Gson gson = new Gson();
                    DrugsCart drugsCart = gson.fromJson(response.toString(), DrugsCart.class);

                    int totCart = 0;

                    // Tests and packages are both counted when the diagnostics section exists, and
                    // it adds nothing when it is null; for example, 2 tests, 1 package and 3 drugs
                    // give a total of 6.
                    if(drugsCart.getCartData().getDiagnostics() != null) {
                        int testscount = drugsCart.getCartData().getDiagnostics().getTests().size();
                        Log.d("testscount", String.valueOf(testscount));

                        int packagescount = drugsCart.getCartData().getDiagnostics().getPackages().size();
                        Log.d("packagescount", String.valueOf(packagescount));

                        totCart = totCart + testscount + packagescount;
                    }else{
                        totCart = totCart + 0;
                    }

                    // A null drugs section adds nothing; a non-null section whose drugs list is
                    // null throws and falls through to the "0" fallback.
                    if(drugsCart.getCartData().getDrugs() != null){
                        int drugsCount = drugsCart.getCartData().getDrugs().getDrugsdata().size();
                        totCart = totCart + drugsCount;

                    }else{
                        totCart = totCart + 0;
                    }

                    Log.d("totCart", String.valueOf(totCart));
                    mCartCountView.setText(String.valueOf(totCart));
                    mCartCountView.setVisibility(View.VISIBLE);

                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed parse, such as a null cart data object, resets the badge to "0".
                    mCartCountView.setText("0");
                    mCartCountView.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("", "Error: " + error.getMessage());
                // Network or server errors also show "0", so the badge is always visible after the
                // request finishes, whatever the outcome.
                mCartCountView.setText("0");
                mCartCountView.setVisibility(View.VISIBLE);
            }
        }) {

            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }
        };
        // Queued with an empty tag, the same tag the merchant-details request uses.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "");
    }

    /**
     * function to show progress dialog
     */
    private void showProgressDialog() {
        // A new dialog is created on each call, and hideProgressDialog dismisses only the one most
        // recently stored here.
        mProgressDialog = new ProgressDialog(MerchantDetailsActivity.this);
        mProgressDialog.setMessage(getResources().getString(R.string.loading_txt));
        // The dialog cannot be dismissed by the user. It is dismissed from both the success and the
        // error callback.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * function to hide progress dialog
     */
    private void hideProgressDialog() {
        // Dismissing is skipped when the dialog is not showing.
        if (mProgressDialog.isShowing()) {
            // Assumes showProgressDialog has run first, as it does for the only caller, the
            // merchant-details callbacks.
            mProgressDialog.dismiss();
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Supplies two fixed pages; FragmentStatePagerAdapter can drop a page's fragment when it
     * leaves view and later asks getItem for a fresh one.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // Positions other than 0 and 1 return null; the count of 2 keeps the pager from asking
            // for them.
            Fragment frag = null;

            switch (position) {
                case 0:
                    frag = new MerchantTestsFragment();

                    break;
                case 1:
                    frag = new MerchantPackagesFragment();

                    break;

                default:

                    break;
            }
            return frag;

        }

        @Override
        public int getCount() {
            // Must match the cases handled in getItem and getPageTitle, or the pager would receive
            // a null fragment.
            return 2;
        }

        /**
         * get the title of the fragment at the given position
         * @param position - position of the fragment
         * @return The fragment title.
         */
        public CharSequence getPageTitle(int position) {
            // Positions outside 0 and 1 get a single-space title; setupWithViewPager reads these
            // titles to label the tabs.
            String title = " ";

            switch (position) {
                case 0:

                    title = "Tests";

                    break;

                case 1:

                    title = "Packages";

                    break;

                default:
                    break;
            }
            return title;
        }

    }

}
