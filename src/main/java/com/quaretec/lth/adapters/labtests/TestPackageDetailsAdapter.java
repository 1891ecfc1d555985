/*
 * Shows a RecyclerView list of merchants offering the same lab-test package, one row per
 * OtherMerchants entry, with name, location, accreditation, logo and MRP against selling price.
 * Each row's holder listens for add-to-cart, buy-now and merchant taps. The first two build a
 * one-item JSON cart payload and POST it through the shared Volley queue, while the third opens
 * the merchant details screen. A blocking progress dialog stays up while the request runs. A
 * successful response updates the cart count badge passed in by the host screen, then either opens
 * the order screen or shows a toast.
 */
package com.quaretec.lth.adapters.labtests;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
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
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.drugsBrowseandBuy.DrugsDiagnosticsOrderActivity;
import com.quaretec.lth.activities.labtests.MerchantDetailsActivity;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.app.RobotoButtonTextRegular;
import com.quaretec.lth.app.RobotoTextViewRegular;
import com.quaretec.lth.models.labtests.OtherMerchants;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.Utility;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestPackageDetailsAdapter extends RecyclerView.Adapter<TestPackageDetailsAdapter.MyViewHolder> {
    Context mContext;
    /**
     * Rows are read from this list at bind time and again at click time, so changes to it must be
     * followed by a notify call on the adapter.
     */
    List<OtherMerchants> otherMerchants;
    private ImageLoader mImageLoader;
    private ProgressDialog mProgressDialog = null;
    /**
     * Cart count badge owned by the host screen; it is set to the number of added items on success
     * and made invisible on a request error.
     */
    private TextView tvCount;

    /**
     * The context must be an Activity, because the constructor casts it to one and a plain Context
     * fails with ClassCastException; it is also used to start activities and to build dialogs and
     * toasts.
     */
    public TestPackageDetailsAdapter(Context context, List<OtherMerchants> oMerchants, TextView tv){
        mContext = context;
        otherMerchants = oMerchants;
        tvCount = tv;
        // Taken from the application singleton, so every row loads its logo through the same
        // loader.
        mImageLoader = AppController.getInstance().getImageLoader();
        AppController application = ((AppController) ((Activity)mContext).getApplication());
    }

    @Override
    public TestPackageDetailsAdapter.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // create a new view
        View itemLayoutView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.test_package_details_list_item, viewGroup, false);
        // create ViewHolder

        MyViewHolder viewHolder = new MyViewHolder(itemLayoutView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(TestPackageDetailsAdapter.MyViewHolder viewHolder, final int position) {
        // Every view in the row is set again on each bind, because holders are reused for other
        // positions.
        final OtherMerchants list = otherMerchants.get(position);

        viewHolder.tvMerchentName.setText(list.getLegal_name());
        viewHolder.tvAddress.setText(list.getLocation_name());
        // Label and value are coloured separately through inline HTML font tags; a null
        // accreditation is concatenated as the text "null".
        viewHolder.tvAccredation.setText(Html.fromHtml("<font color=\"#363F42\">Accredation: </font>"+"<font color=\"#879BAA\">"+list.getAccreditations()+"</font>"));
        viewHolder.ivMerchant.setImageUrl(list.getImage_path(), mImageLoader);

        viewHolder.packageTvTestName.setText(list.getSku_name());
        // The price is cast to int before display, so any fractional part is dropped, not rounded:
        // a value of 499.99 shows as ₹499.
        viewHolder.packageOriginalPrice.setText("\u20B9"+String.valueOf((int) list.getMrp()));
        // Strike-through is OR-ed into the existing paint flags, so other flags stay set; it is
        // applied on every bind, even when the view is then hidden below.
        viewHolder.packageOriginalPrice.setPaintFlags(viewHolder.packageOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // Exact equality: only when MRP and selling price match are the struck-out price and the
        // saving badge hidden, leaving the single price.
        if(list.getMrp()==list.getSelling_price()){
            viewHolder.packageOriginalPrice.setVisibility(View.GONE);
            viewHolder.packageTvOfferPrice.setText("\u20B9"+String.valueOf((int) list.getMrp()));
            viewHolder.layoutPackagePercentage.setVisibility(View.GONE);
        } else {
            // recycled rows may have these hidden from a previous item
            viewHolder.packageOriginalPrice.setVisibility(View.VISIBLE);
            viewHolder.layoutPackagePercentage.setVisibility(View.VISIBLE);
            viewHolder.packageTvOfferPrice.setText("\u20B9"+String.valueOf((int) list.getSelling_price()));
            // Saving as a percentage of MRP, truncated by the int cast: MRP 500 and selling 400
            // give 100*100/500 = 20, shown as "20%"; MRP 499 and selling 400 give 19.84, shown as
            // "19%".
            double sugDiscountPer = (100*(list.getMrp()- list.getSelling_price()))/list.getMrp();
            viewHolder.packageSavePercentageVal.setText(String.valueOf((int)sugDiscountPer)+"%");
        }
    }

    @Override
    public int getItemCount() {
        return otherMerchants.size();
    }



    /**
     * Holds one row's views and is itself the click listener for the three tappable views, telling
     * them apart by view id.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private NetworkImageView ivMerchant;
        private RobotoTextViewRegular tvMerchentName, tvAccredation, tvAddress,
                packageTvTestName, packageOriginalPrice, packageTvOfferPrice,
                packageSavePercentageVal;
        private RobotoButtonTextRegular packageBtnAddCart, packageBtnBuyNow;
        private LinearLayout layoutPackagePercentage, layoutCount, merchantLayout;


        public MyViewHolder(View view) {
            super(view);
            this.ivMerchant = view.findViewById(R.id.iv_merchant);
            this.tvMerchentName = view.findViewById(R.id.tv_merchent_name);
            this.tvAccredation = view.findViewById(R.id.tv_accredation);
            this.tvAddress = view.findViewById(R.id.tv_address);
            this.packageTvTestName = view.findViewById(R.id.package_tv_test_name);
            this.packageOriginalPrice = view.findViewById(R.id.package_original_price);
            this.packageTvOfferPrice = view.findViewById(R.id.package_tv_offer_price);
            this.packageSavePercentageVal = view.findViewById(R.id.package_save_percentage_val);
            this.packageBtnAddCart = view.findViewById(R.id.package_btn_add_cart);
            this.packageBtnBuyNow = view.findViewById(R.id.package_btn_buy_now);
            this.layoutPackagePercentage = view.findViewById(R.id.layout_package_percentage);
            this.layoutCount = view.findViewById(R.id.layout_count);
            this.merchantLayout = view.findViewById(R.id.layout_merchent);

            // The count controls are hidden once for every row, at creation, and this adapter
            // never shows them again.
            layoutCount.setVisibility(View.GONE);

            packageBtnAddCart.setOnClickListener(this);
            packageBtnBuyNow.setOnClickListener(this);
            merchantLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if(v.getId()==packageBtnAddCart.getId()){
                // getAdapterPosition is read at click time, so the tap acts on the item now at
                // this row, not on the one the holder was first bound to.
                addItemsToCart(getAdapterPosition(), false);

            } else if(v.getId()==packageBtnBuyNow.getId()){
                addItemsToCart(getAdapterPosition(), true);

            } else  if(v.getId()==merchantLayout.getId()){
                Intent i = new Intent(mContext, MerchantDetailsActivity.class);
                // The merchant id travels under the "merchantId" extra key, which the details
                // screen must read under the same name.
                i.putExtra("merchantId",otherMerchants.get(getAdapterPosition()).getPk_merInfo_id());
                mContext.startActivity(i);
            }
        }
    }

    /**
     * Builds {"addtocart": {user_id, session_id, order_type, cartItem: [one item]}} for the row at
     * pos and sends it only when the network is available; isBuynow is passed through to choose
     * what happens on success.
     */
    private void addItemsToCart(int pos, boolean isBuynow) {

        JSONObject addToCart = new JSONObject();
        try {
            // The stored user id is sent as a string; with no stored id the default -1 is sent as
            // "-1".
            addToCart.put("user_id",String.valueOf(AppPreferences.getInstance(mContext).getInt("user_id",-1)));
            addToCart.put("session_id", "Android123");
            addToCart.put("order_type", "diagnosticsB&B");

            JSONArray cartItemArray = new JSONArray();
            JSONObject cartItemObj = new JSONObject();
            cartItemObj.put("item_name",otherMerchants.get(pos).getSku_name());
            cartItemObj.put("merchant_id",otherMerchants.get(pos).getPk_merInfo_id());
            cartItemObj.put("item_id",otherMerchants.get(pos).getFk_global_id());
            cartItemObj.put("item_type",otherMerchants.get(pos).getDiagnostic_type());
            cartItemObj.put("location_name",otherMerchants.get(pos).getLocation_name());
            cartItemObj.put("merchant_name",otherMerchants.get(pos).getLegal_name());
            cartItemObj.put("happ_sku_code",otherMerchants.get(pos).getHapp_sku_code());
            // Unit price and total price are both set to the row's selling price.
            cartItemObj.put("item_price",otherMerchants.get(pos).getSelling_price());
            cartItemObj.put("item_total_price",otherMerchants.get(pos).getSelling_price());
            cartItemArray.put(cartItemObj);
            addToCart.put("cartItem",cartItemArray);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("addtocart",addToCart);
            // When offline, only a toast is shown: no progress dialog appears and no request is
            // queued.
            if(Utility.isNetworkAvailable(mContext)) {
                addItemsToCartReq(jsonObject, isBuynow);
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            // A JSON build failure is only printed; nothing is sent and the user sees no message.
            e.printStackTrace();
        }


    }

    private void addItemsToCartReq(JSONObject params, final boolean isBuyNow) {
        Log.d("params add cart :", params.toString());
        // The dialog is shown before queueing, so that each request is matched by one hide call in
        // either its response or its error callback.
        showProgressDialog();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Const.ADD_TO_CART, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Hidden first, so the dialog closes even if parsing below throws.
                        hideProgressDialog();
                        try {
                            Log.i("", " Response :: " + response);

                            Gson gson = new Gson();
                            // getJSONArray throws when "addedItems" is missing; the catch below
                            // then swallows it, and neither the order screen nor the toast
                            // appears.
                            if(response.getJSONArray("addedItems")!=null) {
                                // The badge shows the length of the returned "addedItems" array,
                                // e.g. three entries give "3".
                                int count = response.getJSONArray("addedItems").length();
                                tvCount.setText(String.valueOf(count));
                                tvCount.setVisibility(View.VISIBLE);
                                // Fades the badge in from transparent over 80 ms; REVERSE with a
                                // repeat count of 3 plays it four times, alternating fade-in and
                                // fade-out, so it blinks.
                                Animation anim = new AlphaAnimation(0.0f, 1.0f);
                                anim.setDuration(80); //You can manage the blinking time with this parameter
                                anim.setStartOffset(30);
                                anim.setRepeatMode(Animation.REVERSE);
                                anim.setRepeatCount(3);
                                tvCount.startAnimation(anim);
                            }
                            // Buy now goes straight to the order screen; add to cart stays on this
                            // screen and shows a toast.
                            if(isBuyNow) {
                                Intent i1 = new Intent(mContext, DrugsDiagnosticsOrderActivity.class);
                                mContext.startActivity(i1);
                            } else {
                                Toast.makeText(mContext, "Item added to cart successfully", Toast.LENGTH_LONG).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("", "Error: " + error.getMessage());
                // INVISIBLE hides the badge but keeps its space in the layout.
                tvCount.setVisibility(View.INVISIBLE);
                hideProgressDialog();

            }
        })
        {
            // HIGH priority lets this request be dispatched ahead of normal and low priority
            // requests waiting in the same Volley queue.
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonObjReq, "");

    }
    private void showProgressDialog() {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(mContext.getResources().getString(R.string.loading_txt));
        // Not cancellable by back or outside taps, so it stays until a response or error callback
        // hides it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Acts only on the most recently created dialog, and dismisses it.
     */
    private void hideProgressDialog() {
        // showProgressDialog sets the field before any request is queued, so it is non-null
        // whenever a callback reaches here.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
