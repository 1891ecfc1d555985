/*
 * Shows one order as a RecyclerView list, one row per entry of the order's item list, each with
 * merchant, product and status. Row 0 also shows the customer's personal details and the order id.
 * The last row shows the payment summary, so in a single-item order one row shows both. Tapping a
 * row's info area calls infoDialog with that row's current position, which builds a dialog of that
 * item's full details from the same OrderDetails. Labels are bolded with HTML through
 * Html.fromHtml.
 */
package com.quaretec.lth.adapters.labtests;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaretec.lth.R;
import com.quaretec.lth.app.RobotoTextViewMedium;
import com.quaretec.lth.app.RobotoTextViewRegular;
import com.quaretec.lth.models.labtests.OrderDetails;
import com.quaretec.lth.models.labtests.OrderItemDetails;

public class MyOrderDetailsAdapter extends RecyclerView.Adapter<MyOrderDetailsAdapter.MyViewHolder> {
    Context mContext;
    /**
     * Holds the single order shown. The item list is read from it on every bind and count, so the
     * size and the item at each position come from the same list.
     */
    OrderDetails orderDetailses;
    private ProgressDialog mProgressDialog = null;

    public MyOrderDetailsAdapter(Context mContext, OrderDetails orderDetails) {
        this.mContext = mContext;
        this.orderDetailses = orderDetails;
    }

    /*
     *
     * @ Args : position
     */
    private void infoDialog(int position) {

        // A new dialog is built on every tap. Each field is read from the item at the given
        // position, except the transaction id, which belongs to the whole order.
        final Dialog dialog = new Dialog(mContext);
        // The title feature must be requested before setContentView. Android throws if a window
        // feature is requested after content has been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_order_details);

        ((TextView) dialog.findViewById(R.id.tv_transcript_id)).setText(Html.fromHtml("<b>Transaction id: " + " </b>" + orderDetailses.getTranscationID()));
        ((TextView) dialog.findViewById(R.id.tv_order_id)).setText(Html.fromHtml("<b>Order id: </b>" + orderDetailses.getItem_details().get(position).getOrderId()));
        ((TextView) dialog.findViewById(R.id.tv_product_name)).setText(Html.fromHtml("<b>Product Name: " + " </b>" + orderDetailses.getItem_details().get(position).getItemname()));
        ((TextView) dialog.findViewById(R.id.tv_merchent_name)).setText(Html.fromHtml("<b>Merchant Name: " + " </b>" + orderDetailses.getItem_details().get(position).getMerchantname()));
        ((TextView) dialog.findViewById(R.id.tv_sub_order_id)).setText(Html.fromHtml("<b>Suborder id: " + " </b>" + orderDetailses.getItem_details().get(position).getSuborderid()));
        ((TextView) dialog.findViewById(R.id.tv_delivery_type)).setText(Html.fromHtml("<b>Delivery Type: </b>" + orderDetailses.getItem_details().get(position).getDeliverytype()));
        ((TextView) dialog.findViewById(R.id.tv_appointment)).setText(Html.fromHtml("<b>Appointment: " + " </b>" + orderDetailses.getItem_details().get(position).getDelivery_time()));
        // equalsIgnoreCase means "Drugs" also matches. Drug items show getItem_price and every
        // other type shows getPrice.
        if (orderDetailses.getItem_details().get(position).getType().equalsIgnoreCase("drugs")) {
            ((TextView) dialog.findViewById(R.id.tv_price)).setText(Html.fromHtml("<b>Price: " + " </b>" + "\u20B9" + orderDetailses.getItem_details().get(position).getItem_price()));
        } else {
            ((TextView) dialog.findViewById(R.id.tv_price)).setText(Html.fromHtml("<b>Price: </b>" + "\u20B9" + orderDetailses.getItem_details().get(position).getPrice()));
        }

        ((TextView) dialog.findViewById(R.id.tv_status)).setText(Html.fromHtml("<b>Status: </b>" + orderDetailses.getItem_details().get(position).getOrderstatus()));

        // The only button just closes the dialog. Nothing in the order is changed.
        Button yes = (Button) dialog.findViewById(R.id.dialogBtnOk);
        yes.setText("Ok");
        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        // The dialog is not cancelable-restricted, so back or an outside tap can also close it.
        dialog.show();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.order_details_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Binds the item at this position. The personal and payment blocks below come from the
        // order, not from the item.
        final OrderItemDetails item_details = (OrderItemDetails) orderDetailses.getItem_details().get(position);

        holder.tvMerchentName.setText(item_details.getMerchantname());
        holder.tvProductName.setText(item_details.getItemname());
        holder.tvStatus.setText(item_details.getOrderstatus());

        // The else branch is needed because holders are recycled. A holder that once showed row 0
        // would otherwise keep showing personal details on other rows.
        if (position == 0) {
            OrderDetails odetails = orderDetailses;
            holder.layoutPersonalDetails.setVisibility(View.VISIBLE);

            holder.tvName.setText(Html.fromHtml("<b>Name: </b>" + odetails.getPersonaldetails().getName()));
            holder.tvEmail.setText(Html.fromHtml("<b>Email: </b>" + odetails.getPersonaldetails().getEmail()));
            holder.tvPhoneNo.setText(Html.fromHtml("<b>Phone: </b>" + odetails.getPersonaldetails().getPhno()));
            // The address is the location, city, state and pincode joined with ", " in that order.
            holder.tvAddress.setText(Html.fromHtml("<b>Delivery Address: </b>" + odetails.getPersonaldetails().getLocation() + ", " + odetails.getPersonaldetails().getCity() + ", " + odetails.getPersonaldetails().getState() + ", " + odetails.getPersonaldetails().getPincode()));
            holder.tvOrderId.setText(Html.fromHtml("<b>Order id: </b>" + odetails.getOrderId()));

        } else {
            holder.layoutPersonalDetails.setVisibility(View.GONE);
        }
        // True only for the last item. With one item, position 0 meets both this check and the one
        // above.
        if (position == orderDetailses.getItem_details().size() - 1) {
            OrderDetails odetails = orderDetailses;
            holder.layoutPaymentDetails.setVisibility(View.VISIBLE);
            holder.tvPaymentStatus.setText(Html.fromHtml("<b>Payment Status: </b>" + odetails.getPaymentstatus()));
            holder.tvPaidThrough.setText(Html.fromHtml("<b>Paid Through: </b>" + odetails.getPaidthrough()));
            // Amounts are shown as returned, with only the rupee sign in front and no rounding or
            // formatting.
            holder.tvGrossTotal.setText("\u20B9" + odetails.getGrossamount());
            holder.tvDeliveryCharge.setText("\u20B9" + odetails.getDeliveryCharge());
            holder.tvDiscount.setText("\u20B9" + odetails.getDiscount());
            holder.tvNetPayable.setText("\u20B9" + odetails.getPayable());
        } else {
            holder.layoutPaymentDetails.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // The row count is the number of items in the order, so an empty item list shows no rows,
        // and neither the personal block nor the payment block appears.
        return orderDetailses.getItem_details().size();
    }

    /**
     * A non-static inner class, so onClick can call the adapter's infoDialog.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private RobotoTextViewRegular tvName;
        private RobotoTextViewRegular tvEmail;
        private RobotoTextViewRegular tvPhoneNo;
        private RobotoTextViewRegular tvAddress;
        private RobotoTextViewRegular tvOrderId;
        private RobotoTextViewRegular tvTranscriptId;
        private RobotoTextViewRegular tvMerchentName;
        private RobotoTextViewRegular tvSubOrderId;
        private RobotoTextViewRegular tvProductName;
        private RobotoTextViewRegular tvDeliveryType;
        private RobotoTextViewRegular tvAppointment;
        private RobotoTextViewRegular tvPrice;
        private RobotoTextViewRegular tvStatus;

        private LinearLayout layoutPaymentDetails, layoutPersonalDetails;

        private RobotoTextViewRegular tvPaymentStatus;
        private RobotoTextViewRegular tvPaidThrough;
        private RobotoTextViewMedium tvGrossTotal;
        private RobotoTextViewMedium tvDeliveryCharge;
        private RobotoTextViewMedium tvDiscount;
        private RobotoTextViewMedium tvNetPayable;
        private LinearLayout info;

        public MyViewHolder(View view) {
            super(view);

            // The personal and payment layouts are shown or hidden per row in onBindViewHolder.
            layoutPersonalDetails = (LinearLayout) view.findViewById(R.id.layout_personal_details);
            tvName = (RobotoTextViewRegular) view.findViewById(R.id.tv_name);
            tvEmail = (RobotoTextViewRegular) view.findViewById(R.id.tv_email);
            tvPhoneNo = (RobotoTextViewRegular) view.findViewById(R.id.tv_phone_no);
            tvAddress = (RobotoTextViewRegular) view.findViewById(R.id.tv_address);
            tvOrderId = (RobotoTextViewRegular) view.findViewById(R.id.tv_order_id);
            tvTranscriptId = (RobotoTextViewRegular) view.findViewById(R.id.tv_transcript_id);
            tvMerchentName = (RobotoTextViewRegular) view.findViewById(R.id.tv_merchent_name);
            tvSubOrderId = (RobotoTextViewRegular) view.findViewById(R.id.tv_sub_order_id);
            tvProductName = (RobotoTextViewRegular) view.findViewById(R.id.tv_product_name);
            tvDeliveryType = (RobotoTextViewRegular) view.findViewById(R.id.tv_delivery_type);
            tvAppointment = (RobotoTextViewRegular) view.findViewById(R.id.tv_appointment);
            tvPrice = (RobotoTextViewRegular) view.findViewById(R.id.tv_price);
            tvStatus = (RobotoTextViewRegular) view.findViewById(R.id.tv_status);

            layoutPaymentDetails = (LinearLayout) view.findViewById(R.id.layout_payment_details);
            tvPaymentStatus = (RobotoTextViewRegular) view.findViewById(R.id.tv_payment_status);
            tvPaidThrough = (RobotoTextViewRegular) view.findViewById(R.id.tv_paid_through);
            tvGrossTotal = (RobotoTextViewMedium) view.findViewById(R.id.tv_gross_total);
            tvDeliveryCharge = (RobotoTextViewMedium) view.findViewById(R.id.tv_delivery_charge);
            tvDiscount = (RobotoTextViewMedium) view.findViewById(R.id.tv_discount);
            tvNetPayable = (RobotoTextViewMedium) view.findViewById(R.id.tv_net_payable);

            // Only the info area is clickable, and its listener is set once per holder, not on
            // every bind.
            info = (LinearLayout) view.findViewById(R.id.info);
            info.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (v.getId() == info.getId()) {
                // getAdapterPosition gives the row's position at tap time, so the dialog matches
                // the item shown even after the list shifts.
                infoDialog(getAdapterPosition());
            }

        }
    }
}
