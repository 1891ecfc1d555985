/*
 * Builds the rows of a placed drug order's summary from an OrderSuccessObj, each row showing one
 * ordered drug's name, price and quantity. Rows whose OrderedData carries the amount-details flag
 * also show a price block. That block is filled from order-wide figures (grand total, gross
 * amount, delivery charges and discount), so those values come from the order object and not from
 * the row. The adapter only displays data and has no click handling.
 */
package com.quaretec.lth.adapters.labtests;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaretec.lth.R;
import com.quaretec.lth.app.RobotoTextViewRegular;
import com.quaretec.lth.models.drugsBrowseandBuy.OrderSuccessObj;
import com.quaretec.lth.models.drugsBrowseandBuy.OrderedData;

import java.text.DecimalFormat;
import java.util.List;

public class DrugsSummeryAdapter extends RecyclerView.Adapter<DrugsSummeryAdapter.MyViewHolder> {


    Context mContext;
    List<OrderedData> orderedData;
    OrderSuccessObj orderSuccessObj;
    private ProgressDialog mProgressDialog = null;
    /**
     * The row list is taken from the order object once, so getItemCount and binding follow that
     * list. The order itself is kept for the totals in the price block.
     */
    public DrugsSummeryAdapter(Context mContext, OrderSuccessObj orderSuccessObj) {
        this.mContext = mContext;
        this.orderSuccessObj = orderSuccessObj;

        this.orderedData = orderSuccessObj.getOrderedData();
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.drugs_cart_success_list_items, parent, false);


        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        OrderedData oData = orderedData.get(position);
        holder.tvItemName.setText(oData.getDrugName());
        Log.d("DrugName",oData.getDrugName());
        // Every amount uses the pattern "##.##", which gives at most two decimals and no trailing
        // zeros. For example, 250.0 prints as ₹250, 12.5 as ₹12.5 and 99.999 as ₹100.
        holder.tvPrice.setText("₹"+new DecimalFormat("##.##").format(oData.getPrice()));
        // The quantity is shown as text in the view bound from the date_time id.
        holder.tvMerchentName.setText(""+oData.getDrugsQuantity());

        if (oData.isAmountDetailsShow()) {
            holder.priceLayout.setVisibility(View.VISIBLE);
            holder.tvPriceValue.setText("₹"+new DecimalFormat("##.##").format(orderSuccessObj.getDrugGrantotal()));
            holder.tvGross.setText("₹"+new DecimalFormat("##.##").format(orderSuccessObj.getDrugGrossAmount()));
            // The label in the hard-copy slot is replaced with "Delivery Charges", and its value
            // field receives the delivery charges.
            holder.tvHardCopyLable.setText("Delivery Charges");
            holder.tvHardCopy.setText("₹"+new DecimalFormat("##.##").format(orderSuccessObj.getDrugDeliveryCharges()));
            holder.tvDiscount.setText("₹"+new DecimalFormat("##.##").format(orderSuccessObj.getDrugDiscount()));
        } else {
            // The block is hidden on all other rows, which also clears it from a reused holder
            // that showed it before.
            holder.priceLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        return orderedData.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder{
        private RobotoTextViewRegular tvItemName;
        private RobotoTextViewRegular tvMerchentName;
        private RobotoTextViewRegular tvPrice;
        private LinearLayout priceLayout;
        private RobotoTextViewRegular tvPriceValue;
        private TextView tvGross;
        private TextView tvHardCopy;
        private TextView tvDiscount;
        private TextView tvHeader;
        private TextView tvHardCopyLable;

        public MyViewHolder(View view) {
            super(view);
            tvItemName = (RobotoTextViewRegular) view.findViewById(R.id.tv_item_name);
            tvMerchentName = (RobotoTextViewRegular) view.findViewById(R.id.date_time);
            tvPrice = (RobotoTextViewRegular) view.findViewById(R.id.tv_price);
            priceLayout = (LinearLayout) view.findViewById(R.id.price_layout);
            tvPriceValue = (RobotoTextViewRegular) view.findViewById(R.id.tv_price_value);
            tvGross = (TextView) view.findViewById(R.id.tv_gross_value);
            tvHardCopy = (TextView) view.findViewById(R.id.tv_hard_copy_value);
            tvDiscount = (TextView) view.findViewById(R.id.tv_discount_value);
            tvHeader = (TextView) view.findViewById(R.id.tv_header);
            tvHardCopyLable = (TextView)view.findViewById(R.id.tv_hard_copy_lable);
        }
    }

}
