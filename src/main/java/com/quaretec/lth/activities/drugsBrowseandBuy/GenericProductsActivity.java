/*
 * Shows the substitute (generic) drugs for one drug, taken by slug and name from the launching
 * intent, and keeps a cart-count badge in a custom action bar. onCreate builds the header and asks
 * for the first page of substitutes with offset 0. Each "show more" tap asks for the next page,
 * using the number of items already loaded as the offset. Each substitutes response appends to the
 * shared genericlist and rebinds the RecyclerView. Every onResume re-posts the cart request and
 * recounts the badge from the diagnostics and drug entries in the reply.
 */
package com.quaretec.lth.activities.drugsBrowseandBuy;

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
import com.quaretec.lth.adapters.drugsBrowseandBuy.GenericProductsadapter;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.models.drugsBrowseandBuy.DrugsCart;
import com.quaretec.lth.models.drugsBrowseandBuy.GenericdrugsItems;
import com.quaretec.lth.models.drugsBrowseandBuy.GenericdrugsObject;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenericProductsActivity  extends AppCompatActivity {
    private RecyclerView GenericRecyclerView = null;
    private TextView mdrugName_txt;
    private TextView tv_show_more;
    private TextView tvTitle = null, tvCartCount = null;
    private RelativeLayout cartLayout = null;
    private ImageView ivBack = null,ivHome = null, ivSearch = null;
    private Tracker mTracker =null;
    private String S_TAG = GenericProductsActivity.class.getSimpleName();
    private ProgressDialog mProgressDialog = null;
    private JsonObjectRequest mSubstitutesReq = null;
    private GenericdrugsObject genericdrugsObject=null;
    private GenericProductsadapter genericProductsadapter = null;
    private List<GenericdrugsItems> genericlist;
    private String mSlug="";
    private String mdrugName ="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_products);
        // Elevation 0 removes the action bar shadow so the custom header sits flush with the
        // content below.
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
        // Custom view display is needed for the inflated header set below to replace the default
        // title area.
        ab.setDisplayShowCustomEnabled(true);
        LayoutInflater inflator = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.diagnostics_menu_cart, null);
        tvTitle = (TextView) v.findViewById(R.id.title);
        tvCartCount = (TextView) v.findViewById(R.id.cart_count);
        cartLayout = (RelativeLayout) v.findViewById(R.id.cart_layout);
        ivBack = (ImageView) v.findViewById(R.id.iv_back);
        ivHome = (ImageView)v.findViewById(R.id.iv_home);
        ivSearch = (ImageView)v.findViewById(R.id.iv_search);
        // This screen offers no search, so the header's search icon is hidden.
        ivSearch.setVisibility(View.GONE);
        tvTitle.setText(getResources().getString(R.string.substitutes_txt));
        // The badge stays blank until the cart response in onResume sets a number.
        tvCartCount.setText("");
        ab.setCustomView(v);
        // The custom view's parent is the Toolbar; zeroing its padding and content insets lets the
        // header span the full width without the default start gap.
        Toolbar parent = (Toolbar) v.getParent();
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);
        // The first page uses offset 0, and its response appends to genericlist. The list is
        // created on the next line, inside this same onCreate call, which finishes before the
        // response listener runs.
        getSubstitutesList(0);
        genericlist =new ArrayList<>();
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GenericProductsActivity.this,HomeScreenActivity.class);
                // CLEAR_TOP with NEW_TASK brings back a home screen already in the stack and
                // clears the screens above it. finish() also closes this one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getResources().getString(R.string.header_txt))
                        .setAction(getResources().getString(R.string.home))
                        .setLabel(getResources().getString(R.string.home))
                        .build());

            }
        });
        cartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart screen is opened on top without finishing this activity, so onResume
                // recounts the badge when the user returns.
                startActivity(new Intent(GenericProductsActivity.this, DrugsDiagnosticsOrderActivity.class));
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getResources().getString(R.string.header_txt))
                        .setAction(getResources().getString(R.string.cart_icon_txt))
                        .setLabel(getResources().getString(R.string.cart_txt))
                        .build());

            }
        });
    }
    private void findViews() {
        GenericRecyclerView = (RecyclerView) findViewById(R.id.generic_products_recycler_view);
        tv_show_more =(TextView)findViewById(R.id.tv_show_more);
        mdrugName_txt =(TextView)findViewById(R.id.tv_drug_name);
        // DRUG_SLUG identifies the drug to the substitutes service. DRUG_NAME is only shown as the
        // heading.
        if(getIntent()!=null){
            mSlug = getIntent().getStringExtra("DRUG_SLUG");
        }
        mdrugName = getIntent().getStringExtra("DRUG_NAME");
        mdrugName_txt.setText(mdrugName);
        tv_show_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count of items already loaded is the paging offset. For example, after two
                // pages of 10 the next request sends count 20.
                int itmcount = genericlist.size();
                getSubstitutesList(itmcount);
            }
        });


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the action bar's up item; it simply closes this screen.
        if(item.getItemId()== android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen view is sent each time the activity comes to the foreground, not only on first
        // creation.
        mTracker.setScreenName(S_TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // The cart is refetched on every resume so the badge reflects changes made on other
        // screens, such as the cart screen.
        getCartItems();
    }

    @Override
    protected void onDestroy() {
        // The pending substitutes request is cancelled so its listener no longer touches this
        // activity's views or dialog after destruction. A still-showing dialog is dismissed so it
        // is not left attached to a destroyed window.
        if (mSubstitutesReq != null) {
            mSubstitutesReq.cancel();
        }
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }
    private void getSubstitutesList(int count) {

        // Builds the body {"Genericshowmore":[{"slug":mSlug,"count":count}]}, where count is the
        // offset of the first item to return.
        JSONObject keyobj = new JSONObject();
        JSONObject genericitems = new JSONObject();
        try {
            genericitems.put("slug", mSlug);
            genericitems.put("count", count);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(genericitems);

            keyobj.put("Genericshowmore", jsonArray);
            Log.d("Genericshowmore", "" + jsonArray);

            if (Utility.isNetworkAvailable(GenericProductsActivity.this)) {
                getSubstitutesListtReq(keyobj);
            } else {
                Toast.makeText(GenericProductsActivity.this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getSubstitutesListtReq(JSONObject params) {
        Log.d("params testsdiagnostic", params.toString());
        // A new blocking, non-cancelable dialog covers the screen until the response or error
        // arrives.
        showProgressDialog();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Const.DRUGS_GENERIC_PRODUCTS, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                try {
                    Log.i("", " Response :: " + response);
                    Gson gson = new Gson();
                    genericdrugsObject = gson.fromJson(response.toString(), GenericdrugsObject.class);

                    // Only a "success" status (any letter case) adds items. The new page is
                    // appended to the accumulated list, and a fresh adapter over the whole list is
                    // set. The adapter also receives the cart badge view.
                    if (genericdrugsObject.getStatus().equalsIgnoreCase("success")) {
                        genericlist.addAll(genericdrugsObject.getGenericdrugs());
                        genericProductsadapter = new GenericProductsadapter(GenericProductsActivity.this, genericlist,tvCartCount);
                        GenericRecyclerView.setAdapter(genericProductsadapter);
                        GenericRecyclerView.setLayoutManager(new LinearLayoutManager(GenericProductsActivity.this));
                        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
                        itemAnimator.setAddDuration(1000);
                        itemAnimator.setRemoveDuration(1000);
                        GenericRecyclerView.setItemAnimator(itemAnimator);
                        }
                    // This check runs whatever the status. A remaining count of "0" hides "show
                    // more", and any other value shows it. If the reply lacks these fields, the
                    // exception is caught below and the control keeps its previous visibility.
                    if (genericdrugsObject.getRemainingCount().equals("0")){
                        tv_show_more.setVisibility(View.GONE);
                    }
                    else {
                        tv_show_more.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(S_TAG, "Error: " + error.getMessage());
                // On a network or server error only the dialog is closed; the list and "show more"
                // are left unchanged.
                hideProgressDialog();

            }
        }) {

            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }

        };

        // Adding request to request queue
        mSubstitutesReq = jsonObjReq;
        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);
    }

    private void showProgressDialog() {
        // Each call creates a new dialog and overwrites the field, so it always holds the most
        // recently shown one.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.loading_txt));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    private void hideProgressDialog() {
        // Relies on showProgressDialog having run first; both substitutes listeners call this
        // after it.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
    private void getCartItems() {

        JSONObject jsonObject = new JSONObject();

        try {

            JSONObject userObj = new JSONObject();
            // The stored user id is an int sent as a string, so a missing id becomes "-1". A
            // missing city is sent as "".
            userObj.put("user_id", String.valueOf(AppPreferences.getInstance(GenericProductsActivity.this).getInt("user_id", -1)));
            userObj.put("city", AppPreferences.getInstance(GenericProductsActivity.this).getString("user_city", ""));
            jsonObject.put("checkout", userObj);

            Log.d("checkout", ""+jsonObject);

            if (Utility.isNetworkAvailable(GenericProductsActivity.this)) {
                getCartReq(jsonObject);
            } else {
                Toast.makeText(GenericProductsActivity.this, getString(R.string.no_network),Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void getCartReq(JSONObject params){

        Log.d("params add cart :", params.toString());
        // Cart response handling: the badge is first set to "0" and shown, then replaced by the
        // computed total. A parse failure or a request error also leaves "0".
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Const.DRUGS_GET_CART_ITEMS, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.i("", " Response :: " + response);
                    tvCartCount.setText("0");
                    tvCartCount.setVisibility(View.VISIBLE);
                    Gson gson = new Gson();
                    DrugsCart drugsCart = gson.fromJson(response.toString(), DrugsCart.class);
                    int totCart = 0;
                    // The total adds diagnostic tests and packages, when the diagnostics section
                    // is present, to drug entries, when the drugs section is present. For example,
                    // 2 tests, 1 package and 3 drugs give 6. A missing section contributes 0.
                    if (drugsCart.getCartData().getDiagnostics()!=null){
                        int tests=drugsCart.getCartData().getDiagnostics().getTests().size();
                        Log.d("testscount", String.valueOf(tests));
                        int packages =  drugsCart.getCartData().getDiagnostics().getPackages().size();
                        Log.d("packagescount", String.valueOf(packages));
                        totCart = tests+packages;
                    }
                    else {totCart = totCart+0;}
                    if (drugsCart.getCartData().getDrugs()!=null){
                        int drugs = drugsCart.getCartData().getDrugs().getDrugsdata().size();
                        totCart = totCart+drugs;
                    }
                    else {totCart = totCart+0;}
                    Log.d("totCart", String.valueOf(totCart));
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
}
