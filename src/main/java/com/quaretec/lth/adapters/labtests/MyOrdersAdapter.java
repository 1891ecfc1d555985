/*
 * Shows a list of past orders in a RecyclerView, one row per OrderDetails entry in the list given
 * to the constructor. onBindViewHolder turns each order's raw fields into display text: a
 * localized order type, the order id, a reformatted date, a rupee amount and a status. Tapping a
 * row's more-details area serializes that order to JSON with Gson and opens OrderDetailsActivity
 * with it as an extra.
 */
package com.quaretec.lth.adapters.labtests;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.drugsBrowseandBuy.OrderDetailsActivity;
import com.quaretec.lth.app.RobotoTextViewMedium;
import com.quaretec.lth.app.RobotoTextViewRegular;
import com.quaretec.lth.models.labtests.OrderDetails;
import com.quaretec.lth.utils.Utility;

import java.text.DecimalFormat;
import java.util.List;

public class MyOrdersAdapter extends RecyclerView.Adapter<MyOrdersAdapter.MyViewHolder> {

    Context mContext;
    /**
     * The list is held by reference, not copied. Binding and clicks both index into it by
     * position, so any change to it needs a matching RecyclerView notify call to keep rows in
     * step.
     */
    List<OrderDetails> orderDetailses;

    public MyOrdersAdapter(Context context, List<OrderDetails> od) {
        mContext = context;
        orderDetailses = od;
    }

    /**
     * Only the more-details layout is wired to onClick, so taps elsewhere on the row do nothing.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private RobotoTextViewRegular orderId, date, amount, status;
        private RobotoTextViewMedium type;
        private LinearLayout moreDetails;

        public MyViewHolder(View view) {
            super(view);
            orderId = (RobotoTextViewRegular) view.findViewById(R.id.tv_order_id);
            date = (RobotoTextViewRegular) view.findViewById(R.id.tv_date);
            amount = (RobotoTextViewRegular) view.findViewById(R.id.tv_amount);
            status = (RobotoTextViewRegular) view.findViewById(R.id.tv_status);
            type = (RobotoTextViewMedium) view.findViewById(R.id.tv_type);
            moreDetails = (LinearLayout) view.findViewById(R.id.ll_more_details);
            moreDetails.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            Intent i = new Intent(mContext, OrderDetailsActivity.class);
            Gson gson = new Gson();
            // getAdapterPosition gives the row's current position in the adapter, so the order
            // serialized is the one at this row now, even if the holder was bound earlier. The
            // JSON goes out under the itemDetails extra key.
            String itemDetails = gson.toJson(orderDetailses.get(getAdapterPosition()));
            i.putExtra("itemDetails", itemDetails);
            mContext.startActivity(i);

        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_orders_recyclerview_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        OrderDetails odetails = orderDetailses.get(position);

        // The type is trimmed and matched ignoring case. drugs and diagnostics map to string
        // resources, and any other value is shown as it is. Null or blank clears the text so a
        // recycled row shows nothing old.
        if (odetails.getType() != null && !odetails.getType().trim().equals("")) {
            if (odetails.getType().trim().equalsIgnoreCase("drugs")) {
                holder.type.setText(mContext.getResources().getString(R.string.medicines_txt));
            } else if (odetails.getType().trim().equalsIgnoreCase("diagnostics")) {
                holder.type.setText(mContext.getResources().getString(R.string.labtest_txt));
            } else {
                holder.type.setText(odetails.getType().trim());
            }
        } else {
            holder.type.setText("");
        }

        if (odetails.getOrderId() != null && !odetails.getOrderId().trim().equals("")) {
            // The id goes through Html.fromHtml, so any markup in it is interpreted rather than
            // shown literally.
            holder.orderId.setText(Html.fromHtml(odetails.getOrderId().trim()));
        } else {
            holder.orderId.setText("");
        }

        if (odetails.getOrdered_date() != null && !odetails.getOrdered_date().trim().equals("")) {
            String date = odetails.getOrdered_date();
            // Only a value with a space whose first part contains a hyphen is rewritten. That
            // first part is split as year-month-day and shown as day, then the month number's name
            // from Utility.getShortMonthName, a comma and the year. Any other value is shown
            // unchanged.
            if(date.contains(" ")){
                String arr[] = date.split(" ");
                if(arr[0].contains("-")){
                    arr = arr[0].split("-");
                    date = arr[2] + " " + Utility.getShortMonthName(Integer.parseInt(arr[1])) + ", " +  arr[0];
                }
            }
            holder.date.setText(date);
        } else {
            holder.date.setText("");
        }

        // Zero or negative amounts show nothing. DecimalFormat ##.## keeps at most two decimals
        // and drops trailing zeros, so 1250.50 shows as 1250.5 and 99.999 rounds to 100.
        if (odetails.getNetAmount() > 0.0) {
            holder.amount.setText(mContext.getResources().getString(R.string.rupees_symbol) + " " + new DecimalFormat("##.##").format(odetails.getNetAmount()));
        } else {
            holder.amount.setText("");
        }

        // A payment status other than success (compared ignoring case) wins and is shown. When it
        // is success or null, the order status is shown instead, or nothing if that is blank.
        if (odetails.getPaymentstatus() != null && !odetails.getPaymentstatus().equalsIgnoreCase("success")) {
            holder.status.setText(Html.fromHtml(odetails.getPaymentstatus().trim()));
        } else {
            if (odetails.getOrderPstatus() != null && !odetails.getOrderPstatus().trim().equals(""))
                holder.status.setText(Html.fromHtml(odetails.getOrderPstatus().trim()));
            else
                holder.status.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return orderDetailses.size();
    }
}
