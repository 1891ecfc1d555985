/*
 * Shows the drug items of a cart in a RecyclerView and lets the user change each item's quantity
 * or remove it. Quantity buttons edit the shared Drugsdata list in place and ask the host to
 * redraw through onDrugsRefresh; the adapter never calls notify methods itself. Removal runs
 * confirm dialog, then removeItemFromCart builds the JSON payload, then removeItemFromCartReq
 * posts it with Volley behind a progress dialog. Only a success response removes the row, lowers
 * the cart badge and, once the list is empty, swaps the fragment's cart views for its no-drugs
 * text. The last row alone carries the subtotal and delivery charge.
 */
package com.quaretec.lth.adapters.drugsBrowseandBuy;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quaretec.lth.R;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.app.RobotoButtonTextRegular;
import com.quaretec.lth.app.RobotoTextViewRegular;
import com.quaretec.lth.fragments.labtests.DrugsCartFragment;
import com.quaretec.lth.interfaces.DrugsDiagnosticCartInterface;
import com.quaretec.lth.models.drugsBrowseandBuy.DrugsCart;
import com.quaretec.lth.models.drugsBrowseandBuy.Drugsdata;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.Utility;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DrugsBnBCartAdapter extends RecyclerView.Adapter<DrugsBnBCartAdapter.MyViewHolder> {
    Context mContext;
    private DrugsCart drugsCart;
    /**
     * The same list object that the DrugsCart holds, taken in the constructor, so every quantity
     * edit or removal here also changes the cart model.
     */
    private List<Drugsdata> drugsdata;
    private DrugsDiagnosticCartInterface drugsDiagnosticCartInterface;
    private ProgressDialog mProgressDialog = null;
    /**
     * Badge outside the list whose text is parsed as an integer and lowered by one after each
     * successful removal.
     */
    private TextView tvCartCount = null;

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RobotoTextViewRegular tvDrugName, tvDrugType, tvDrugQty, tvPrice,subTotal,deliveryCharge;
        private ImageView ivClose;
        private Button drugDecrement, drugIncrement;
        private RobotoButtonTextRegular etQuantity;
        private LinearLayout layoutSubTotal;


        public MyViewHolder(View view) {
            super(view);
            tvDrugName = (RobotoTextViewRegular) view.findViewById(R.id.tv_drug_name);
            tvDrugType = (RobotoTextViewRegular) view.findViewById(R.id.tv_drug_type);
            tvDrugQty = (RobotoTextViewRegular) view.findViewById(R.id.tv_drug_qty);
            etQuantity = (RobotoButtonTextRegular) view.findViewById(R.id.drug_quantity);
            tvPrice = (RobotoTextViewRegular) view.findViewById(R.id.tv_price);
            ivClose = (ImageView) view.findViewById(R.id.iv_close);
            layoutSubTotal = (LinearLayout) view.findViewById(R.id.layout_sub_total);
            subTotal = (RobotoTextViewRegular) view.findViewById(R.id.sub_total);
            deliveryCharge = (RobotoTextViewRegular) view.findViewById(R.id.delivery_charge);
            drugDecrement = (Button) view.findViewById(R.id.drug_decrement);
            drugIncrement = (Button) view.findViewById(R.id.drug_increment);
            // One listener serves all three buttons; onClick picks the action by comparing view
            // ids.
            ivClose.setOnClickListener(this);
            drugDecrement.setOnClickListener(this);
            drugIncrement.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Before asking for confirmation, rxCountFlag becomes 1 if any other row's type
            // differs from the OTC label, ignoring case. Example: removing an OTC item from a cart
            // that also holds an Rx item gives 1; removing the only Rx item from a cart of OTC
            // items gives 0.
            if(v.getId()==ivClose.getId()){
                // 1 if any other item in the cart is not an OTC drug
                int rxCountFlag=0;
                for (int i=0;i<drugsdata.size();i++){
                    if(i!=getAdapterPosition() && !drugsdata.get(i).getDrugtype().equalsIgnoreCase(mContext.getResources().getString(R.string.otc_txt))){
                        rxCountFlag=1;
                        break;
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(drugsdata.get(getAdapterPosition()).getDrug_name() + " will be removed from cart. Are you sure?");
                // Copied to a final local so the anonymous listener can use it; the value is fixed
                // when the dialog opens.
                final int finalRxCountFlag = rxCountFlag;
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The position is read again when Yes is pressed, not when the dialog was
                        // built.
                        removeItemFromCart(getAdapterPosition(), finalRxCountFlag);
                    }
                });

                builder.setNegativeButton("No", null);
                builder.show();
            }
            else if(v.getId()==drugDecrement.getId()){
                // The current quantity is read back from the displayed text, not the model, so
                // that text must hold a plain integer as onBindViewHolder writes it.
                int qty=Integer.valueOf(etQuantity.getText().toString());
                // Decrementing stops at 1; taking an item to zero is done through the close icon
                // instead.
                if(qty>1){
                    // The row total is recomputed from the unit MRP rather than adjusted. Example:
                    // MRP 45.5 with quantity going from 3 to 2 gives 91.0.
                    double totPrice = drugsdata.get(getAdapterPosition()).getMrp_price() * (qty-1);
                    drugsdata.get(getAdapterPosition()).setItemQuantity(qty-1);
                    drugsdata.get(getAdapterPosition()).setItemTotalPrice(totPrice);
                    // Passing 0 leaves the redraw to the host; this class does not refresh its own
                    // rows here.
                    drugsDiagnosticCartInterface.onDrugsRefresh(0);
                }
            }
            else if(v.getId()==drugIncrement.getId()){
                int qty=Integer.valueOf(etQuantity.getText().toString());
                // Unlike decrement, there is no upper limit on the quantity.
                double totPrice = drugsdata.get(getAdapterPosition()).getMrp_price() * (qty+1);
                drugsdata.get(getAdapterPosition()).setItemQuantity(qty+1);
                drugsdata.get(getAdapterPosition()).setItemTotalPrice(totPrice);
                drugsDiagnosticCartInterface.onDrugsRefresh(0);
            }
        }
    }

    /**
     * The chain getCartData().getDrugs().getDrugsdata() must yield non-null objects, or the
     * constructor throws a NullPointerException.
     */
    public DrugsBnBCartAdapter(Context mContext, DrugsCart dCart, DrugsDiagnosticCartInterface dDCInterface, TextView tvCartCount) {
        this.mContext = mContext;
        this.drugsCart = dCart;
        drugsdata=drugsCart.getCartData().getDrugs().getDrugsdata();
        this.drugsDiagnosticCartInterface = dDCInterface;
        this.tvCartCount = tvCartCount;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.drugs_bnb_cart_rec_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        Drugsdata dData = drugsdata.get(position);

        holder.tvDrugName.setText(dData.getDrug_name());
        holder.etQuantity.setText(String.valueOf(dData.getItemQuantity()));
        // The "##.##" pattern keeps at most two decimals and drops trailing zeros, so 91.0 prints
        // as "91" and 91.5 as "91.5".
        holder.tvPrice.setText(mContext.getResources().getString(R.string.rupees_symbol) + " " + new DecimalFormat("##.##").format(dData.getItemTotalPrice()));

        // Only a type equal to "OTC", ignoring case, gets the green OTC label; every other type is
        // shown in red as Rx.
        if(dData.getDrugtype().equalsIgnoreCase("OTC")) {
            holder.tvDrugType.setText(mContext.getResources().getString(R.string.otc_txt));
            holder.tvDrugType.setTextColor(Color.parseColor("#4C9141"));
        }
        else{
            holder.tvDrugType.setTextColor(Color.parseColor("#FF4040"));
            holder.tvDrugType.setText(mContext.getResources().getString(R.string.rx_txt));
        }

        // Pack quantity is item quantity times the moq string parsed as an int. Example: quantity
        // 2 with moq "10" shows "20 " followed by the SKU type. A non-numeric moq throws
        // NumberFormatException.
        holder.tvDrugQty.setText(dData.getItemQuantity()*Integer.parseInt(dData.getMoq())+" "+dData.getSku_type());
        // The summary is recomputed over the whole list each time the last row binds, so it
        // reflects edits only after the host redraws that row.
        if(position==drugsdata.size()-1){
            holder.layoutSubTotal.setVisibility(View.VISIBLE);
            double sTotal=0.0;
            for (int i=0;i<drugsdata.size();i++ ){
                sTotal=sTotal+drugsdata.get(i).getItemTotalPrice();
            }
            holder.subTotal.setText(mContext.getResources().getString(R.string.rupees_symbol) + " " + new DecimalFormat("##.##").format(sTotal));
            // Delivery is free once the subtotal reaches the cart's threshold. With a threshold of
            // 500, a subtotal of 499.99 shows the charge and 500 shows "0".
            if(sTotal<drugsCart.getDrugMaxValue())
                holder.deliveryCharge.setText(mContext.getResources().getString(R.string.rupees_symbol) + " " + new DecimalFormat("##.##").format(drugsCart.getDrugDeliveryCharge()));
            else
                holder.deliveryCharge.setText(mContext.getResources().getString(R.string.rupees_symbol) + " 0");
        }
        else {
            // Holders are recycled, so a holder that once showed the last row would keep its
            // summary visible without this.
            holder.layoutSubTotal.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return drugsdata.size();
    }

    private void quantityDialog(final int pos){
        final Dialog alertDialog = new Dialog(mContext);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setContentView(R.layout.dialog_list);
        ListView lv = (ListView) alertDialog.findViewById(R.id.lv);
        TextView dialogTitle = (TextView) alertDialog.findViewById(R.id.dialogTitle);
        dialogTitle.setText("Select the quantity");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, R.layout.dialog_list_item, mContext.getResources().getStringArray(R.array.quantity));
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The quantity is the tapped row index plus one, whatever the entry's text says.
                // The first entry of the quantity array means 1, and the total is MRP times that.
                double totPrice = drugsdata.get(pos).getMrp_price() * (position + 1);

                drugsdata.get(pos).setItemQuantity(position+1);
                drugsdata.get(pos).setItemTotalPrice(totPrice);
                drugsDiagnosticCartInterface.onDrugsRefresh(0);
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    private void removeItemFromCart(int pos, int rxCountFlag){
        JSONObject removeFromCart = new JSONObject();
        try {
            // The user id goes out as a string; with no stored id it is "-1".
            removeFromCart.put("user_id", String.valueOf(AppPreferences.getInstance(mContext).getInt("user_id", -1)));
            removeFromCart.put("drug_id", drugsdata.get(pos).getDrug_id());
            removeFromCart.put("orderId",drugsCart.getCartData().getDrugs().getOrder_id());
            removeFromCart.put("trans_id", drugsCart.getTran_id());
            removeFromCart.put("suborder_id", drugsdata.get(pos).getSuborder_id());
            // Sends the 0/1 flag worked out in onClick, saying whether any other non-OTC item
            // stays in the cart.
            removeFromCart.put("rxcount", rxCountFlag);

            JSONObject jsonObject=new JSONObject();
            jsonObject.put("Drugremove", removeFromCart);
            // When offline, only a toast is shown and the list stays unchanged. A JSONException
            // while building the payload is only printed.
            if (Utility.isNetworkAvailable(mContext)) {
                removeItemFromCartReq(jsonObject,pos);
            }
            else {
                Toast.makeText(mContext, mContext.getString(R.string.no_network), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * pos is captured when the request is made and used as is once the response arrives.
     */
    private void removeItemFromCartReq(JSONObject params,final int pos){
        Log.d("params remove cart :",params.toString());
        showProgressDialog();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Const.DRUGS_REMOVE, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                try {
                    if (response.getString("status").equalsIgnoreCase("success")) {
                        // Local removal happens only after a "success" status, ignoring case. Any
                        // other status leaves the row in place with no message to the user.
                        drugsdata.remove(pos);
                        drugsDiagnosticCartInterface.onDrugsRefresh(pos);
                        // Example: a badge reading "3" becomes 2 and stays visible; "1" becomes 0
                        // and is hidden.
                        int count=Integer.parseInt(tvCartCount.getText().toString())-1;
                        tvCartCount.setText(String.valueOf(count));
                        tvCartCount.setVisibility(View.VISIBLE);
                        if(count<=0){
                            tvCartCount.setVisibility(View.GONE);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even when reading the response failed. An empty list hides the cart views
                // through static fields on DrugsCartFragment and shows the no-drugs text.
                if(drugsdata.size()==0){
                    DrugsCartFragment.mDrugsRecyLay.setVisibility(View.GONE);
                    DrugsCartFragment.layoutDis.setVisibility(View.GONE);
                    DrugsCartFragment.noDrugText.setVisibility(View.VISIBLE);

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the dialog closes and only a log line is written;
                // the cart stays as it was.
                VolleyLog.d("", "Error: " + error.getMessage());
                hideProgressDialog();
            }
        }) {
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonObjReq, "");
    }

    private void showProgressDialog(){
        // A new non-cancelable dialog is made on every call, blocking the screen until the
        // response handler hides it. The field keeps only the latest one.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(mContext.getResources().getString(R.string.loading_txt));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    private void hideProgressDialog(){
        // Expects showProgressDialog to have run first, since it reads the field without a null
        // check.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
