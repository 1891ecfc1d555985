/*
 * Lists one merchant's suggested test packages in a RecyclerView and lets the user open them or
 * put them in the cart. Each bound row shows the package name, a struck-through MRP, the selling
 * price with a discount percentage, a short description and a collapsible list of its tests built
 * at bind time. Clicks are routed by view id in the holder. The name, the overview icon and the
 * test rows start detail activities, while add-to-cart and buy-now build a JSON cart payload and
 * post it through the app's Volley queue. The reply updates and blinks the cart count view passed
 * in by the caller, and buy-now then opens the order screen.
 */
package com.quaretec.lth.adapters.labtests;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.drugsBrowseandBuy.DrugsDiagnosticsOrderActivity;
import com.quaretec.lth.activities.labtests.PackageDetailsActivity;
import com.quaretec.lth.activities.labtests.PackageDetailsOverviewActivity;
import com.quaretec.lth.activities.labtests.TestDetailsActivity;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.app.RobotoButtonTextRegular;
import com.quaretec.lth.app.RobotoTextViewRegular;
import com.quaretec.lth.models.labtests.Merchant;
import com.quaretec.lth.models.labtests.TestPackagetSugPackages;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.Utility;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatedPackagesAdapter extends RecyclerView.Adapter<RelatedPackagesAdapter.MyViewHolder> {

    Context mContext;
    List<TestPackagetSugPackages> tSugPackages;
    /**
     * Every package in the list is treated as sold by this merchant. Its id goes into every intent
     * and cart item, and its name and address go into the cart payload; the name is also the
     * analytics label.
     */
    private Merchant merchant;
    /**
     * This is the cart count view of the hosting screen. It is overwritten with the number of
     * items the server reports after each successful add.
     */
    TextView tvCount;
    /**
     * A new dialog is created for every cart request, and hideProgressDialog dismisses whichever
     * one was created last.
     */
    private ProgressDialog mProgressDialog = null;
    private Tracker mTracker = null;

    private static final String TAG = "RelatedPackages";


    public RelatedPackagesAdapter(Context context, List<TestPackagetSugPackages> list, Merchant mer, TextView tv) {
        mContext = context;
        tSugPackages = list;
        merchant = mer;
        tvCount = tv;
        // The context must be an Activity whose Application is AppController, because both casts
        // fail with ClassCastException otherwise. The Activity is also needed later for
        // overridePendingTransition.
        AppController application = (AppController) ((Activity) mContext).getApplication();
        mTracker = application.getDefaultTracker();
    }

    /**
     * One holder acts as click listener for the buttons, the name, the overview icon and several
     * layouts. onClick tells them apart by comparing view ids.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private RelativeLayout layoutTests;
        private RobotoTextViewRegular tvTestsExapandIcon;
        private LinearLayout layoutTestsDesc, layoutShortDescription;
        private RobotoTextViewRegular tvShortDesc;
        private LinearLayout layoutLongDescription;
        private RobotoTextViewRegular tvLongDesc;
        private LinearLayout layoutInstructionsDescription;
        private RobotoTextViewRegular tvInstructionsDesc;
        private RobotoTextViewRegular packageTvTestName;
        private LinearLayout layoutCount;
        private RobotoTextViewRegular packageTvTotalTestsValue, packageTvTotalPackagesValue, packageOriginalPrice;
        private RobotoTextViewRegular packageTvOfferPrice;
        private LinearLayout layoutPackagePercentage;
        private RobotoTextViewRegular packageSavePercentageVal;
        private RobotoButtonTextRegular packageBtnAddCart, packageBtnBuyNow;
        private LinearLayout layoutLongDescriptionParent, layoutInstructions;
        private ImageView ivOverview;

        public MyViewHolder(View view) {
            super(view);
            layoutTests = (RelativeLayout) view.findViewById(R.id.layout_tests);
            tvTestsExapandIcon = (RobotoTextViewRegular) view.findViewById(R.id.tv_tests_exapand_icon);
            layoutTestsDesc = (LinearLayout) view.findViewById(R.id.layout_tests_desc);
            layoutShortDescription = (LinearLayout) view.findViewById(R.id.layout_short_description);
            tvShortDesc = (RobotoTextViewRegular) view.findViewById(R.id.tv_short_desc);
            layoutLongDescription = (LinearLayout) view.findViewById(R.id.layout_long_description);
            tvLongDesc = (RobotoTextViewRegular) view.findViewById(R.id.tv_long_desc);
            layoutInstructionsDescription = (LinearLayout) view.findViewById(R.id.layout_instructions_description);
            tvInstructionsDesc = (RobotoTextViewRegular) view.findViewById(R.id.tv_instructions_desc);
            packageTvTestName = (RobotoTextViewRegular) view.findViewById(R.id.package_tv_test_name);
            layoutCount = (LinearLayout) view.findViewById(R.id.layout_count);
            packageTvTotalTestsValue = (RobotoTextViewRegular) view.findViewById(R.id.package_tv_total_tests_value);
            packageTvTotalPackagesValue = (RobotoTextViewRegular) view.findViewById(R.id.package_tv_total_packages_value);
            packageOriginalPrice = (RobotoTextViewRegular) view.findViewById(R.id.package_original_price);
            packageTvOfferPrice = (RobotoTextViewRegular) view.findViewById(R.id.package_tv_offer_price);
            layoutPackagePercentage = (LinearLayout) view.findViewById(R.id.layout_package_percentage);
            packageSavePercentageVal = (RobotoTextViewRegular) view.findViewById(R.id.package_save_percentage_val);
            packageBtnAddCart = (RobotoButtonTextRegular) view.findViewById(R.id.package_btn_add_cart);
            packageBtnBuyNow = (RobotoButtonTextRegular) view.findViewById(R.id.package_btn_buy_now);
            layoutLongDescriptionParent = (LinearLayout) view.findViewById(R.id.layout_long_description_parent);
            layoutInstructions = (LinearLayout) view.findViewById(R.id.layout_instructions);
            ivOverview = (ImageView) view.findViewById(R.id.iv_overview);

            // The long description and instructions sections are hidden once here, and binding
            // leaves their visibility untouched.
            layoutLongDescriptionParent.setVisibility(View.GONE);
            layoutInstructions.setVisibility(View.GONE);

            packageBtnAddCart.setOnClickListener(this);
            packageBtnBuyNow.setOnClickListener(this);

            layoutTests.setOnClickListener(this);
            layoutShortDescription.setOnClickListener(this);
            layoutLongDescription.setOnClickListener(this);
            layoutInstructionsDescription.setOnClickListener(this);
            packageTvTestName.setOnClickListener(this);
            ivOverview.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == packageTvTestName.getId()) {
                // The name opens the package's detail screen for the package currently at this
                // row, typed as package. An analytics event labelled with the merchant name is
                // then sent.
                Intent i = new Intent(mContext, PackageDetailsActivity.class);
                i.putExtra("merchantId", merchant.getId());
                i.putExtra("slug", tSugPackages.get(getAdapterPosition()).getSlug());
                i.putExtra("diagnosticType", "package");
                mContext.startActivity(i);
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Related Package")
                        .setAction("Related Package Name")
                        .setLabel(merchant.getName())
                        .build());
            } else if (v.getId() == packageBtnAddCart.getId()) {
                // false means stay on this screen and show a toast after the server replies. The
                // buy-now branch passes true to open the order screen instead.
                addItemsToCart(getAdapterPosition(), false);
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Related Package")
                        .setAction("Add to Cart")
                        .setLabel("Add to Cart")
                        .build());
            } else if (v.getId() == packageBtnBuyNow.getId()) {
                addItemsToCart(getAdapterPosition(), true);
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Related Package")
                        .setAction("Buy Now")
                        .setLabel("Buy Now")
                        .build());
            } else if (v.getId() == layoutTests.getId()) {
                // The expanded state is kept only in the icon text, where + means collapsed. A tap
                // switches to - and shows the test list, and the reverse hides it.
                if (tvTestsExapandIcon.getText().toString().equalsIgnoreCase("+")) {
                    tvTestsExapandIcon.setText("-");
                    layoutTestsDesc.setVisibility(View.VISIBLE);
                } else {
                    tvTestsExapandIcon.setText("+");
                    layoutTestsDesc.setVisibility(View.GONE);
                }
            } else if (v.getId() == ivOverview.getId()) {
                Intent i = new Intent(mContext, PackageDetailsOverviewActivity.class);
                i.putExtra("merchantId", merchant.getId());
                i.putExtra("slug", tSugPackages.get(getAdapterPosition()).getSlug());
                i.putExtra("diagnosticType", "package");
                // The activity is started from the Activity rather than the plain context so the
                // slide animations can replace the default transition.
                Activity activity = (Activity) mContext;
                activity.startActivity(i);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_in_left);
            }

        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.related_packages_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        TestPackagetSugPackages list = tSugPackages.get(position);

        holder.packageTvTestName.setText(list.getName());
        // The count row is always hidden for related packages.
        holder.layoutCount.setVisibility(View.GONE);

        // Prices are cast to int, which drops the fraction, so an MRP of 499.99 shows as ₹499. The
        // strike-through flag is OR-ed in so the view's other paint flags stay.
        holder.packageOriginalPrice.setText("\u20B9" + String.valueOf((int) list.getMrp_price()));
        holder.packageOriginalPrice.setPaintFlags(holder.packageOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        double sugDiscountPer = 0.0;

        // Both views are made visible again first because holders are recycled. A row that earlier
        // had equal prices would otherwise keep them hidden.
        holder.packageOriginalPrice.setVisibility(View.VISIBLE);
        holder.layoutPackagePercentage.setVisibility(View.VISIBLE);
        // This is an exact double comparison. When the MRP equals the selling price, only one
        // price is shown and the discount badge is hidden.
        if (list.getMrp_price() == list.getSelling_price()) {
            holder.packageOriginalPrice.setVisibility(View.GONE);
            holder.packageTvOfferPrice.setText("\u20B9" + String.valueOf((int) list.getMrp_price()));
            holder.layoutPackagePercentage.setVisibility(View.GONE);
        } else {

            holder.packageTvOfferPrice.setText("\u20B9" + (int) list.getSelling_price() + "");
            // The discount is taken relative to the MRP and truncated for display. MRP 1000 with
            // selling 750 gives 25%, while MRP 999 with selling 700 gives 29.93, shown as 29%.
            sugDiscountPer = ((list.getMrp_price() - list.getSelling_price()) * 100) / list.getMrp_price();
            holder.packageSavePercentageVal.setText(String.valueOf((int) sugDiscountPer) + "%");
        }

        // Html.fromHtml interprets the markup and toString drops the styling. trim removes the
        // whitespace left at the ends, and the text is capped at three lines.
        holder.tvShortDesc.setText(Html.fromHtml(list.getShort_description()).toString().trim());
        holder.tvShortDesc.setMaxLines(3);

        // Adds one clickable row per test in the package. The test id becomes the view id, and the
        // slug is kept in the tag for the click handler. A recycled row's earlier rows go first.
        holder.layoutTestsDesc.removeAllViews();
        for (int i = 0; i < list.getTest().size(); i++) {
            final TextView tv = new TextView(mContext);
            tv.setId(list.getTest().get(i).getId());
            tv.setText(list.getTest().get(i).getName());
            tv.setTag(list.getTest().get(i).getSlug());
            // Size is given in sp, so it scales with the user's font size setting.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // Padding is given in dp and converted to pixels for this screen's density. At a
            // density of 2.0 the left padding is 30px and the top padding 6px.
            DisplayMetrics displaymetrics = mContext.getResources().getDisplayMetrics();
            int leftPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, displaymetrics);
            int topPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, displaymetrics);
            tv.setPadding(leftPadding, topPadding, 0, 0);
            tv.setTextColor(mContext.getResources().getColor(R.color.oc_dark_txt_color));
            // The listener reads the slug back from the captured final TextView's tag, so each
            // test row opens TestDetailsActivity for its own test, typed as test rather than
            // package.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(mContext, TestDetailsActivity.class);
                    i.putExtra("merchantId", merchant.getId());
                    i.putExtra("slug", tv.getTag().toString().trim());
                    i.putExtra("diagnosticType", "test");
                    mContext.startActivity(i);

                }
            });
            holder.layoutTestsDesc.addView(tv);
        }
    }

    @Override
    public int getItemCount() {
        return tSugPackages.size();
    }

    /**
     * Builds the request body: an addtocart object with user, session and order type, plus a
     * one-element cartItem array for the package at pos, all wrapped in an outer object. Item
     * price and total price both carry the selling price. The request is sent only when
     * Utility.isNetworkAvailable reports a connection; otherwise a toast is shown and nothing else
     * happens.
     */
    private void addItemsToCart(int pos, boolean isBuynow) {
        JSONObject addToCart = new JSONObject();
        try {
            // A missing user_id preference falls back to -1, which is sent as the string "-1".
            addToCart.put("user_id", String.valueOf(AppPreferences.getInstance(mContext).getInt("user_id",-1)));
            addToCart.put("session_id", "Android123");
            addToCart.put("order_type", "diagnosticsB&B");

            JSONArray cartItemArray = new JSONArray();

            JSONObject cartItemObj = new JSONObject();

            cartItemObj.put("item_name", tSugPackages.get(pos).getName());
            cartItemObj.put("merchant_id", merchant.getId());
            cartItemObj.put("item_id", tSugPackages.get(pos).getId());
            cartItemObj.put("item_type", "package");
            cartItemObj.put("location_name", merchant.getAddress());
            cartItemObj.put("merchant_name", merchant.getName());
            cartItemObj.put("happ_sku_code", tSugPackages.get(pos).getHapp_sku_code());
            cartItemObj.put("item_price", tSugPackages.get(pos).getSelling_price());
            cartItemObj.put("item_total_price", tSugPackages.get(pos).getSelling_price());

            cartItemArray.put(cartItemObj);

            addToCart.put("cartItem", cartItemArray);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("addtocart", addToCart);

            if (Utility.isNetworkAvailable(mContext)) {
                addItemsToCartReq(jsonObject, isBuynow);

            } else {
                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_LONG).show();
            }


        } catch (JSONException e) {
            // A JSONException while building the body means no request is sent and the user sees
            // nothing; only the stack trace is printed.
            e.printStackTrace();
        }

    }

    /**
     * Posts the payload to Const.ADD_TO_CART and shows a non-cancelable progress dialog until a
     * listener runs. Both the success path and the error path hide it.
     */
    private void addItemsToCartReq(JSONObject params, final boolean isBuyNow) {
        Log.d("params add cart :", params.toString());
        showProgressDialog();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Const.ADD_TO_CART, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();
                        try {

                            Log.i("", " Response :: " + response);
                            Gson gson = new Gson();
                            int count = 0;

                            // optJSONArray returns null instead of throwing when addedItems is
                            // missing, so the count changes only when the reply carries the array.
                            // The array's length becomes the shown count.
                            if (response.optJSONArray("addedItems") != null) {
                                count = response.getJSONArray("addedItems").length();
                                tvCount.setText(String.valueOf(count));
                                // Alpha goes from 0 to 1 over 80ms after a 30ms offset and then
                                // repeats three more times in reverse mode. The badge therefore
                                // fades in, out, in and out as a short blink.
                                Animation anim = new AlphaAnimation(0.0f, 1.0f);
                                anim.setDuration(80); //You can manage the blinking time with this parameter
                                anim.setStartOffset(30);
                                anim.setRepeatMode(Animation.REVERSE);
                                anim.setRepeatCount(3);
                                tvCount.startAnimation(anim);
                            }

                            // Buy-now goes to the order screen only after a successful reply, so a
                            // failed request leaves the user on this screen.
                            if (isBuyNow) {
                                Intent i = new Intent(mContext, DrugsDiagnosticsOrderActivity.class);
                                mContext.startActivity(i);
                            } else {
                                Toast.makeText(mContext, "Added to cart", Toast.LENGTH_LONG).show();
                            }


                        } catch (Exception e) {
                            // Any failure while reading the reply is only printed, because the
                            // dialog has already been hidden above.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the dialog is hidden, but no message is shown and the count stays as it
                // was.
                VolleyLog.d("", "Error: " + error.getMessage());
                hideProgressDialog();
            }
        }) {
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }

        };
        // The request goes on the application-wide request queue with an empty tag.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "");
    }

    /**
     * Setting cancelable to false stops the user from dismissing the dialog with back while the
     * cart request runs.
     */
    private void showProgressDialog() {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(mContext.getResources().getString(R.string.loading_txt));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * This must run after showProgressDialog, since it reads the dialog that method created.
     */
    private void hideProgressDialog() {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

}
