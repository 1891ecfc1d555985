/*
 * Implements a medicine search screen: text typed in the search box is sent to the server after a
 * pause in typing, and the matching drugs are shown in a list. The screen also shows a cart badge
 * in a custom action bar and lists the user's orders. Every request goes through AppController's
 * shared Volley queue, and each JSON reply is parsed with Gson into the model classes. The
 * listeners share three things: the debounce timer, the single tracked progress dialog, and
 * tvCartCount, which both the cart request and the search adapter receive. Views must be bound
 * before any request runs.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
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
import com.quaretec.lth.adapters.drugsBrowseandBuy.DrugsBrowseandBuyAdapter;
import com.quaretec.lth.adapters.labtests.MyOrdersAdapter;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.models.drugsBrowseandBuy.DrugsCart;
import com.quaretec.lth.models.drugsBrowseandBuy.DrugsItemsObj;
import com.quaretec.lth.models.labtests.OrderDetails;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.Utility;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DrgusBrowseandBuySearchActivity extends AppCompatActivity
{
    private static int FILTER_ACTIVITY =100;
    /**
     * The pause in milliseconds after the last keystroke before a search is sent.
     */
    private final long DELAY = 1000;
    private ImageView back=null;
    private EditText etSearchTestPackage = null;

    private RecyclerView testsPackagesRecyclerView = null;
    private RecyclerView searchRecyclerView = null;
    private RecyclerView myOrdersRecyclerView = null;
    private TextView tvMyOrders = null;

    /**
     * Holds the pending debounced search. Keystrokes cancel it, and afterTextChanged replaces it
     * with a fresh Timer.
     */
    private Timer timer = new Timer();
    private String S_TAG= "DrugsSearchActivity";
    /**
     * Shared by the search callbacks and onDestroy. It stays null until a search first runs with
     * the progress flag set.
     */
    private ProgressDialog mProgressDialog=null;
    /**
     * The last parsed search reply. Each successful search replaces it.
     */
    private DrugsItemsObj drugsItemsObj= null;
    /**
     * Rebuilt for each non-empty result set instead of being updated in place.
     */
    private DrugsBrowseandBuyAdapter drugsBrowseandBuyAdapter= null;

    private TextView tvTitle = null;
    /**
     * The cart badge in the custom bar. getCartReq writes it, and it is also handed to every
     * search adapter.
     */
    private TextView tvCartCount = null;
    private RelativeLayout cartLayout = null;
    private ImageView ivBack = null;
    private ImageView ivHome = null;
    private ImageView ivSearch = null;
    private Tracker mTracker =null;

    /**
     * The screen name sent to analytics on each resume. It is separate from S_TAG, which tags the
     * log lines and queued requests.
     */
    private static final String TAG = "Medicines Search Results Page";

    /**
     * Order matters here: findViews must run before the first search reads etSearchTestPackage,
     * and the bar views must be bound before listeners are set on them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drgus_browseand_buy_search);
        // Removes the action bar's shadow.
        getSupportActionBar().setElevation(0);

        findViews();
        AppController application = (AppController) getApplication();
        mTracker = application.getDefaultTracker();

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(false);
            ab.setHomeButtonEnabled(false);
            ab.setDisplayShowCustomEnabled(true);
            ab.setDisplayShowTitleEnabled(false); // remove the title
        }

        ab.setDisplayShowCustomEnabled(true);
// customize action bar view
        LayoutInflater mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root, so the view has no parent until setCustomView attaches it to
        // the bar.
        View v = mInflater.inflate(R.layout.diagnostics_menu_cart, null);
        tvTitle = (TextView) v.findViewById(R.id.title);
        tvCartCount = (TextView) v.findViewById(R.id.cart_count);
        cartLayout = (RelativeLayout) v.findViewById(R.id.cart_layout);
        ivBack= (ImageView) v.findViewById(R.id.iv_back);
        ivHome= (ImageView) v.findViewById(R.id.iv_home);
        ivSearch= (ImageView) v.findViewById(R.id.iv_search);
        ivSearch.setVisibility(View.GONE);
        tvTitle.setText(getResources().getString(R.string.search_txt));
        // The badge starts blank until getCartReq, called from onResume, fills it.
        tvCartCount.setText("");
        ab.setCustomView(v);
        // getParent returns the bar's Toolbar only after setCustomView has attached v, so this
        // must come after that call.
        Toolbar parent =(Toolbar) v.getParent();//first get parent toolbar of current action bar
        parent.setPadding(0,0,0,0);//set padding of the toolbar
        // Clearing the content insets lets the custom view span the whole bar instead of leaving
        // the default start gap.
        parent.setContentInsetsAbsolute(0,0);

        // Runs a first search with the box's current text, so a list can appear before any typing.
        // For example, "para" would post {"key":"para"}.
        getDrugsList(etSearchTestPackage.getText().toString(),true);
        // The user's orders are listed under the results; each opens its details.
        getMyOrders();
        // back navigation button
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // on home screen navigation button
        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent goHome = new Intent(DrgusBrowseandBuySearchActivity.this, HomeScreenActivity.class);
                // NEW_TASK together with CLEAR_TASK empties the current task, so the home screen
                // becomes its only activity and Back cannot return here.
                goHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(goHome);
                finish();
                // finish() only schedules teardown, so this tracker event is still sent.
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
                // This screen stays on the back stack, and onResume refetches the badge count when
                // the user returns from the cart.
                Intent intent= new Intent(DrgusBrowseandBuySearchActivity.this,DrugsDiagnosticsOrderActivity.class);
                startActivity(intent);

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(getResources().getString(R.string.header_txt))
                        .setAction(getResources().getString(R.string.cart_icon_txt))
                        .setLabel(getResources().getString(R.string.cart_txt))
                        .build());
            }
        });



        // Debounce: onTextChanged cancels the pending search and afterTextChanged schedules a new
        // one DELAY ms later. Example: typing "par" with 200 ms between keys cancels the first two
        // timers, so one request for "par" goes out 1000 ms after the last key.
        etSearchTestPackage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                // Runs before every edit, so the title and list visibility are set again on each
                // keystroke.
                tvTitle.setText("Search");
                searchRecyclerView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (timer != null){
                    timer.cancel();
                }

            }

            @Override
            public void afterTextChanged(final Editable s) {

                // search only after typing pauses for DELAY ms
                timer = new java.util.Timer();
                timer.schedule(
                        new java.util.TimerTask() {
                            @Override
                            public void run() {

                                // Timer tasks run on a background thread, but the views and the
                                // request setup must run on the UI thread.
                                DrgusBrowseandBuySearchActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Reads the box when the timer fires rather than using the
                                        // captured Editable, so the request always carries the
                                        // latest text.
                                        getDrugsList(etSearchTestPackage.getText().toString(),true);
                                    }
                                });

                            }
                        },
                        DELAY
                );
            }
        });
    }

    /**
     * Binds only the views in the activity layout. The action bar views are bound in onCreate from
     * the inflated bar layout.
     */
    private void findViews() {
        etSearchTestPackage = (EditText) findViewById(R.id.et_search_drugs);
        searchRecyclerView= (RecyclerView) findViewById(R.id.search_recycler_view);
        myOrdersRecyclerView = (RecyclerView) findViewById(R.id.my_orders_recycler_view);
        tvMyOrders = (TextView) findViewById(R.id.tv_my_orders);

    }
    /**
     * On the home/up item this finishes the activity, then still passes the item to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after onCreate and on every return to this screen, so the screen view and the cart
     * badge are refreshed each time, for example after leaving the cart.
     */
    @Override
    protected void onResume() {
        super.onResume();

        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        getCartItems();
    }
    /**
     * Wraps the text as {"key": text}. With no network it shows a toast and sends nothing. A
     * JSONException from put is only logged.
     */
    private void getDrugsList(String keyStoke,boolean isProgressShow) {
        JSONObject keyobj = new JSONObject();
        try {

            keyobj.put("key", keyStoke);
            if ((Utility.isNetworkAvailable(this))) {

                getDrugsListReq(keyobj,isProgressShow);

            } else {
                Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts to Const.DRUGS_SEARCHLIST. The progress flag is captured as final so the callbacks
     * hide the dialog only when this call showed it.
     */
    private void getDrugsListReq(JSONObject params,final boolean isProgressShow) {
        Log.d(S_TAG, "params testsdiagnostic" + params.toString());
        if (isProgressShow)
            showProgressDialog();


        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Const.DRUGS_SEARCHLIST, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Hidden before parsing, so a parse failure below cannot leave the
                        // non-cancelable dialog on screen.
                        if (isProgressShow)
                            hideProgressDialog();
                        try {


                            Log.i(S_TAG, " Response :: " + response);
                            Gson gson = new Gson();
                            drugsItemsObj = gson.fromJson(response.toString(), DrugsItemsObj.class);
                            // With results, a new adapter, layout manager and animator replace the
                            // old ones. With zero results the previous list stays and only a toast
                            // is shown. Any exception is only logged.
                            if (drugsItemsObj.getDrugs().size()> 0){
                                drugsBrowseandBuyAdapter = new DrugsBrowseandBuyAdapter(DrgusBrowseandBuySearchActivity.this, drugsItemsObj.getDrugs() ,tvCartCount);
                                searchRecyclerView.setAdapter(drugsBrowseandBuyAdapter);
                                searchRecyclerView.setLayoutManager(new LinearLayoutManager(DrgusBrowseandBuySearchActivity.this));
                                RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
                                // Add and remove animations each last 1000 ms.
                                itemAnimator.setAddDuration(1000);
                                itemAnimator.setRemoveDuration(1000);
                                searchRecyclerView.setItemAnimator(itemAnimator);
                            }else {
                                Toast.makeText(DrgusBrowseandBuySearchActivity.this,"No search results found",Toast.LENGTH_SHORT).show();

                            }

                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(S_TAG, "Error: " + error.getMessage());
                // On failure the dialog is still hidden. Nothing is shown to the user.
                if (isProgressShow)
                    hideProgressDialog();
            }
        }) {
            // HIGH lets Volley dispatch this ahead of normal-priority requests waiting in the
            // queue.
            @Override
            public Request.Priority getPriority() {
                return Request.Priority.HIGH;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops a pending debounced search so it does not fire while the screen is paused.
        if (timer != null){
            timer.cancel();
        }
    }
    /**
     * Non-cancelable, so only a response or an error callback can close it.
     */
    private void showProgressDialog() {
        // Each call dismisses any earlier dialog and makes a new one. Hiding affects only the most recent one.
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        mProgressDialog= new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.loading_txt));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

    }

    /**
     * Must follow a showProgressDialog call, because mProgressDialog is read here without a null
     * check.
     */
    private void hideProgressDialog() {
        if (mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    /**
     * Dismisses any open dialog before the window goes away.
     */
    @Override
    protected void onDestroy() {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();
        super.onDestroy();
    }
    /**
     * Builds {"checkout":{"user_id":"42","city":...}}. The id is sent as a string, and "-1" is
     * sent when none is stored. City is the stored value, with an empty default. With no network
     * it shows a toast instead.
     */
    private void getCartItems() {
        JSONObject jsonObject= new JSONObject();
        try {
            JSONObject userObj = new JSONObject();
            userObj.put("user_id",String.valueOf(AppPreferences.getInstance(this).getInt("user_id",-1)));
            userObj.put("city",AppPreferences.getInstance(this).getString("user_city",""));
            jsonObject.put("checkout",userObj);
            Log.d("checkout",""+jsonObject);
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
     * Counts tests, packages and drugs in the cart and writes the total to the badge.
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
                            // The badge is set to 0 first, so a reply with no cart data still
                            // shows 0.
                            tvCartCount.setText("0");
                            tvCartCount.setVisibility(View.VISIBLE);
                            Gson gson = new Gson();
                            DrugsCart drugsCart =gson.fromJson(response.toString(), DrugsCart.class);
                            // Example: 2 tests, 1 package and 3 drugs give 2 + 1 + 3 = 6. A null
                            // diagnostics or drugs section adds nothing.
                            if (drugsCart.getCartData() != null) {// for no items in cart
                                int cartCount=0;
                                if (drugsCart.getCartData().getDiagnostics() != null) {// for no tests or packages in digonostics
                                    int testsCount = drugsCart.getCartData().getDiagnostics().getTests().size();
                                    Log.d("testscount",String.valueOf(testsCount));
                                    int packagesCount = drugsCart.getCartData().getDiagnostics().getPackages().size();
                                    Log.d("packagescount",String.valueOf(packagesCount));
                                    cartCount= cartCount + testsCount + packagesCount;
                                }else {
                                    cartCount +=0;
                                }
                                if (drugsCart.getCartData().getDrugs() != null) {// for no drugs in drugs
                                    int drugsCartCount = drugsCart.getCartData().getDrugs().getDrugsdata().size();
                                    cartCount +=drugsCartCount;
                                }else {
                                    cartCount +=0;
                                }


                                Log.d("totCart",String.valueOf(cartCount));
                                tvCartCount.setText(String.valueOf(cartCount));
                                tvCartCount.setVisibility(View.VISIBLE);

                            }
                        } catch (Exception e) {
                            // Any parse failure falls back to showing 0.
                            e.printStackTrace();
                            tvCartCount.setText("0");
                            tvCartCount.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("", "Error: " + error.getMessage());
                // A failed request also shows 0 rather than keeping the previous count.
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
     * Lists the user's orders (GET_DRUGS_MY_ORDERS_VIEW with no order id), newest first, with
     * MyOrdersAdapter. Nothing is shown when there are none.
     */
    private void getMyOrders() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject userObj = new JSONObject();
            // The user id is sent here as a number, unlike getCartItems, which sends it as a
            // string.
            userObj.put("user_id", AppPreferences.getInstance(this).getInt("user_id", -1));
            jsonObject.put("orderview", userObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike the other requests, being offline shows no toast. The orders section simply stays
        // as it is.
        if (!Utility.isNetworkAvailable(this)) {
            return;
        }
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Const.GET_DRUGS_MY_ORDERS_VIEW, jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.i(S_TAG, " My orders Response :: " + response);
                            // A reply without an "orderdetails" array throws, and the catch only
                            // logs it, so the section stays as it was.
                            OrderDetails[] orders = new Gson().fromJson(response.getJSONArray("orderdetails").toString(), OrderDetails[].class);
                            // The heading and list are shown only when there is at least one
                            // order.
                            if (orders.length > 0) {
                                tvMyOrders.setVisibility(View.VISIBLE);
                                myOrdersRecyclerView.setLayoutManager(new LinearLayoutManager(DrgusBrowseandBuySearchActivity.this));
                                myOrdersRecyclerView.setAdapter(new MyOrdersAdapter(DrgusBrowseandBuySearchActivity.this, Arrays.asList(orders)));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(S_TAG, "Error: " + error.getMessage());
            }
        }) {
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }
        };

        // Tagged S_TAG, the same tag as the search requests.
        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);
    }
}
