/*
 * A RecyclerView adapter that lists generic drug items, each row showing name, MRP with the rupee
 * symbol, an OTC or Rx badge and a unit description. Tapping the name opens
 * MedicineDetailsActivity with the item's slug. Tapping "add to cart" builds a JSON body and POSTs
 * it through the app's Volley queue, with a blocking progress dialog shown while it runs. After a
 * "success" status, a second POST fetches the cart and writes the total item count into the
 * caller's counter TextView, which then blinks. The progress dialog, the last add-to-cart response
 * and the counter view are fields shared by these callbacks.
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
import com.google.gson.Gson;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.drugsBrowseandBuy.MedicineDetailsActivity;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.models.drugsBrowseandBuy.DrugsAddCartResponse;
import com.quaretec.lth.models.drugsBrowseandBuy.DrugsCart;
import com.quaretec.lth.models.drugsBrowseandBuy.GenericdrugsItems;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.Utility;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GenericProductsadapter extends RecyclerView.Adapter<GenericProductsadapter.MyViewHolder> {

    Context mContext;
    /**
     * Stored by reference; the positions used by onBindViewHolder and addItemsToCart index
     * straight into this list.
     */
    List<GenericdrugsItems> genericdrugsItemses;
    /**
     * Overwritten by each add-to-cart response that parses; it is read only inside that response
     * listener.
     */
    DrugsAddCartResponse drugsAddCartResponse;
    /**
     * Holds only the most recently created dialog, because each showProgressDialog call replaces
     * it.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Counter view supplied by the caller; only the get-cart callbacks write to it, setting its
     * text and making it visible.
     */
    private TextView tvCartCount;

    /**
     * Caches the row's child views, looked up once per inflated row and reused when the row is
     * rebound.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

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
        }
    }

    public GenericProductsadapter(Context mContext, List<GenericdrugsItems> genericdrugsItemseslist, TextView tvCount) {
        this.mContext = mContext;
        this.genericdrugsItemses = genericdrugsItemseslist;
        this.tvCartCount = tvCount;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row's layout parameters resolve.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.drgus_search_items, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The item and position are final because the click listeners below capture them for use
        // when they fire later.
        final GenericdrugsItems genericdrugsItems = genericdrugsItemses.get(position);

        holder.tv_item_name.setText(genericdrugsItems.getDrug_name());
        holder.drug_name_over.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, MedicineDetailsActivity.class);
                i.putExtra("SLUG", genericdrugsItems.getSlug());
                // The cast needs the adapter to be built with an Activity context; any other
                // Context throws ClassCastException on tap.
                Activity activity = (Activity) mContext;
                activity.startActivity(i);
                activity.overridePendingTransition(
                        R.anim.slide_in_right, R.anim.slide_in_left);
            }
        });

        holder.tv_price.setText(mContext.getResources().getString(R.string.rupees_symbol) + " " + genericdrugsItems.getMrp_price());
        holder.tv_drug_type.setText(genericdrugsItems.getDrugtype());
        // getDrugtype must be non-null. The match against the localized OTC string ignores case,
        // and any other value, including empty text, gets the Rx label and the second colour.
        if (genericdrugsItems.getDrugtype().equalsIgnoreCase(mContext.getResources().getString(R.string.otc_txt))) {
            holder.tv_drug_type.setTextColor(Color.parseColor("#4C9141"));
            holder.tv_drug_type.setText(mContext.getResources().getString(R.string.otc_txt));
        } else {
            holder.tv_drug_type.setTextColor(Color.parseColor("#FF4040"));
            holder.tv_drug_type.setText(mContext.getResources().getString(R.string.rx_txt));
        }
        // For example, a moq of 10 and a medicinetype of "Tablets" give "<one_unit_has text> 10
        // Tablets".
        holder.tv_strips.setText(mContext.getResources().getString(R.string.one_unit_has) + " " + genericdrugsItems.getMoq() + " " + genericdrugsItems.getMedicinetype());

        holder.tv_add_tocart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when this row was bound, not the holder's current
                // adapter position.
                addItemsToCart(position);
            }
        });


    }


    @Override
    public int getItemCount() {
        return genericdrugsItemses.size();
    }


    /**
     * Adds one unit, so totalQuantity equals moq and itemtotalprice equals the MRP. The user id
     * comes from preferences and is sent as the string "-1" when none is stored.
     */
    private void addItemsToCart(int pos) {


        JSONObject addToCart = new JSONObject();
        try {
            addToCart.put("user_id", String.valueOf(AppPreferences.getInstance(mContext).getInt("user_id", -1)));
            addToCart.put("slug", genericdrugsItemses.get(pos).getSlug());
            addToCart.put("drug_name", genericdrugsItemses.get(pos).getDrug_name());
            addToCart.put("Mrp_price", genericdrugsItemses.get(pos).getMrp_price());
            addToCart.put("itemquantity", "1");
            addToCart.put("moq", genericdrugsItemses.get(pos).getMoq());
            addToCart.put("totalQuantity", genericdrugsItemses.get(pos).getMoq());
            addToCart.put("itemtotalprice", genericdrugsItemses.get(pos).getMrp_price());
            addToCart.put("drugtype", genericdrugsItemses.get(pos).getDrugtype());
            addToCart.put("Skucode", genericdrugsItemses.get(pos).getSkucode());
            addToCart.put("sessionId", "Android123");
            addToCart.put("order_type", "DrugsB&B");
            addToCart.put("drug_id", genericdrugsItemses.get(pos).getDrug_id());
            addToCart.put("medicinetype", genericdrugsItemses.get(pos).getMedicinetype());


            // The server body wraps the item under the single key "drugAddtoCart".
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("drugAddtoCart", addToCart);
            Log.d("drugAddtoCart", "" + jsonObject);

            // Without a network, only a toast appears: no request is sent and no dialog is shown.
            if (Utility.isNetworkAvailable(mContext))
                addItemsToCartReq(jsonObject);
            else
                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_LONG).show();

        } catch (JSONException e) {
            // A JSONException from any put stops the whole add; nothing is sent and nothing is
            // shown to the user.
            e.printStackTrace();
        }


    }


    /**
     * The dialog is shown before the request is queued, so each listener below must hide it, on
     * success and on error alike.
     */
    private void addItemsToCartReq(final JSONObject params) {
        Log.d("params add cart :", params.toString());

        showProgressDialog();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Const.DRUGS_ADD_TO_CART, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Hidden before parsing, so the dialog still closes if parsing or the status check
                // throws.
                hideProgressDialog();

                try {
                    Log.i("", " Response :: "
                            + response);
                    Gson gson = new Gson();
                    drugsAddCartResponse = gson.fromJson(response.toString(), DrugsAddCartResponse.class);
                    // The status is compared ignoring case; any other status gives no message and
                    // no cart refresh. A missing status throws and ends in the catch below.
                    if (drugsAddCartResponse.getStatus().equalsIgnoreCase("success")) {
                        Toast.makeText(mContext, "Added to cart successfully", Toast.LENGTH_LONG).show();
                        // The cart count is refreshed only after the server confirms the add.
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
            // HIGH priority lets Volley dispatch this request ahead of normal-priority requests
            // waiting in the same queue.
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }

        };

        AppController.getInstance().addToRequestQueue(jsonObjReq, "");
    }


    /**
     * Not cancelable, so the user cannot close it by tapping outside or pressing back; it goes
     * away only through hideProgressDialog.
     */
    private void showProgressDialog() {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(mContext.getResources().getString(R.string.loading_txt));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }


    /**
     * Must run only after showProgressDialog, which sets mProgressDialog. dismiss() releases the
     * dialog's window rather than only hiding it.
     */
    private void hideProgressDialog() {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }


    /**
     * Builds the get-cart body under "checkout", with the stored user id (default "-1") and the
     * stored city (default empty string).
     */
    private void getCartItems() {


        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject userObj = new JSONObject();
            userObj.put("user_id", String.valueOf(AppPreferences.getInstance(mContext).getInt("user_id", -1)));
            userObj.put("city", AppPreferences.getInstance(mContext).getString("user_city", ""));

            jsonObject.put("checkout", userObj);

            if (Utility.isNetworkAvailable(mContext))
                getCartReq(jsonObject);
            else
                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_LONG).show();

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    /**
     * Unlike the add request, this shows no progress dialog; only the counter view changes when it
     * finishes.
     */
    private void getCartReq(final JSONObject params) {
        Log.d("params add cart :", params.toString());

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Const.DRUGS_GET_CART_ITEMS, params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The badge counts diagnostics tests plus packages plus drug entries, with each
                // absent section counting zero.
                int totCart = 0;

                try {
                    Log.i("", " Response :: "
                            + response);
                    Gson gson = new Gson();
                    DrugsCart mDrugsCart = gson.fromJson(response.toString(), DrugsCart.class);
                    // If diagnostics is present, its tests and packages lists must both be
                    // non-null, or the size call throws and the catch sets the badge to "0".
                    if (mDrugsCart.getCartData().getDiagnostics() != null) {
                        int testscount = mDrugsCart.getCartData().getDiagnostics().getTests().size();
                        Log.d("testscount", String.valueOf(testscount));
                        int packagecount = mDrugsCart.getCartData().getDiagnostics().getPackages().size();
                        Log.d("packagescount", String.valueOf(packagecount));
                        // For example, 2 tests and 1 package give 3 here; 4 drug entries below
                        // raise the total to 7.
                        totCart = testscount + packagecount;

                    }else
                    {
                        totCart=0;
                    }
                    if (mDrugsCart.getCartData().getDrugs() != null)
                    {
                        int drugscount = mDrugsCart.getCartData().getDrugs().getDrugsdata().size();
                        totCart =  totCart + drugscount;

                    }else
                    {
                        totCart=totCart+0;
                    }

                    Log.d("totCart",String.valueOf(totCart));
                    tvCartCount.setText(String.valueOf(totCart));

                    // Fades from transparent to opaque over 80 ms after a 30 ms offset, then
                    // repeats 3 more times, reversing direction each time. With no fill-after set,
                    // the view returns to its normal alpha when the animation ends.
                    final Animation animBlink = new AlphaAnimation(0.0f, 1.0f);
                    animBlink.setDuration(80);
                    animBlink.setStartOffset(30);
                    animBlink.setRepeatMode(Animation.REVERSE);
                    animBlink.setRepeatCount(3);

                    tvCartCount.startAnimation(animBlink);

                    tvCartCount.setVisibility(View.VISIBLE);

                } catch (Exception e) {
                    // A missing cartData or any other parse failure resets the badge to "0"
                    // instead of keeping the old count.
                    e.printStackTrace();

                    tvCartCount.setText("0");
                    tvCartCount.setVisibility(View.VISIBLE);

                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("", "Error: " + error.getMessage());
                // A network or server error also shows "0" and makes the badge visible.
                tvCartCount.setText("0");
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


}
