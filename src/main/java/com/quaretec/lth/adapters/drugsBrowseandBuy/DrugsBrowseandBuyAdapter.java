/*
 * Binds a list of drug search results into RecyclerView rows. Each row shows the drug's name, unit
 * size, price and an OTC/Rx label, and lets the user open a details screen or add one unit to the
 * cart. Adding builds a JSON body from the row's item and posts it through the app's Volley queue
 * while a blocking progress dialog is shown. When the reply has a "success" status, a second
 * request fetches the whole cart and writes the combined item count into the caller's cart badge
 * TextView, which then flashes. The context passed in must be an Activity, because it is cast for
 * the analytics tracker, for starting activities and for the dialog.
 */
package com.quaretec.lth.adapters.drugsBrowseandBuy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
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
import com.quaretec.lth.activities.drugsBrowseandBuy.MedicineDetailsActivity;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.models.drugsBrowseandBuy.DrugsAddCartResponse;
import com.quaretec.lth.models.drugsBrowseandBuy.DrugsCart;
import com.quaretec.lth.models.drugsBrowseandBuy.DrugsItems;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.Utility;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DrugsBrowseandBuyAdapter extends RecyclerView.Adapter<DrugsBrowseandBuyAdapter.MyViewHolder> {
    /**
     * Each showProgressDialog call replaces this dialog, and hideProgressDialog dereferences it,
     * so a hide must only run after a show.
     */
    private ProgressDialog mProgressDialog = null;
    Context mContext;
    List<DrugsItems> drugsItemses;
    /**
     * The badge is owned by the hosting screen; this adapter only rewrites its text and visibility
     * after a successful add.
     */
    private TextView tvCartCount;
    /**
     * Each add-to-cart reply overwrites this field; it is only read inside the response listener.
     */
    DrugsAddCartResponse drugsAddCartResponse;
    private Tracker mTracker = null;
    /**
     * Used as the analytics event category, not as a log tag.
     */
    private static final String TAG = "Medicines Search Results Page";

    public DrugsBrowseandBuyAdapter(Context context, List<DrugsItems> drugsItemses, TextView tvCartCount) {
        this.mContext = context;
        this.drugsItemses = drugsItemses;
        this.tvCartCount = tvCartCount;
        // Requires the context to be an Activity whose Application is AppController; any other
        // context throws ClassCastException here, at construction.
        AppController application = (AppController) ((Activity) mContext).getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public DrugsBrowseandBuyAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.drgus_search_items, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The item is made final so that both click listeners below can use it.
        final DrugsItems drugsItems = drugsItemses.get(position);
        holder.tv_item_name.setText(drugsItems.getDrug_name());

        // Only a tap on the name area opens details, keyed by the item's slug; the holder's own
        // row click does nothing.
        holder.drug_name_over.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, MedicineDetailsActivity.class);
                intent.putExtra("SLUG", drugsItems.getSlug());
                ((Activity) mContext).startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);
            }
        });

        // Matching is case-sensitive. For example, quantity 100 with type "Syrup" gives
        // "<one_unit_has> 100 ml Syrup", quantity 10 with type "Tablet" gives "<one_unit_has> 10
        // Tablet", and "syrup" in lower case takes the else branch.
        if (drugsItems.getMedicinetype().equals("Syrup") || drugsItems.getMedicinetype().equals("Lotions")) {
            holder.tv_strips.setText(mContext.getResources().getString(R.string.one_unit_has) + " " +
                    drugsItems.getMinimumorderquantity() + " ml " + drugsItems.getMedicinetype());
        } else {
            holder.tv_strips.setText(mContext.getResources().getString(R.string.one_unit_has) + " " +
                    drugsItems.getMinimumorderquantity() + " " + drugsItems.getMedicinetype());
        }
        holder.tv_price.setText("\u20B9 " + drugsItems.getCost());
        //drug type
        holder.tv_drug_type.setText(drugsItems.getDrugtype());
        // Any drug type other than OTC (ignoring case) is shown in red as "Rx", replacing the text
        // set just above.
        if (drugsItems.getDrugtype().equalsIgnoreCase("OTC"))
            holder.tv_drug_type.setTextColor(Color.parseColor("#4C9141"));
        else {
            holder.tv_drug_type.setTextColor(Color.parseColor("#FF4040"));
            holder.tv_drug_type.setText("Rx");
        }
        holder.tv_add_tocart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is sent before the network check, so it is recorded even
                // when the add is not attempted.
                mTracker.send(new HitBuilders.EventBuilder().setCategory(TAG).setAction("Add to Cart").setLabel("Add_to_Cart_Search").build());
                // Passes the position captured at bind time; addItemsToCart reads the item at that
                // index from the list.
                addItemsToCart(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return drugsItemses.size();
    }

    /**
     * Caches the row's views. The view is registered as its own click listener, but onClick is
     * empty, so only drug_name_over and tv_add_tocart react to taps.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView tv_item_name, tv_strips, tv_price, tv_drug_type, tv_add_tocart;
        private LinearLayout drug_name_over;

        public MyViewHolder(View view) {
            super(view);
            tv_item_name = (TextView) view.findViewById(R.id.tv_item_name);
            tv_strips = (TextView) view.findViewById(R.id.tv_strips);
            tv_price = (TextView) view.findViewById(R.id.tv_price);
            tv_drug_type = (TextView) view.findViewById(R.id.tv_drug_type);
            drug_name_over = (LinearLayout) view.findViewById(R.id.drug_name_over);
            tv_add_tocart = (TextView) view.findViewById(R.id.tv_add_tocart);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
        }
    }

    /**
     * Builds the payload for exactly one unit of the item at pos. Quantity is fixed at "1", both
     * moq and totalQuantity are the minimum order quantity, and itemtotalprice equals the
     * single-unit cost. If the device is offline it shows a toast and sends nothing; a
     * JSONException is only printed.
     */
    private void addItemsToCart(int pos) {
        JSONObject addToCart = new JSONObject();
        try {
            // The stored user id defaults to -1 and is sent as a string, so an absent id is sent
            // as "-1".
            addToCart.put("user_id", String.valueOf(AppPreferences.getInstance(mContext).getInt("user_id", -1)));
            addToCart.put("slug", drugsItemses.get(pos).getSlug());
            addToCart.put("drug_name", drugsItemses.get(pos).getDrug_name());
            addToCart.put("Mrp_price", drugsItemses.get(pos).getCost());//mrp price
            addToCart.put("itemquantity", "1");//qty
            addToCart.put("moq", drugsItemses.get(pos).getMinimumorderquantity());//moq
            addToCart.put("totalQuantity", drugsItemses.get(pos).getMinimumorderquantity());
            addToCart.put("itemtotalprice", drugsItemses.get(pos).getCost());//mrp price
            addToCart.put("drugtype", drugsItemses.get(pos).getDrugtype());//drug type
            addToCart.put("Skucode", drugsItemses.get(pos).getSkucode());
            addToCart.put("sessionId", "Android123");
            addToCart.put("order_type", "DrugsB&B");
            addToCart.put("drug_id", drugsItemses.get(pos).getDrug_id());
            addToCart.put("medicinetype", drugsItemses.get(pos).getMedicinetype());

            JSONObject jsonObject = new JSONObject();
            // The body sent is {"drugAddtoCart": {...}}, with the fields above nested inside.
            jsonObject.put("drugAddtoCart", addToCart);
            Log.d("drugAddtoCart", "" + jsonObject);

            if (Utility.isNetworkAvailable(mContext)) {
                addItemsToCartReq(jsonObject);
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the dialog before enqueueing, and both the success and error listeners hide it. Only a
     * parsed status of "success" (ignoring case) leads to the toast and the cart refresh; any
     * other status gets no user feedback.
     */
    private void addItemsToCartReq(JSONObject params) {
        Log.d("params add cart :", params.toString());
        showProgressDialog();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Const.DRUGS_ADD_TO_CART, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is hidden before parsing, so a malformed reply still
                        // dismisses it.
                        hideProgressDialog();
                        try {
                            Log.i("", " Response :: " + response);
                            Gson gson = new Gson();
                            drugsAddCartResponse = gson.fromJson(response.toString(), DrugsAddCartResponse.class);
                            if (drugsAddCartResponse.getStatus().equalsIgnoreCase("success")) {
                                Toast.makeText(mContext, "Item added to cart successfully", Toast.LENGTH_LONG).show();
                                getCartItems();
                            }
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
            // HIGH priority lets Volley serve this request ahead of requests with normal priority.
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, "");
    }

    /**
     * Creates a new dialog on every call. It is not cancelable, so the back button cannot close
     * it; only a response or an error does.
     */
    private void showProgressDialog() {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(mContext.getResources().getString(R.string.loading_txt));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Dismisses only if the dialog is showing, so a second hide on the same dialog does nothing.
     */
    private void hideProgressDialog() {
        if (mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    /**
     * Sends {"checkout": {"user_id": ..., "city": ...}}, where the city defaults to an empty
     * string and the user id defaults to "-1". Offline, only a toast is shown.
     */
    private void getCartItems() {
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject userObj = new JSONObject();
            userObj.put("user_id", String.valueOf(AppPreferences.getInstance(mContext).getInt("user_id", -1)));
            userObj.put("city", AppPreferences.getInstance(mContext).getString("user_city", ""));
            jsonObject.put("checkout", userObj);
            if (Utility.isNetworkAvailable(mContext)) {
                getCartReq(jsonObject);
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * No progress dialog is used here. Errors are only logged, so the badge keeps its previous
     * value.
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
                            // The total is tests plus packages plus drug entries, and a missing
                            // section counts as zero. For example, 2 tests, 1 package and 3 drugs
                            // give 6; with no diagnostics section and 3 drugs the total is 3.
                            int totCart = 0;
                            if (drugsCart.getCartData().getDiagnostics() != null) {
                                int testscount = drugsCart.getCartData().getDiagnostics().getTests().size();
                                Log.d("testscount", String.valueOf(testscount));
                                int packagescount = drugsCart.getCartData().getDiagnostics().getPackages().size();
                                Log.d("packagescount", String.valueOf(packagescount));
                                totCart += (testscount + packagescount);
                            } else {
                                totCart += 0;
                            }
                            if (drugsCart.getCartData().getDrugs() != null) {
                                int drugscount = drugsCart.getCartData().getDrugs().getDrugsdata().size();
                                totCart += (drugscount);
                            } else {
                                totCart += 0;
                            }
                            Log.d("totCart", String.valueOf(totCart));
                            tvCartCount.setText(String.valueOf(totCart));
                            // The animation fades from 0 to 1 over 80 ms, then repeats 3 more
                            // times with reversal, so it plays in, out, in, out. Without
                            // fillAfter, the badge returns to full opacity when it ends.
                            Animation anim = new AlphaAnimation(0f, 1f);
                            anim.setDuration(80);
                            anim.setStartOffset(30);
                            anim.setRepeatMode(Animation.REVERSE);
                            anim.setRepeatCount(3);
                            tvCartCount.startAnimation(anim);
                            // Setting visibility makes the badge show even if the host had hidden
                            // it.
                            tvCartCount.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("", "Error: " + error.getMessage());
            }
        }) {
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }

        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, "");
    }
}
