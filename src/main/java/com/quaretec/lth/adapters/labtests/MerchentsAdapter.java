/*
 * Binds search results into recycler rows, one per merchant, and turns taps on a row into detail
 * screens, cart requests or analytics events. onBindViewHolder fills each row from the result at
 * that position. MyViewHolder sends button taps, by view id, to addItemsToCart or
 * addSuggestedItemsToCart. Both build an addtocart JSON body and hand it to addItemsToCartReq,
 * which posts it through the app's Volley queue, updates the shared tvCount badge and opens the
 * order screen or shows a toast. Test and package names become tappable spans through
 * addClickablePart, whose click handler reads back the row position that binding stored as the
 * TextView tag.
 */
package com.quaretec.lth.adapters.labtests;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.drugsBrowseandBuy.DrugsDiagnosticsOrderActivity;
import com.quaretec.lth.activities.labtests.MerchantDetailsActivity;
import com.quaretec.lth.activities.labtests.PackageDetailsActivity;
import com.quaretec.lth.activities.labtests.RelatedPackagesActivity;
import com.quaretec.lth.activities.labtests.TestDetailsActivity;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.app.RobotoButtonTextRegular;
import com.quaretec.lth.app.RobotoTextViewRegular;
import com.quaretec.lth.models.labtests.TestPackageSearchResultList;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.Utility;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchentsAdapter extends RecyclerView.Adapter<MerchentsAdapter.MyViewHolder> {

    /**
     * Used both as a Context for intents and toasts and, in the constructor, cast to Activity.
     */
    Context mContext;
    /**
     * Held by reference, not copied. Binding and every click handler index into it by position,
     * and getItemCount returns its size.
     */
    List<TestPackageSearchResultList> testPackageSearchResult;
    /**
     * Replaced by a new dialog on every showProgressDialog call. hideProgressDialog is only called
     * from the request callbacks, which run after show has created it.
     */
    private ProgressDialog mProgressDialog = null;
    private ImageLoader mImageLoader;
    /**
     * Cart badge owned by the host screen. A successful request sets it to the number of entries
     * in the response's addedItems, and a failed request makes it INVISIBLE.
     */
    private TextView tvCount;
    private Tracker mTracker = null;

    /**
     * The context must be an Activity whose Application is AppController, or the cast throws
     * ClassCastException. The image loader and tracker are fetched once and shared by all rows.
     */
    public MerchentsAdapter(Context mContext, List<TestPackageSearchResultList> testPackageSearchResult, TextView tvCount) {
        this.mContext = mContext;
        this.testPackageSearchResult = testPackageSearchResult;
        this.tvCount = tvCount;
        this.mImageLoader = AppController.getInstance().getImageLoader();
        AppController application = (AppController) ((Activity) mContext)
                .getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row view itself. The parent is
        // still passed so the row's layout params are resolved.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.marchents_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final TestPackageSearchResultList list = testPackageSearchResult.get(position);
        holder.tvMerchentName.setText(list.getMerchant().getName());
        holder.tvMerchentAddress.setText(list.getMerchant().getAddress());
        // Html.fromHtml turns the two font tags into two differently coloured spans, one for the
        // label and one for the value.
        holder.tvAccredation.setText(Html.fromHtml("<font color=\"#363F42\">Accredation: </font><font color=\"#879BAA\">" + list.getMerchant().getAccrediations() + "</font>"));
        double merchantDistance = list.getMerchant().getDistance();
        // "#.#" keeps at most one decimal and drops a trailing zero: 3.46 formats as "3.5" and 2.0
        // as "2".
        DecimalFormat decimalFormat = new DecimalFormat("#.#");
        String distance = decimalFormat.format(merchantDistance);
        holder.tvDistance.setText(Html.fromHtml("<font color=\"#363F42\">Distance: </font><font color=\"#879BAA\">" + distance + " km" + "</font>"));
        // NetworkImageView loads the logo URL through the shared Volley image loader and handles
        // recycled rows itself.
        holder.ivMerchant.setImageUrl(list.getMerchant().getLogo(), mImageLoader);

        // Joins the names with ", ", tests first and then packages; for example, tests CBC and
        // Lipid plus package Basic give "CBC, Lipid, Basic". A null list adds nothing, so with
        // both null the text is empty.
        String testName = "";

        if (list.getTests() != null) {
            for (int i = 0; i < list.getTests().size(); i++) {
                if (testName.length() == 0) {
                    testName = list.getTests().get(i).getName();
                } else {
                    testName += ", " + list.getTests().get(i).getName();
                }
            }
        }
        if (list.getPackages() != null) {
            for (int i = 0; i < list.getPackages().size(); i++) {
                if (testName.length() == 0) {
                    testName = list.getPackages().get(i).getName();
                } else {
                    testName += ", " + list.getPackages().get(i).getName();
                }
            }
        }
        // Stores the bind-time position on the view so the ClickableSpan handler can find which
        // result was tapped; it must be set on every bind because rows are recycled.
        holder.tvTestName.setTag(position);
        // Without LinkMovementMethod the TextView ignores taps on ClickableSpans, so the names
        // would not open anything.
        holder.tvTestName.setMovementMethod(LinkMovementMethod.getInstance());
        holder.tvTestName.setText(addClickablePart(testName), TextView.BufferType.SPANNABLE);
        holder.tvTotalTestsValue.setText(String.valueOf(list.getTestCount()));
        holder.tvTotalPackagesValue.setText(String.valueOf(list.getPackageCount()));

        // A merchant with no tests and no packages hides the whole selected block. Otherwise only
        // the empty count is hidden. A recycled row first shows everything again.
        holder.selectedDiagnosticsLayout.setVisibility(View.VISIBLE);
        holder.testsCountLayout.setVisibility(View.VISIBLE);
        holder.packagesCountLayout.setVisibility(View.VISIBLE);
        holder.originalPrice.setVisibility(View.VISIBLE);
        holder.layoutPercentage.setVisibility(View.VISIBLE);
        holder.packageOriginalPrice.setVisibility(View.VISIBLE);
        holder.layoutPackagePercentage.setVisibility(View.VISIBLE);
        // The else-if chain hides at most one block, and the full reset above ensures no stale
        // GONE state remains from a previous item.
        if ((list.getTestCount() == 0) && (list.getPackageCount() == 0)) {
            holder.selectedDiagnosticsLayout.setVisibility(View.GONE);
        } else if (list.getTestCount() == 0) {
            holder.testsCountLayout.setVisibility(View.GONE);
        } else if (list.getPackageCount() == 0) {
            holder.packagesCountLayout.setVisibility(View.GONE);
        }

        // The total is cast to int, so the fraction is dropped: 499.99 shows as "₹499". The
        // strike-through flag is OR-ed onto the existing paint flags so other flags stay intact.
        holder.originalPrice.setText("\u20b9" + String.valueOf((int) list.getMrpTotal()));
        holder.originalPrice.setPaintFlags(holder.originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        // When MRP equals the selling price, there is no discount. Only one price is shown, and
        // the struck-through price and percentage are hidden.
        if (list.getMrpTotal() == list.getSpTotal()) {
            holder.originalPrice.setVisibility(View.GONE);
            holder.tvOfferPrice.setText("\u20b9" + String.valueOf((int) list.getMrpTotal()));
            holder.layoutPercentage.setVisibility(View.GONE);
        } else {
            holder.tvOfferPrice.setText("\u20b9" + String.valueOf((int) list.getSpTotal()));
            // The percentage is computed in double and truncated for display: MRP 1000 and selling
            // price 750 give 25.0, shown as "25%"; 300 and 200 give 33.33, shown as "33%".
            double discountPer = ((list.getMrpTotal() - list.getSpTotal()) * 100) / (double) list.getMrpTotal();
            holder.savePercentageVal.setText(String.valueOf((int) discountPer) + "%");
        }

        // Only the first suggested package is displayed and linked; the rest are reached through
        // the "more packages" button. When the list is null, the related-package views are hidden.
        if (list.gettSugPackages() != null) {
            if (list.gettSugPackages().size() > 0) {
                holder.packageTvTestName.setText(list.gettSugPackages().get(0).getName());

                // The listener captures this bind's list item and is replaced on every bind, so a
                // recycled row never opens a previous merchant's package.
                holder.packageTvTestName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(mContext, PackageDetailsActivity.class);
                        i.putExtra("merchantId", list.getMerchant().getId());
                        i.putExtra("slug", list.gettSugPackages().get(0).getSlug());
                        i.putExtra("diagnosticType", "package");
                        mContext.startActivity(i);
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Search Results Page")
                                .setAction("Related Package")
                                .setLabel("Related Package")
                                .build());
                    }
                });

                // Whenever a suggested package is shown, the count section is hidden.
                holder.layoutCount.setVisibility(View.GONE);
                // Same price rule as the main totals: the int cast truncates, the struck MRP is
                // shown only when it differs from the selling price, and the percentage is hidden
                // when they are equal.
                holder.packageOriginalPrice.setText("\u20b9" + String.valueOf((int) list.gettSugPackages().get(0).getMrp_price()));
                holder.packageOriginalPrice.setPaintFlags(holder.packageOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                list.gettSugPackages().get(0).getTest().size();

                if (list.gettSugPackages().get(0).getMrp_price() == list.gettSugPackages().get(0).getSelling_price()) {
                    holder.packageOriginalPrice.setVisibility(View.GONE);
                    holder.packageTvOfferPrice.setText("\u20b9" + String.valueOf((int) list.gettSugPackages().get(0).getMrp_price()));
                    holder.layoutPackagePercentage.setVisibility(View.GONE);
                } else {
                    holder.packageTvOfferPrice.setText("\u20b9" + String.valueOf((int) list.gettSugPackages().get(0).getSelling_price()));
                    // Same truncating discount formula, applied to the first suggested package:
                    // MRP 800 and selling price 600 give 25.0, shown as "25%".
                    double sugDiscountPer = ((list.gettSugPackages().get(0).getMrp_price() - list.gettSugPackages().get(0).getSelling_price()) * 100) / (double) list.gettSugPackages().get(0).getMrp_price();
                    holder.packageSavePercentageVal.setText(String.valueOf((int) sugDiscountPer) + "%");
                }
                // In every branch below, tvNoRelatedPackages stays GONE; only the related block
                // itself toggles.
                holder.layoutRelatedPackages.setVisibility(View.VISIBLE);
                holder.tvNoRelatedPackages.setVisibility(View.GONE);
            } else {
                holder.layoutRelatedPackages.setVisibility(View.GONE);
                holder.tvNoRelatedPackages.setVisibility(View.GONE);
            }

        } else {
            holder.layoutRelatedPackages.setVisibility(View.GONE);
            holder.tvNoRelatedPackages.setVisibility(View.GONE);
        }
        // The button counts every suggestion beyond the one shown, with a singular or plural
        // label: 3 suggestions give "2 more packages", and 2 give "1 more package". With 0 or 1
        // suggestions the button is hidden.
        if (list.gettSugPackages() != null) {
            if (list.gettSugPackages().size() > 1) {
                holder.layoutMorePackages.setVisibility(View.VISIBLE);
                int more = list.gettSugPackages().size() - 1;
                if (more > 1) {
                    holder.btnMorePackages.setText(more + " more packages");
                } else {
                    holder.btnMorePackages.setText(more + " more package");
                }
            } else {
                holder.layoutMorePackages.setVisibility(View.GONE);
            }
        } else {
            holder.layoutMorePackages.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Reads the live list size, so the caller must notify the adapter after changing the list
        // it passed in.
        return testPackageSearchResult.size();
    }

    /**
     * Looks up each row's views once and acts as the single click listener for six of them,
     * telling them apart by view id in onClick.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private NetworkImageView ivMerchant;
        private RobotoTextViewRegular tvMerchentName, tvMerchentAddress, tvAccredation, tvDistance, tvTestName;
        private RobotoTextViewRegular tvTotalTestsValue, tvTotalPackagesValue, originalPrice, tvOfferPrice, savePercentageVal;
        private RobotoButtonTextRegular btnAddCart, btnBuyNow;

        private LinearLayout layoutMorePackages;
        private RobotoButtonTextRegular btnMorePackages;

        private RobotoTextViewRegular packageTvTestName, packageTvTotalTestsValue, packageTvTotalPackagesValue,
                packageOriginalPrice, packageTvOfferPrice, packageSavePercentageVal;
        private RobotoButtonTextRegular packageBtnAddCart, packageBtnBuyNow;

        private LinearLayout layoutRelatedPackages, layoutCount, testsCountLayout, packagesCountLayout;
        private RobotoTextViewRegular tvNoRelatedPackages;
        private LinearLayout selectedDiagnosticsLayout, layoutMerchent, layoutPercentage, layoutPackagePercentage;


        /**
         * findViewById runs only here, once per holder, and binding reuses these references for
         * every item the row shows.
         */
        public MyViewHolder(View itemView) {
            super(itemView);

            ivMerchant = (NetworkImageView) itemView.findViewById(R.id.iv_merchant);
            tvMerchentName = (RobotoTextViewRegular) itemView.findViewById(R.id.tv_merchent_name);
            tvMerchentAddress = (RobotoTextViewRegular) itemView.findViewById(R.id.tv_merchent_address);
            tvAccredation = (RobotoTextViewRegular) itemView.findViewById(R.id.tv_accredation);
            tvDistance = (RobotoTextViewRegular) itemView.findViewById(R.id.tv_distance);
            tvTestName = (RobotoTextViewRegular) itemView.findViewById(R.id.tv_test_name);
            tvTotalTestsValue = (RobotoTextViewRegular) itemView.findViewById(R.id.tv_total_tests_value);
            tvTotalPackagesValue = (RobotoTextViewRegular) itemView.findViewById(R.id.tv_total_packages_value);
            originalPrice = (RobotoTextViewRegular) itemView.findViewById(R.id.original_price);
            tvOfferPrice = (RobotoTextViewRegular) itemView.findViewById(R.id.tv_offer_price);
            savePercentageVal = (RobotoTextViewRegular) itemView.findViewById(R.id.save_percentage_val);
            btnAddCart = (RobotoButtonTextRegular) itemView.findViewById(R.id.btn_add_cart);
            btnBuyNow = (RobotoButtonTextRegular) itemView.findViewById(R.id.btn_buy_now);


            layoutMorePackages = (LinearLayout) itemView.findViewById(R.id.layout_more_packages);
            btnMorePackages = (RobotoButtonTextRegular) itemView.findViewById(R.id.btn_more_packages);

            packageTvTestName = (RobotoTextViewRegular) itemView.findViewById(R.id.package_tv_test_name);
            packageTvTotalTestsValue = (RobotoTextViewRegular) itemView.findViewById(R.id.package_tv_total_tests_value);
            packageTvTotalPackagesValue = (RobotoTextViewRegular) itemView.findViewById(R.id.package_tv_total_packages_value);
            packageOriginalPrice = (RobotoTextViewRegular) itemView.findViewById(R.id.package_original_price);
            packageTvOfferPrice = (RobotoTextViewRegular) itemView.findViewById(R.id.package_tv_offer_price);
            packageSavePercentageVal = (RobotoTextViewRegular) itemView.findViewById(R.id.package_save_percentage_val);
            packageBtnAddCart = (RobotoButtonTextRegular) itemView.findViewById(R.id.package_btn_add_cart);
            packageBtnBuyNow = (RobotoButtonTextRegular) itemView.findViewById(R.id.package_btn_buy_now);
            layoutRelatedPackages = (LinearLayout) itemView.findViewById(R.id.layout_related_package);
            layoutCount = (LinearLayout) itemView.findViewById(R.id.layout_count);
            testsCountLayout = (LinearLayout) itemView.findViewById(R.id.tests_count_layout);
            packagesCountLayout = (LinearLayout) itemView.findViewById(R.id.packages_count_layout);
            tvNoRelatedPackages = (RobotoTextViewRegular) itemView.findViewById(R.id.tv_no_related_packages);

            selectedDiagnosticsLayout = (LinearLayout) itemView.findViewById(R.id.selected_diagnostics_layout);
            layoutMerchent = (LinearLayout) itemView.findViewById(R.id.layout_merchent);
            layoutPercentage = (LinearLayout) itemView.findViewById(R.id.layout_percentage);
            layoutPackagePercentage = (LinearLayout) itemView.findViewById(R.id.layout_package_percentage);


            // These listeners are registered once per holder rather than per bind; onClick
            // resolves the current item through getAdapterPosition at tap time.
            layoutMerchent.setOnClickListener(this);
            btnAddCart.setOnClickListener(this);
            btnBuyNow.setOnClickListener(this);
            packageBtnAddCart.setOnClickListener(this);
            packageBtnBuyNow.setOnClickListener(this);
            btnMorePackages.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // The ids are compared in order, and each branch uses getAdapterPosition, which
            // reflects the row's current place in the list rather than the position it was bound
            // at.
            if (v.getId() == layoutMerchent.getId()) {
                Intent i = new Intent(mContext, MerchantDetailsActivity.class);
                i.putExtra("merchantId", testPackageSearchResult.get(getAdapterPosition()).getMerchant().getId());
                mContext.startActivity(i);
            } else if (v.getId() == btnAddCart.getId()) {
                // addItemsToCart only queues an asynchronous request, so this event is sent before
                // the server answers, whether or not the add succeeds.
                addItemsToCart(getAdapterPosition(), false);
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Search Results Page")
                        .setAction("Add to Cart")
                        .setLabel("Add to Cart")
                        .build());
            } else if (v.getId() == btnBuyNow.getId()) {
                addItemsToCart(getAdapterPosition(), true);
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Search Results Page")
                        .setAction("Buy Now")
                        .setLabel("Buy Now")
                        .build());
            } else if (v.getId() == packageBtnAddCart.getId()) {
                // The related-package buttons add only the first suggested package, matching the
                // single package the row displays.
                addSuggestedItemsToCart(getAdapterPosition(), false);
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Search Results Page")
                        .setAction("Related Package Add to Cart")
                        .setLabel("Related Package Add to Cart")
                        .build());
            } else if (v.getId() == packageBtnBuyNow.getId()) {
                addSuggestedItemsToCart(getAdapterPosition(), true);
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Search Results Page")
                        .setAction("Related Package Buy Now")
                        .setLabel("Related Package Buy Now")
                        .build());
            } else if (v.getId() == btnMorePackages.getId()) {
                // The whole result, including all suggested packages, is serialised with Gson into
                // a string extra named "RelatedPackages". The receiving screen must parse it back
                // into the same model type.
                Intent i = new Intent(mContext, RelatedPackagesActivity.class);
                TestPackageSearchResultList obj = testPackageSearchResult.get(getAdapterPosition());
                Gson gson = new Gson();
                String RelatedPackages = gson.toJson(obj);
                i.putExtra("RelatedPackages", RelatedPackages);
                mContext.startActivity(i);
            }
        }
    }

    /**
     * Builds {"addtocart": {user_id, session_id, order_type, cartItem: [...]}} with one cartItem
     * entry for each test and then each package of the result at pos. isBuynow is passed through
     * unchanged to decide what happens after success.
     */
    private void addItemsToCart(int pos, boolean isBuynow) {
        JSONObject addToCart = new JSONObject();
        try {
            // The user id is sent as a string; when no id is stored, the preference default -1 is
            // sent as "-1".
            addToCart.put("user_id", String.valueOf(AppPreferences.getInstance(mContext).getInt("user_id", -1)));
            addToCart.put("session_id", "Android123");
            addToCart.put("order_type", "diagnosticsB&B");

            JSONArray cartItemArray = new JSONArray();

            // A null tests list counts as zero tests, so no test entries are added; packages are
            // handled the same way below.
            int testsSize = testPackageSearchResult.get(pos).getTests() != null ? testPackageSearchResult.get(pos).getTests().size() : 0;
            for (int i = 0; i < testsSize; i++) {
                JSONObject cartItemObj = new JSONObject();
                cartItemObj.put("item_name", testPackageSearchResult.get(pos).getTests().get(i).getName());
                cartItemObj.put("merchant_id", testPackageSearchResult.get(pos).getMerchant().getId());
                cartItemObj.put("item_id", testPackageSearchResult.get(pos).getTests().get(i).getId());
                cartItemObj.put("item_type", "test");
                cartItemObj.put("location_name", testPackageSearchResult.get(pos).getMerchant().getAddress());
                cartItemObj.put("merchant_name", testPackageSearchResult.get(pos).getMerchant().getName());
                cartItemObj.put("happ_sku_code", testPackageSearchResult.get(pos).getTests().get(i).getHapp_sku_code());
                cartItemObj.put("item_price", testPackageSearchResult.get(pos).getTests().get(i).getSelling_price());
                // item_total_price repeats the selling price, so each entry's total equals its
                // unit price.
                cartItemObj.put("item_total_price", testPackageSearchResult.get(pos).getTests().get(i).getSelling_price());
                cartItemArray.put(cartItemObj);
            }

            int packagesSize = testPackageSearchResult.get(pos).getPackages() != null ? testPackageSearchResult.get(pos).getPackages().size() : 0;
            for (int i = 0; i < packagesSize; i++) {
                JSONObject cartItemObj = new JSONObject();
                cartItemObj.put("item_name", testPackageSearchResult.get(pos).getPackages().get(i).getName());
                cartItemObj.put("merchant_id", testPackageSearchResult.get(pos).getMerchant().getId());
                cartItemObj.put("item_id", testPackageSearchResult.get(pos).getPackages().get(i).getId());
                // Every entry carries the merchant's id, name and address alongside the item, and
                // item_type tells the server whether it is a test or a package.
                cartItemObj.put("item_type", "package");
                cartItemObj.put("location_name", testPackageSearchResult.get(pos).getMerchant().getAddress());
                cartItemObj.put("merchant_name", testPackageSearchResult.get(pos).getMerchant().getName());
                cartItemObj.put("happ_sku_code", testPackageSearchResult.get(pos).getPackages().get(i).getHapp_sku_code());
                cartItemObj.put("item_price", testPackageSearchResult.get(pos).getPackages().get(i).getSelling_price());
                cartItemObj.put("item_total_price", testPackageSearchResult.get(pos).getPackages().get(i).getSelling_price());
                cartItemArray.put(cartItemObj);
            }
            addToCart.put("cartItem", cartItemArray);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("addtocart", addToCart);


            // The body is built before the connectivity check. When offline, only a toast is shown
            // and no request is queued.
            if (Utility.isNetworkAvailable(mContext)) {
                addItemsToCartReq(jsonObject, isBuynow);
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same addtocart envelope as addItemsToCart, but with exactly one cartItem: element
     * 0 of the result's suggested-package list, typed as a package.
     */
    private void addSuggestedItemsToCart(int pos, boolean isBuynow) {
        JSONObject addToCart = new JSONObject();
        try {
            addToCart.put("user_id", String.valueOf(AppPreferences.getInstance(mContext).getInt("user_id", -1)));
            addToCart.put("session_id", "Android123");
            addToCart.put("order_type", "diagnosticsB&B");

            JSONArray cartItemArray = new JSONArray();

            JSONObject cartItemObj = new JSONObject();
            cartItemObj.put("item_name", testPackageSearchResult.get(pos).gettSugPackages().get(0).getName());
            cartItemObj.put("merchant_id", testPackageSearchResult.get(pos).getMerchant().getId());
            cartItemObj.put("item_id", testPackageSearchResult.get(pos).gettSugPackages().get(0).getId());
            cartItemObj.put("item_type", "package");
            cartItemObj.put("location_name", testPackageSearchResult.get(pos).getMerchant().getAddress());
            cartItemObj.put("merchant_name", testPackageSearchResult.get(pos).getMerchant().getName());
            cartItemObj.put("happ_sku_code", testPackageSearchResult.get(pos).gettSugPackages().get(0).getHapp_sku_code());
            cartItemObj.put("item_price", testPackageSearchResult.get(pos).gettSugPackages().get(0).getSelling_price());
            cartItemObj.put("item_total_price", testPackageSearchResult.get(pos).gettSugPackages().get(0).getSelling_price());
            cartItemArray.put(cartItemObj);

            addToCart.put("cartItem", cartItemArray);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("addtocart", addToCart);


            // Same offline rule as addItemsToCart: a toast and no request.
            if (Utility.isNetworkAvailable(mContext)) {
                addItemsToCartReq(jsonObject, isBuynow);
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the body to Const.ADD_TO_CART. The progress dialog is shown before queuing, and both
     * the success and error callbacks dismiss it.
     */
    private void addItemsToCartReq(JSONObject params, final boolean isBuyNow) {
        Log.d("Merchants Adapter", "params add cart :" + params.toString());
        showProgressDialog();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Const.ADD_TO_CART, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();
                        try {
                            Log.i("", " Response :: " + response);
                            Gson gson = new Gson();
                            // getJSONArray throws when addedItems is absent. The catch below then
                            // logs it, and neither the order screen nor the toast appears.
                            if (response.getJSONArray("addedItems") != null) {
                                // The badge shows the length of the addedItems array the server
                                // returns, not how many items this request sent.
                                int count = response.getJSONArray("addedItems").length();
                                tvCount.setText(String.valueOf(count));
                                tvCount.setVisibility(View.VISIBLE);
                                // A blink: fades in over 80 ms, then reverses 3 more times (in,
                                // out, in, out). With no fillAfter, the view returns to its normal
                                // alpha when the animation ends.
                                Animation anim = new AlphaAnimation(0.0f, 1.0f);
                                anim.setDuration(80);
                                anim.setStartOffset(30);
                                anim.setRepeatMode(Animation.REVERSE);
                                anim.setRepeatCount(3);
                                tvCount.startAnimation(anim);
                            }

                            // Buy now goes straight to the order screen after a successful add;
                            // plain add to cart only confirms with a toast.
                            if (isBuyNow) {
                                Intent i = new Intent(mContext, DrugsDiagnosticsOrderActivity.class);
                                mContext.startActivity(i);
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
                // On error, the badge becomes INVISIBLE and the dialog is dismissed; no message is
                // shown to the user.
                VolleyLog.d("", "Error: " + error.getMessage());
                tvCount.setVisibility(View.INVISIBLE);
                hideProgressDialog();
            }
        }) {

            // Volley takes higher-priority requests from its queue ahead of lower-priority ones,
            // so this add-to-cart call is not held behind routine loads.
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }
        };

        // Queued with an empty tag on the application-wide Volley queue.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "");
    }


    /**
     * Not cancelable, so the user cannot dismiss it by tapping outside or pressing back while the
     * request is in flight.
     */
    private void showProgressDialog() {
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(mContext.getResources().getString(
                R.string.loading_txt));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    private void hideProgressDialog() {

        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Splits the joined names on commas and spans each piece where it first occurs in str. For
     * "CBC, Lipid" the pieces are "CBC" and " Lipid", spanned at 0–3 and 4–10; the leading space
     * stays inside the second span and is trimmed when matching.
     */
    private SpannableStringBuilder addClickablePart(String str) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);

        final String[] strArray = str.split(",");

        for (int i = 0; i < strArray.length; ++i) {
            int startIndex = str.indexOf(strArray[i]);
            int endIndex = startIndex + strArray[i].length();
            final String clickString = str.substring(startIndex, endIndex);
            ssb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // widget is the TextView that was tapped, and its tag holds the position
                    // stored during binding. It is read at tap time, so the span itself holds no
                    // position.
                    int pos = Integer.valueOf(widget.getTag().toString());
                    String slug = null;
                    String type = null;

                    // Tests are searched before packages, comparing trimmed names without regard
                    // to case, and the first match wins. So if a test and a package share a name,
                    // the tap opens the test.
                    for (int i = 0; testPackageSearchResult.get(pos).getTests() != null && i < testPackageSearchResult.get(pos).getTests().size(); i++) {
                        if (testPackageSearchResult.get(pos).getTests().get(i).getName().trim().equalsIgnoreCase(clickString.trim())) {
                            slug = testPackageSearchResult.get(pos).getTests().get(i).getSlug();
                            type = "test";
                            break;
                        }
                    }
                    if (slug == null) {
                        for (int i = 0; testPackageSearchResult.get(pos).getPackages() != null && i < testPackageSearchResult.get(pos).getPackages().size(); i++) {
                            if (testPackageSearchResult.get(pos).getPackages().get(i).getName().trim().equalsIgnoreCase(clickString.trim())) {
                                slug = testPackageSearchResult.get(pos).getPackages().get(i).getSlug();
                                type = "package";
                                break;
                            }
                        }
                    }
                    if (type == null) {
                        // A name holding a comma was split into pieces that match no item.
                        return;
                    }
                    // A test opens TestDetailsActivity and a package opens PackageDetailsActivity.
                    // Both get merchantId, slug and diagnosticType extras, and both send an event
                    // whose action is the type and whose label is the merchant name.
                    if (type.equalsIgnoreCase("test")) {
                        Intent i = new Intent(mContext, TestDetailsActivity.class);
                        i.putExtra("merchantId", testPackageSearchResult.get(pos).getMerchant().getId());
                        i.putExtra("slug", slug);
                        i.putExtra("diagnosticType", type);
                        mContext.startActivity(i);
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Search Results Page")
                                .setAction(type)
                                .setLabel(testPackageSearchResult.get(pos).getMerchant().getName())
                                .build());
                    } else {
                        Intent i = new Intent(mContext, PackageDetailsActivity.class);
                        i.putExtra("merchantId", testPackageSearchResult.get(pos).getMerchant().getId());
                        i.putExtra("slug", slug);
                        i.putExtra("diagnosticType", type);
                        mContext.startActivity(i);
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("Search Results Page")
                                .setAction(type)
                                .setLabel(testPackageSearchResult.get(pos).getMerchant().getName())
                                .build());
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // super.updateDrawState is not called, so the link colour is not applied
                    // either. The names keep the TextView's normal colour and have no underline.
                    ds.setUnderlineText(false);
                }

            }, startIndex, endIndex, 0);

        }
        return ssb;

    }
}
