/*
 * A RecyclerView adapter for the order-success screen that renders one card per lab-test merchant
 * cart. The row at each position reads cartMerchants and the order's orderedData at the same
 * index. For each test it inflates a child row with the test name, the selected date rewritten
 * with a short month name, the time slot and the price. Only the last card shows the order's
 * diagnostic totals, taken from the OrderSuccessObj.
 */
package com.quaretec.lth.adapters.drugsBrowseandBuy;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaretec.lth.R;
import com.quaretec.lth.app.RobotoTextViewMedium;
import com.quaretec.lth.app.RobotoTextViewRegular;
import com.quaretec.lth.models.drugsBrowseandBuy.OrderSuccessObj;
import com.quaretec.lth.models.drugsBrowseandBuy.OrderedData;
import com.quaretec.lth.models.labtests.CartMerchants;

import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.util.List;

public class LabtestSummeryAdapter extends RecyclerView.Adapter<LabtestSummeryAdapter.MyViewHolder> {

    Context mContext;
    OrderSuccessObj orderSuccessObj;
    /**
     * Sets the item count; a row is bound for each merchant cart in this list.
     */
    private final List<CartMerchants> cartMerchants;
    /**
     * Taken from the order at construction and read at the same index as cartMerchants, so it
     * needs at least as many entries.
     */
    List<OrderedData> orderedData;

    /**
     * One field shared by all rows: it is reset at the start of each bind and then summed over
     * that row's test prices.
     */
    private double subTotal = 0.0;

    public class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Bound to the Merchant_name view; it shows the merchant name of the row's first test.
         */
        private final TextView labtesttimeslotstxt;
        private final LinearLayout itemsList;
        private ImageView ivRemove;
        private RobotoTextViewRegular tvItemType, tvMerchentName;
        private RobotoTextViewMedium tvPriceItemCount;
        private RobotoTextViewRegular tvItemName, tvPrice, tvPriceValue;
        private LinearLayout priceLayout;
        private TextView tvGross, tvHardCopy, tvDiscount;
        private TextView tvHeader, tvHardCopyLable;

        public MyViewHolder(View view) {
            super(view);

            labtesttimeslotstxt = (TextView) view.findViewById(R.id.Merchant_name);
            itemsList = (LinearLayout) view.findViewById(R.id.items_list);
            tvItemType = (RobotoTextViewRegular) view.findViewById(R.id.tv_item_type);
            tvMerchentName = (RobotoTextViewRegular) view.findViewById(R.id.tv_merchent_name);
            priceLayout = (LinearLayout) view.findViewById(R.id.price_layout);
            tvPriceItemCount = (RobotoTextViewMedium) view.findViewById(R.id.tv_price_item_count);
            tvPriceValue = (RobotoTextViewRegular) view.findViewById(R.id.tv_price_value);
            tvGross = (TextView) view.findViewById(R.id.tv_gross_value);
            tvHardCopy = (TextView) view.findViewById(R.id.tv_hard_copy_value);
            tvDiscount = (TextView) view.findViewById(R.id.tv_discount_value);
            tvHeader = (TextView) view.findViewById(R.id.tv_header);
            tvHardCopyLable = (TextView) view.findViewById(R.id.tv_hard_copy_lable);

        }
    }

    public LabtestSummeryAdapter(Context mContext, OrderSuccessObj oSuccessObj, List<CartMerchants> cartMerchants) {
        this.mContext = mContext;
        orderSuccessObj = oSuccessObj;
        orderedData = orderSuccessObj.getOrderedData();
        this.cartMerchants = cartMerchants;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.order_success_cart_items, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        final CartMerchants carts = cartMerchants.get(position);
        // Throws IndexOutOfBoundsException if orderedData is shorter than cartMerchants.
        final OrderedData oData = orderedData.get(position);

        // Recycled holders still hold the child rows from their last bind, so they are cleared
        // before the tests are added again.
        holder.itemsList.removeAllViews();

        subTotal = 0.0;
        // The cart needs at least one test; an empty list throws here.
        holder.labtesttimeslotstxt.setText(carts.getTests().get(0).getMerchant_name());

        for (int i = 0; i < carts.getTests().size(); i++) {
            subTotal += carts.getTests().get(i).getItem_price();

            // Inflated without a parent, so the root's layout_ attributes are not applied when it
            // is added to itemsList.
            View v = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.drugs_cart_success_list_items, null);

            RobotoTextViewRegular tvItemName = (RobotoTextViewRegular) v.findViewById(R.id.tv_item_name);
            RobotoTextViewRegular tvPrice = (RobotoTextViewRegular) v.findViewById(R.id.tv_price);
            RobotoTextViewRegular tvdatetime = (RobotoTextViewRegular) v.findViewById(R.id.date_time);

            tvItemName.setText(carts.getTests().get(i).getTest_name());
            try {
                // The date is expected in three dash-separated parts with the month in the middle.
                // For example, "yyyy-03-dd" becomes "dd Mar,yyyy", using the default locale's
                // month names cut to 3 characters.
                String getMonth = carts.getSelectedDate();

                // Replace the numeric month of the selected date with its short name
                String[] separateddate = getMonth.split("-");
                // Leading zeros are stripped before parsing, so "03" becomes 3. Any parse failure
                // skips this test's row entirely, because addView sits inside the try.
                int getMonthSplitchar = Integer.parseInt(separateddate[1].replaceFirst("^0*", ""));
                Log.d("getMonthSplit", String.valueOf(getMonthSplitchar));
                String letterMonth = "";
                DateFormatSymbols dfs = new DateFormatSymbols();
                // Full month names for the default locale, cut to three characters below, so each
                // name must be at least three characters long.
                String[] months = dfs.getMonths();
                // An out-of-range month leaves letterMonth empty, so the date line shows only the
                // time slot.
                if (getMonthSplitchar >= 1 && getMonthSplitchar <= 12) {
                    letterMonth = months[getMonthSplitchar - 1];
                    letterMonth = separateddate[2] + " " + letterMonth.substring(0, 3) + "," + separateddate[0];
                    Log.d("getMonthSplit", letterMonth);
                }

                // The date and slot come from the merchant cart, so every test row in the card
                // shows the same values.
                tvdatetime.setText(letterMonth + "\n" + carts.getSelectedSlot());
                // "##.##" gives at most two decimals and drops trailing zeros: 450.5 shows as
                // "450.5" and 300.0 as "300".
                tvPrice.setText(mContext.getResources().getString(R.string.rupees_symbol) + " " + new DecimalFormat("##.##").format(carts.getTests().get(i).getItem_price()));

                holder.itemsList.addView(v);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // Totals appear only on the final card and cover the whole diagnostic order, not just this
        // merchant.
        if (position == cartMerchants.size() - 1) {
            Log.d("show", "show");

            holder.priceLayout.setVisibility(View.VISIBLE);
            holder.tvPriceValue.setText(mContext.getResources().getString(R.string.rupees_symbol) + " " + new DecimalFormat("##.##").format(orderSuccessObj.getDiagGrantotal()));
            holder.tvGross.setText(mContext.getResources().getString(R.string.rupees_symbol) + " " + new DecimalFormat("##.##").format(orderSuccessObj.getDiagGrossAmount()));
            holder.tvHardCopyLable.setText(mContext.getResources().getString(R.string.hard_copy_charges_txt));
            holder.tvHardCopy.setText(mContext.getResources().getString(R.string.rupees_symbol) + " " + new DecimalFormat("##.##").format(orderSuccessObj.getDiagHardcopy_amount()));

            holder.tvDiscount.setText(mContext.getResources().getString(R.string.rupees_symbol) + " " + new DecimalFormat("##.##").format(orderSuccessObj.getDiagDiscount()));
        } else {
            // Explicitly hidden because a recycled holder may last have been bound as the final
            // card with the totals shown.
            holder.priceLayout.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return cartMerchants.size();
    }

}
