/*
 * Fills the rows of an order summary, where each OrderItemDetails is a "drugs" or a "diagnostics"
 * item and its trimmed type string (ignoring case) decides how the row is filled. Drug rows show
 * unit price times quantity and the quantity. Diagnostic rows show their own price and a delivery
 * date and time rebuilt from the raw string.
 */
package com.quaretec.lth.adapters.drugsBrowseandBuy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaretec.lth.R;
import com.quaretec.lth.app.RobotoTextViewRegular;
import com.quaretec.lth.models.labtests.OrderItemDetails;
import com.quaretec.lth.utils.Utility;

import java.text.DecimalFormat;
import java.util.List;

public class DrugsDetailsAdapter extends RecyclerView.Adapter<DrugsDetailsAdapter.MyViewHolder> {

    Context mContext;
    List<OrderItemDetails> orderedData;

    public DrugsDetailsAdapter(Context context, List<OrderItemDetails> orderedDataObj) {
        this.mContext = context;
        orderedData = orderedDataObj;
    }

    @Override
    public DrugsDetailsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.drugs_cart_success_list_items, parent, false);
        return new DrugsDetailsAdapter.MyViewHolder(itemView);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(MyViewHolder holder, int position) {
        OrderItemDetails oData = orderedData.get(position);

        holder.tvItemName.setText(oData.getItemname());
        // Types other than drugs and diagnostics set neither the price nor the second line, so a
        // recycled holder keeps whatever it showed before.
        if (oData.getType().trim().equalsIgnoreCase("drugs")) {
            // Item price and quantity are strings parsed as doubles. For example, "12.5" × "3" =
            // 37.5, shown as "37.5"; the "##.##" pattern drops trailing zeros (40.0 shows as "40")
            // and rounds to at most two decimals.
            Double price = Double.parseDouble(oData.getItem_price());
            double qty = Double.parseDouble(oData.getItem_qty());
            double totPrice = price * qty;
            holder.tvPrice.setText(mContext.getResources().getString(R.string.rupees_symbol) + " " + new DecimalFormat("##.##").format(totPrice));
        } else if (oData.getType().trim().equalsIgnoreCase("diagnostics")) {
            Double price = Double.parseDouble(oData.getPrice());
            holder.tvPrice.setText(mContext.getResources().getString(R.string.rupees_symbol) + " " + new DecimalFormat("##.##").format(price));
        }

        if (oData.getType().trim().equalsIgnoreCase("drugs")) {
            holder.tvMerchentName.setText(oData.getItem_qty());
        } else if (oData.getType().trim().equalsIgnoreCase("diagnostics")) {

            // The expected form is "<date>, <time>". Only the part before the first comma is
            // trimmed, so the time keeps its leading space. A date split on "-" into day, month
            // number and year becomes "<day> <short name of that month>,<year>", for example month
            // 3 replaced through Utility.getShortMonthName(3).
            String date = oData.getDelivery_time();

            if (date.contains(",")) {
                String[] arr = date.split(",");
                date = arr[0].trim();
                String time = arr[1];

                if (date.contains("-")) {
                    arr = date.split("-");
                    date = arr[0] + " " + Utility.getShortMonthName(Integer.parseInt(arr[1])) + "," + arr[2];
                }
                holder.tvMerchentName.setText(date + "\n" + time);
                Log.d("dateandtime", date + "\n" + time);
            } else {
                holder.tvMerchentName.setText(date);
            }
        }
    }

    @Override
    public int getItemCount() {
        return orderedData.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private RobotoTextViewRegular tvItemName, tvPrice, tvMerchentName;

        public MyViewHolder(View view) {
            super(view);
            tvItemName = (RobotoTextViewRegular) view.findViewById(R.id.tv_item_name);
            // The date_time view holds the quantity for drug rows and the delivery date and time
            // for diagnostic rows.
            tvMerchentName = (RobotoTextViewRegular) view.findViewById(R.id.date_time);
            tvPrice = (RobotoTextViewRegular) view.findViewById(R.id.tv_price);


        }
    }
}
