/*
 * Shows a merchant's lab tests or health packages as a RecyclerView list, one row per
 * TestPackageDetail, with the name, the struck-through MRP, the selling price and a discount
 * percentage. The isTests flag is fixed at construction and decides between test and package
 * throughout: which details screen a name tap opens, and which id and item_type go into the cart
 * request. Add to Cart and Buy Now both call addItemsToCart, which builds the JSON body and hands
 * it to addItemsToCartReq, which posts it with Volley. The response updates the cart badge held
 * statically by MerchantDetailsActivity, and Buy Now then opens the order screen. A progress
 * dialog covers the request, and each button tap also sends an analytics event.
 */
package com.quaretec.lth.adapters.labtests;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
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
import com.quaretec.lth.activities.drugsBrowseandBuy.DrugsDiagnosticsOrderActivity;
import com.quaretec.lth.activities.labtests.MerchantDetailsActivity;
import com.quaretec.lth.activities.labtests.PackageDetailsActivity;
import com.quaretec.lth.activities.labtests.TestDetailsActivity;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.app.RobotoButtonTextRegular;
import com.quaretec.lth.app.RobotoTextViewRegular;
import com.quaretec.lth.models.labtests.Merchant;
import com.quaretec.lth.models.labtests.TestPackageDetail;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.Utility;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantTestsPackagesAdapter extends RecyclerView.Adapter<MerchantTestsPackagesAdapter.MyViewHolder> {
    /**
     * Must be an Activity, because the constructor casts it. It is used to start screens and to
     * show toasts and dialogs.
     */
    Context mContext;
    List<TestPackageDetail> testPackageDetails;
    Merchant merchant;
    /**
     * True means every row is a test and false means every row is a package. It is set once for
     * the whole list.
     */
    boolean isTests = false;
    /**
     * Null until the first cart request. showProgressDialog replaces it with a new dialog on each
     * request.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Used as the analytics event category for both button taps.
     */
    private static final String TAG = "Merchant Details";
    private Tracker mTracker = null;

    public MerchantTestsPackagesAdapter(Context context, List<TestPackageDetail> testsPackageList, Merchant merchant, boolean isTests) {
        this.mContext = context;
        this.testPackageDetails = testsPackageList;
        this.merchant = merchant;
        this.isTests = isTests;
        // Throws ClassCastException at construction unless the context is an Activity whose
        // application is an AppController.
        AppController application = (AppController) ((Activity) mContext).getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.merchants_tests_packages_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Final so the click listener below captures this row's item, not the position, which can
        // change later.
        final TestPackageDetail list = testPackageDetails.get(position);

        holder.packageTvTestName.setText(list.getSku_name());
        // The listener is replaced on every bind, so a recycled row never keeps the previous
        // item's slug.
        holder.packageTvTestName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches pass the same extras and differ only in the target screen and the
                // diagnosticType value.
                if (isTests) {
                    Intent i = new Intent(mContext, TestDetailsActivity.class);
                    i.putExtra("merchantId", merchant.getId());
                    i.putExtra("slug", list.getSlug());
                    i.putExtra("diagnosticType", "test");
                    mContext.startActivity(i);
                } else {
                    Intent i = new Intent(mContext, PackageDetailsActivity.class);
                    i.putExtra("merchantId", merchant.getId());
                    i.putExtra("slug", list.getSlug());
                    i.putExtra("diagnosticType", "package");
                    mContext.startActivity(i);
                }
            }
        });
        // The int cast truncates, so an MRP of 499.9 shows as ₹499.
        holder.packageOriginalPrice.setText("\u20B9" + (String.valueOf((int) list.getMrp())));
        // ORs the strike-through flag into the existing flags, so other paint flags on the view
        // are kept.
        holder.packageOriginalPrice.setPaintFlags(holder.packageOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        //if price and selling price is same, then hide the savings layout
        holder.packageOriginalPrice.setVisibility(View.VISIBLE);
        // Both views are reset to visible first because rows are recycled. A row last bound to an
        // equal-price item would otherwise keep them hidden.
        holder.layoutPackagePercentage.setVisibility(View.VISIBLE);
        // This is an exact double comparison, so the savings are hidden only when the two prices
        // are identical.
        if (list.getMrp() == list.getSelling_price()) {
            holder.packageOriginalPrice.setVisibility(View.GONE);
            holder.packageTvOfferPrice.setText("\u20B9" + (String.valueOf((int) list.getMrp())));
            holder.layoutPackagePercentage.setVisibility(View.GONE);
        } else {
            holder.packageTvOfferPrice.setText("\u20B9" + (String.valueOf((int) list.getSelling_price())));
            //to calculate suggestive discount, the formula to calculate suggestive discount should follow-
            // (Original Price - Our Price) * 100 / Original Price)
            double sugDiscountPer = ((list.getMrp() - list.getSelling_price()) * 100.0 / list.getMrp());
            // Worked example: MRP 1000 and selling price 750 give 250 * 100 / 1000 = 25.0, shown
            // as "25%". A selling price of 667 gives 33.3, which the cast truncates to "33%".
            holder.packageSavePercentageVal.setText(String.valueOf((int) sugDiscountPer) + "%");
        }
    }

    @Override
    public int getItemCount() {
        // Reads the size of the list passed to the constructor.
        return testPackageDetails.size();
    }

    /*
     *
     * @ Args :  int id- position No.
     *           boolean isBuynow when Buy Now button is clicked, isBuynow param in function will be true. Else function is called from Add To cart button.
     *
     *
     * */
    private void addItemsToCart(int id, boolean isBuynow) {
        // Builds {"addtocart": {user_id, session_id, order_type, cartItem: [one item]}}. Each tap
        // sends exactly one item.
        JSONObject addToCart = new JSONObject();
        try {
            // The user id is read from preferences with a default of -1 and sent as a string, so a
            // missing id goes out as "-1".
            addToCart.put("user_id", String.valueOf(AppPreferences.getInstance(mContext).getInt("user_id", -1)));
            addToCart.put("session_id", "Android123");
            addToCart.put("order_type", "diagnosticsB&B");

            JSONArray cartItemArray = new JSONArray();

            JSONObject cartItemObj = new JSONObject();
            cartItemObj.put("item_name", testPackageDetails.get(id).getSku_name());
            cartItemObj.put("merchant_id", merchant.getId());
            // isTests picks which identifier the item carries: diag_id for a test or package_id
            // for a package.
            if (isTests) {
                cartItemObj.put("item_id", testPackageDetails.get(id).getDiag_id());
                cartItemObj.put("item_type", "test");
            } else {
                cartItemObj.put("item_id", testPackageDetails.get(id).getPackage_id());
                cartItemObj.put("item_type", "package");
            }
            cartItemObj.put("location_name", merchant.getAddress());
            cartItemObj.put("merchant_name", merchant.getName());
            cartItemObj.put("happ_sku_code", testPackageDetails.get(id).getHapp_sku_code());
            // item_price and item_total_price are both the selling price, because the request
            // always carries a single unit.
            cartItemObj.put("item_price", testPackageDetails.get(id).getSelling_price());
            cartItemObj.put("item_total_price", testPackageDetails.get(id).getSelling_price());

            cartItemArray.put(cartItemObj);

            addToCart.put("cartItem", cartItemArray);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("addtocart", addToCart);

            //Check for network connectivity
            if (Utility.isNetworkAvailable(mContext)) {
                addItemsToCartReq(jsonObject, isBuynow);
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     *
     * @ Args :  JSONObject jobj-  JSONObject 'addtocart' passed for Add to Cart API call
     *           boolean isBuynow when Buy Now button is clicked, isBuynow param in function will be true. Else function is called from Add To cart button.
     *
     *
     * */
    private void addItemsToCartReq(JSONObject jobj, final boolean isBuyNow) {
        Log.d("params add cart :", jobj.toString());
        // The dialog is not cancelable, so the user cannot tap again until a callback hides it.
        showProgressDialog();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Const.ADD_TO_CART, jobj, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The dialog is hidden before parsing, so it goes away even if the code below
                // throws.
                hideProgressDialog();
                try {
                    Log.i("", " Response :: " + response);
                    Gson gson = new Gson();

                    // org.json's getJSONArray throws instead of returning null when the key is
                    // missing. A missing addedItems therefore jumps to the catch and skips both
                    // the Buy Now navigation and the toast.
                    if (response.getJSONArray("addedItems") != null) {
                        // The badge shows how many entries the server returned, for example 3
                        // entries show "3". It writes to a static view on MerchantDetailsActivity.
                        int count = response.getJSONArray("addedItems").length();
                        MerchantDetailsActivity.tvCartCount.setText(String.valueOf(count));
                        MerchantDetailsActivity.tvCartCount.setVisibility(View.VISIBLE);

                        // Fades the badge from transparent to opaque in 80 ms passes. With a
                        // repeat count of 3 and reverse mode, it runs four passes: in, out, in,
                        // out.
                        Animation anim = new AlphaAnimation(0.0f, 1.0f);
                        anim.setDuration(80); //You can manage the blinking time with this parameter
                        anim.setStartOffset(30);
                        anim.setRepeatMode(Animation.REVERSE);
                        anim.setRepeatCount(3);
                        MerchantDetailsActivity.tvCartCount.startAnimation(anim);
                    }

                    // Buy Now leaves for the order screen only after the server has accepted the
                    // item.
                    if (isBuyNow) {
                        Intent i1 = new Intent(mContext, DrugsDiagnosticsOrderActivity.class);
                        mContext.startActivity(i1);
                    } else {
                        Toast.makeText(mContext,
                                "Item added to cart successfully", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("", "Error: " + error.getMessage());
                // On error the badge is made visible, the dialog hidden, and the user is told the
                // item was not added.
                MerchantDetailsActivity.tvCartCount.setVisibility(View.VISIBLE);
                hideProgressDialog();
                Toast.makeText(mContext,
                        mContext.getString(R.string.issue_msg), Toast.LENGTH_LONG).show();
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

    //Show Progress Dialog
    private void showProgressDialog() {
        // A new dialog is created on every request, and the field keeps only the latest one.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(mContext.getResources().getString(R.string.loading_txt));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    //Hide Progress Dialog
    private void hideProgressDialog() {
        // Needs showProgressDialog to have run first, because the field starts null. The isShowing
        // check prevents a second dismiss.
        if (mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    /**
     * A non-static inner class, so its click handler can call addItemsToCart and use mTracker
     * directly.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RobotoTextViewRegular packageTvTestName;
        private RobotoTextViewRegular packageOriginalPrice;
        private RobotoTextViewRegular packageTvOfferPrice;
        private RobotoTextViewRegular packageSavePercentageVal;
        private LinearLayout layoutPackagePercentage;
        private RobotoButtonTextRegular packageBtnAddCart;
        private RobotoButtonTextRegular packageBtnBuyNow;
        private LinearLayout layoutCount;

        public MyViewHolder(View view) {
            super(view);
            packageTvTestName = (RobotoTextViewRegular) view.findViewById(R.id.package_tv_test_name);
            packageOriginalPrice = (RobotoTextViewRegular) view.findViewById(R.id.package_original_price);
            packageTvOfferPrice = (RobotoTextViewRegular) view.findViewById(R.id.package_tv_offer_price);
            packageSavePercentageVal = (RobotoTextViewRegular) view.findViewById(R.id.package_save_percentage_val);
            layoutPackagePercentage = (LinearLayout) view.findViewById(R.id.layout_package_percentage);
            packageBtnAddCart = (RobotoButtonTextRegular) view.findViewById(R.id.package_btn_add_cart);
            packageBtnBuyNow = (RobotoButtonTextRegular) view.findViewById(R.id.package_btn_buy_now);
            layoutCount = (LinearLayout) view.findViewById(R.id.layout_count);
            // The quantity counter is hidden in every row.
            layoutCount.setVisibility(View.GONE);

            // One listener serves both buttons, and onClick tells them apart by view id.
            packageBtnAddCart.setOnClickListener(this);
            packageBtnBuyNow.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == packageBtnAddCart.getId()) {
                // getAdapterPosition is read at tap time, so the cart gets the item currently
                // shown in this row.
                addItemsToCart(getAdapterPosition(), false);
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(TAG)
                        .setAction("Add to Cart")
                        .setLabel("Add to Cart")
                        .build());
            } else if (v.getId() == packageBtnBuyNow.getId()) {
                // For Buy Now, the event is sent before the request. For Add to Cart, it is sent
                // after the request is queued.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(TAG)
                        .setAction("Buy Now")
                        .setLabel("Buy Now")
                        .build());
                addItemsToCart(getAdapterPosition(), true);
            }
        }
    }
}
