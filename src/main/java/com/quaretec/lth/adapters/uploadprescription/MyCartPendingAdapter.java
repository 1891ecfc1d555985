/*
 * Lists pending prescription carts from a list of PendingMyCart supplied by the caller, with each
 * row showing a title and a prescription id. Tapping a cancelled entry opens
 * MyCartActivityCustomTab for that prescription, passing it both as intent extras and through that
 * activity's static userId and prescrptionId. Tapping any other entry, when a network is
 * available, posts a cart-details request. On a reply that parses, it opens PaymentActivity with
 * the cart as a JSON string. One non-cancelable progress dialog, built in the constructor, covers
 * the request, and either Volley listener closes it.
 */
package com.quaretec.lth.adapters.uploadprescription;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.uploadprescription.MyCartActivityCustomTab;
import com.quaretec.lth.activities.uploadprescription.PaymentActivity;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.app.RobotoTextViewMedium;
import com.quaretec.lth.app.RobotoTextViewRegular;
import com.quaretec.lth.models.DetailedCart;
import com.quaretec.lth.models.uploadprescription.PendingMyCart;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.Utility;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCartPendingAdapter extends RecyclerView.Adapter<MyCartPendingAdapter.MyViewHolder> {


    /**
     * Used for preferences, toasts, the progress dialog and starting activities, so it has to be a
     * context that can show a dialog, such as an Activity.
     */
    Context mContext;
    /**
     * Stored as passed in, and adapter positions index straight into it.
     */
    List<PendingMyCart> pendingMyCart;
    private ProgressDialog mProgressDialog = null;

    public MyCartPendingAdapter(Context context, List<PendingMyCart> pMyCart) {
        mContext = context;
        pendingMyCart = pMyCart;
        // Created once per adapter and reused for every request; setCancelable(false) stops the
        // back key from closing it while a request runs.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage("loading...");
        mProgressDialog.setCancelable(false);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private RobotoTextViewRegular prescriptionId;
        private RobotoTextViewMedium name;

        public MyViewHolder(View view) {
            super(view);
            prescriptionId = (RobotoTextViewRegular) view.findViewById(R.id.prescription_id);
            name = (RobotoTextViewMedium) view.findViewById(R.id.name);

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Cancelled carts go back to the editable cart screen; every other cart goes to
            // payment once its details have been fetched.
            if (pendingMyCart.get(getAdapterPosition()).isCancelled()) {
                Intent i = new Intent(mContext, MyCartActivityCustomTab.class);
                // user_id falls back to -1 when it is not stored; here it goes out as a String
                // extra, while the static field below keeps it as an int.
                i.putExtra("userId", String.valueOf(AppPreferences.getInstance(mContext).getInt("user_id", -1)));
                i.putExtra("prescriptionId", pendingMyCart.get(getAdapterPosition()).getPrescriptionId());
                // The static fields are assigned before startActivity, so they already hold this
                // cart when the new activity starts.
                MyCartActivityCustomTab.userId = AppPreferences.getInstance(mContext).getInt("user_id", -1);
                MyCartActivityCustomTab.prescrptionId = pendingMyCart.get(getAdapterPosition()).getPrescriptionId();
                mContext.startActivity(i);
            } else {
                if (Utility.isNetworkAvailable(mContext)) {
                    getCartItems(pendingMyCart.get(getAdapterPosition()).getPrescriptionId());
                } else {
                    // When offline, no request is made and the dialog is not shown.
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.no_network), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_pending_recyclerview_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        PendingMyCart pMyCart = pendingMyCart.get(position);
        holder.name.setText(pMyCart.getTitle());
        holder.prescriptionId.setText(pMyCart.getPrescriptionId());
    }

    @Override
    public int getItemCount() {
        return pendingMyCart.size();
    }

    /**
     * Posts {"getCart":{"userid":..,"prescReqid":..}} to Const.CART_DETAILS. The progress dialog
     * shown here is dismissed in both the success and the error listener.
     */
    private void getCartItems(String prescriptionId) {
        // Shown before the body is built, so a tap that starts a request always blocks the screen
        // until a listener runs.
        mProgressDialog.show();
        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jObj = new JSONObject();
            // Uses the same user_id preference as the cancelled-cart path, with -1 when it is
            // missing.
            jObj.put("userid", AppPreferences.getInstance(mContext).getInt("user_id", -1));
            jObj.put("prescReqid", prescriptionId);
            jsonObj.put("getCart", jObj);
        } catch (JSONException e) {
            // A JSONException only prints its trace, and the request still goes out with whatever
            // was put before the failure.
            e.printStackTrace();
        }
        String url = Const.CART_DETAILS;
        Log.d("", "URL : " + url);
        Log.d("", "jsonObj : " + jsonObj.toString());

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, jsonObj, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The dialog is dismissed before parsing so it closes even if the response cannot be
                // read.
                mProgressDialog.dismiss();
                Log.d("", "Cart Items Response :: " + response);
                Gson gson = new Gson();
                try {
                    // Falls into the catch below when the body cannot be mapped to DetailedCart,
                    // or when getGetCartItems or one of its price lists is null.
                    DetailedCart detailedCart = gson.fromJson(response.toString(), DetailedCart.class);
                    // Adds the net amount of the first drug-price entry and of the first
                    // diagnostics-price entry, each only when its list is not empty: 250.0 and
                    // 80.0 give 330.0, and with an empty diagnostics list the total is 250.0.
                    double totAmount = 0;
                    if (detailedCart.getGetCartItems().getDrugPrices().size() > 0) {
                        totAmount = totAmount + detailedCart.getGetCartItems().getDrugPrices().get(0).getNetAmt();
                    }
                    if (detailedCart.getGetCartItems().getDiagPrices().size() > 0) {
                        totAmount = totAmount + detailedCart.getGetCartItems().getDiagPrices().get(0).getNetAmt();
                    }
                    Intent i = new Intent(mContext, PaymentActivity.class);
                    // PaymentActivity receives the cart as Gson re-serialises it, not the raw
                    // response text.
                    i.putExtra("detailedCartString", gson.toJson(detailedCart).toString());
                    mContext.startActivity(i);
                } catch (Exception ex) {
                    // On any parse failure no screen opens, and the dialog has already been closed
                    // above.
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("", "Error: " + error.getMessage());
                // Closing the dialog here lets the user tap another row after a failed request.
                mProgressDialog.dismiss();
            }
        }) {


            @Override
            public Request.Priority getPriority() {
                // HIGH lets Volley dispatch this request ahead of lower-priority requests waiting
                // in the same queue.
                return Request.Priority.HIGH;
            }

        };
        // Adding request to volley request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "");
    }

}
