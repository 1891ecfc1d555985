/*
 * Shows lab test categories, parsed from the JSON in the intent extra "appointmentDetails", in a
 * three-column grid under the same custom action bar with back, home, search and cart buttons. A
 * tap on a grid cell opens the category details screen with that category's slug and sends an
 * analytics event. The tracker is read at the start of onCreate because the header clicks, the
 * grid taps and onResume all use it. Each onResume reports the screen view and refreshes the cart
 * badge through getCartItems, which builds the request body, and getCartReq, which posts it and
 * writes the total item count.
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
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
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

public class TestViewallActivity extends AppCompatActivity {
    /**
     * Sent as the analytics screen name in onResume.
     */
    private static final String TAG = "TestViewall";
    private RecyclerView mtestViewall = null;
    /**
     * The touch listener indexes its categories by adapter position, which works because the
     * adapter is built from this same list.
     */
    private CategoriesList categoriesList = null;
    private LabtestCategoriesadapter labtestCategoriesadapter = null;
    private TextView tvTitle = null;
    private TextView tvCartCount = null;
    private RelativeLayout cartLayout = null;
    private ImageView ivBack = null;
    private ImageView ivHome = null;
    private ImageView ivSearch = null;
    private Tracker mTracker = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_viewall);
         mtestViewall =(RecyclerView) findViewById(R.id.testview_list);
        /**
         * achieve GOOGLE ANALYTICS tracker
         */
        AppController application = (AppController) getApplication();
        // Read before any listener is set up; the click handlers, the grid taps and onResume all
        // send hits through it.
        mTracker = application.getDefaultTracker();
        /**
         * get  ACTION_BAR
         */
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
        // Inflated without a parent; setCustomView below attaches it to the action bar.
        View v = inflater.inflate(R.layout.diagnostics_menu_cart, null);
        tvTitle = (TextView) v.findViewById(R.id.title);
        tvCartCount = (TextView) v.findViewById(R.id.cart_count);
        cartLayout = (RelativeLayout) v.findViewById(R.id.cart_layout);
        ivBack = (ImageView) v.findViewById(R.id.iv_back);
        ivHome = (ImageView) v.findViewById(R.id.iv_home);
        ivSearch = (ImageView) v.findViewById(R.id.iv_search);

        tvTitle.setText("Tests Categories");
        // The badge text is empty until the cart request in onResume answers.
        tvCartCount.setText("");
      /*
        Assign LAYOUT as your custom view in ActionBar
       */
        ab.setCustomView(v);
          /*
        Set side margins to 0
       */
        Toolbar parent = (Toolbar) v.getParent();
        // The custom view's parent is the Toolbar once it is set; clearing padding and insets lets
        // the header span the full width.
        parent.setPadding(0, 0, 0, 0);
        parent.setContentInsetsAbsolute(0, 0);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TestViewallActivity.this.finish();
            }
        });

        ivHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TestViewallActivity.this, HomeScreenActivity.class);
                // Clears the whole task so the home screen is left alone and Back cannot return
                // here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
               TestViewallActivity.this.finish();
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Header")
                        .setAction("Home")
                        .setLabel("Home")
                        .build());
            }
        });

        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TestViewallActivity.this, DiagnosticsSearchActivity.class));

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Header")
                        .setAction("Search")
                        .setLabel("Search")
                        .build());

            }
        });

        cartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TestViewallActivity.this, DrugsDiagnosticsOrderActivity.class));
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Header")
                        .setAction("Cart Icon")
                        .setLabel("Cart")
                        .build());
            }
        });

        try {
            Gson gson = new Gson();
            // Parsing failures are only printed, and categoriesList stays as it was.
            categoriesList = gson.fromJson(getIntent().getStringExtra("appointmentDetails"), CategoriesList.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        /**
         * call Adapter
         */

        labtestCategoriesadapter = new LabtestCategoriesadapter(this, categoriesList.getCategories());
        // Three columns laid out top to bottom; for example 7 categories fill rows of 3, 3 and 1.
        GridLayoutManager gridLayoutManager1 = new GridLayoutManager (this,3,GridLayoutManager.VERTICAL, false);


        mtestViewall.setAdapter(labtestCategoriesadapter);
        // Tells the RecyclerView that its own size does not depend on the adapter's contents, so
        // item changes need no full relayout.
        mtestViewall.setHasFixedSize(true);
        mtestViewall.setLayoutManager(gridLayoutManager1);

        /**
         * achieve ITEM PICK ON TOUCH EVENT
         */
        final GestureDetector mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            // Returning true here makes the detector report true for the up event that ends a
            // single tap, so the listener below acts only on taps and not on scrolls.
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

        });

       mtestViewall.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // Returns null when the touch falls in a gap between cells, and then nothing is
                // opened.
                View child = rv.findChildViewUnder(e.getX(), e.getY());
                if (child != null && mGestureDetector.onTouchEvent(e)) {
                    // The child's adapter position doubles as the index into the categories list,
                    // e.g. the fifth cell, position 4, opens categories.get(4).
                    int pos = rv.getChildPosition(child);
                    // Only the category slug is passed on to the details screen.
                    Intent intent =new Intent(getApplicationContext(), CategoryDetailsActivity.class);
                    Categoriesitems citem=categoriesList.getCategories().get(pos);
                    intent.putExtra("slug",citem.getSlug());
                    startActivity(intent);
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("TestViewall")
                            .setAction("Test Category View All")
                            .setLabel(citem.getName())
                            .build());
                    // Returning true intercepts the gesture for this tap; returning false below
                    // leaves normal scrolling to the RecyclerView.
                    return true;
                }
                return false;
            }

            // Left empty, since taps are fully handled during interception.
            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });

    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, so the screen view is logged each time and the
        // badge picks up cart changes made elsewhere.
        super.onResume();
        /**
         * send screen to analytics
         */
        mTracker.setScreenName(TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        getCartItems();
    }
    /**
     * get home on touch event
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void getCartItems() {
        JSONObject jsonObject = new JSONObject();
        try {

            JSONObject userObj = new JSONObject();
            // The body is {"checkout":{"user_id":..., "city":...}}, with "-1" when no user id is
            // stored and an empty city by default.
            userObj.put("user_id", String.valueOf(AppPreferences.getInstance(this).getInt("user_id", -1)));
            userObj.put("city", AppPreferences.getInstance(this).getString("user_city", ""));

            jsonObject.put("checkout", userObj);


            // Without a network no request is sent and the badge keeps its previous text.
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
        // POSTs the checkout body; Volley calls one of the two listeners below on the main thread.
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
                            // The total is diagnostics tests plus packages plus drug entries, with
                            // a null section adding zero; for example 1 test, 0 packages and 4
                            // drugs give 5.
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
                            // A response that cannot be read, such as one without cart data, shows
                            // "0".
                            e.printStackTrace();
                            tvCartCount.setText("0");
                            tvCartCount.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a request error the text becomes "0", but the badge is made invisible rather
                // than shown.
                VolleyLog.d("", "Error: " + error.getMessage());
                tvCartCount.setText("0");
                tvCartCount.setVisibility(View.INVISIBLE);
            }
        }) {

            @Override
            public Priority getPriority() {
                // HIGH priority puts this ahead of queued normal-priority requests.
                return Priority.HIGH;
            }
        };
        //Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "");
    }





}
