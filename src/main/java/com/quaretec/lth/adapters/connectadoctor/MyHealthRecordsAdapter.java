/*
 * Lists a user's pending prescription carts in my_health_records_recyclerview_item rows, showing a
 * date taken from each cart's title and its prescription id. Each holder handles its own clicks:
 * the upload and view buttons serialize the row's PendingMyCart to JSON with Gson and open
 * UploadPrescriptionActivity or PrescriptionsDisplayActivity with it. A private helper posts a
 * cart-details request through Volley, showing the adapter's shared progress dialog while it runs,
 * and opens PaymentActivity with the parsed cart. Another helper converts dp to pixels.
 */
package com.quaretec.lth.adapters.connectadoctor;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.connectadoctor.PrescriptionsDisplayActivity;
import com.quaretec.lth.activities.uploadprescription.PaymentActivity;
import com.quaretec.lth.activities.uploadprescription.UploadPrescriptionActivity;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.app.RobotoTextViewMedium;
import com.quaretec.lth.app.RobotoTextViewRegular;
import com.quaretec.lth.models.DetailedCart;
import com.quaretec.lth.models.DiagPrices;
import com.quaretec.lth.models.DrugPrices;
import com.quaretec.lth.models.uploadprescription.PendingMyCart;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyHealthRecordsAdapter extends RecyclerView.Adapter<MyHealthRecordsAdapter.MyViewHolder> {
    Context mContext;
    public ImageLoader mImageLoader;
    List<PendingMyCart> pendingMyCart;
    private ProgressDialog mProgressDialog = null;


    public MyHealthRecordsAdapter(Context context, List<PendingMyCart> pMyCart) {
        mContext = context;
        pendingMyCart = pMyCart;
        mImageLoader = AppController.getInstance().getImageLoader();

        // A single non-cancelable dialog is built per adapter and reused by every cart request, so
        // the user cannot dismiss it while a request runs; both response callbacks hide it again.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage("loading...");
        mProgressDialog.setCancelable(false);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_health_records_recyclerview_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        PendingMyCart pMyCart = pendingMyCart.get(position);

        // The first 10 characters of the title serve as the date; a title shorter than 10
        // characters throws StringIndexOutOfBoundsException during binding.
        holder.date.setText(pMyCart.getTitle().substring(0, 10));
        holder.prescriptionId.setText(pMyCart.getPrescriptionId());
    }

    @Override
    public int getItemCount() {
        return pendingMyCart.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RobotoTextViewRegular date;
        private RobotoTextViewRegular prescriptionId;
        private RobotoTextViewMedium name;
        private Button viewButton;
        private Button upload;
        private LinearLayout prescriptionsLayout;

        /**
         * The row root and both buttons share this holder as their listener, and onClick tells
         * them apart by view id.
         */
        public MyViewHolder(View view) {
            super(view);
            prescriptionId = (RobotoTextViewRegular) view.findViewById(R.id.prescription_id);
            name = (RobotoTextViewMedium) view.findViewById(R.id.name);
            upload = (Button) view.findViewById(R.id.upload);
            viewButton = (Button) view.findViewById(R.id.view);
            date = (RobotoTextViewRegular) view.findViewById(R.id.date);

            prescriptionsLayout = (LinearLayout) view.findViewById(R.id.prescriptions_layout);

            view.setOnClickListener(this);
            upload.setOnClickListener(this);
            viewButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Compares ids rather than view references; a click on the row root also runs this
            // method and acts only if its id equals one of the buttons' ids.
            if(v.getId() == upload.getId()){
                Intent i = new Intent(mContext, UploadPrescriptionActivity.class);

                Gson gson = new Gson();
                // getAdapterPosition is read at click time, so the cart matches the row's current
                // place in the list rather than the position it was bound at.
                PendingMyCart pMyCart = pendingMyCart.get(getAdapterPosition());
                // The whole cart goes as a JSON string under "prescriptions" with
                // "isPrescriptionsAvailable" set to true; both buttons send the same extras and
                // differ only in the activity they start.
                i.putExtra("prescriptions", gson.toJson(pMyCart).toString());
                i.putExtra("isPrescriptionsAvailable", true);
                mContext.startActivity(i);
            } else if( v.getId() == viewButton.getId()){
                Intent i = new Intent(mContext, PrescriptionsDisplayActivity.class);

                Gson gson = new Gson();
                PendingMyCart pMyCart = pendingMyCart.get(getAdapterPosition());
                i.putExtra("prescriptions", gson.toJson(pMyCart).toString());
                i.putExtra("isPrescriptionsAvailable", true);
                mContext.startActivity(i);

            }
        }
    }





    /**
     * Sends a POST to Const.CART_DETAILS whose body nests userid and prescReqid inside a getCart
     * object, and on success opens PaymentActivity with the parsed cart.
     */
    private void getCartItems(String prescriptionId) {

        mProgressDialog.show();
        JSONObject jsonObj = new JSONObject();


        try {
            JSONObject jObj = new JSONObject();
            // The user id is read from AppPreferences under "user_id" with -1 as the fallback
            // passed in, so a missing id is sent as -1 rather than left out.
            jObj.put("userid", AppPreferences.getInstance(mContext).getInt("user_id", -1));
            jObj.put("prescReqid", prescriptionId);

            jsonObj.put("getCart", jObj);

        } catch (JSONException e) {
            // A JSONException here leaves getCart unset, and the request below is still sent with
            // an empty body object.
            e.printStackTrace();
        }


        String url = Const.CART_DETAILS;


        Log.d("", "URL : " + url);
        Log.d("", "jsonObj : " + jsonObj.toString());

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, jsonObj, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // Hidden before any parsing, so a parse failure below still leaves the dialog
                // closed.
                mProgressDialog.hide();
                Log.d("", "Cart Items Response :: " + response);
                Gson gson = new Gson();

                try {


                    // Gson maps the whole response onto DetailedCart; a response without the
                    // expected cart items makes the getters below throw, and the catch only prints
                    // the stack trace, so no payment screen opens.
                    DetailedCart detailedCart = gson.fromJson(response.toString(), DetailedCart.class);
                    double totAmount = 0.0;

                    // Only the first entry of each price list counts: a first drug net amount of
                    // 120.0 and a first diagnostic net amount of 80.0 give 200.0, and an empty
                    // list adds nothing.
                    if (detailedCart.getGetCartItems().getDrugPrices().size() > 0) {

                        DrugPrices drugPrice = detailedCart.getGetCartItems().getDrugPrices().get(0);
                        double drugPrices = drugPrice.getNetAmt();
                        totAmount += drugPrices;
                    }

                    if (detailedCart.getGetCartItems().getDiagPrices().size() > 0) {

                        DiagPrices diagPrice = detailedCart.getGetCartItems().getDiagPrices().get(0);
                        double diagPrices = diagPrice.getNetAmt();
                        totAmount += diagPrices;
                    }

                    Intent i = new Intent(mContext, PaymentActivity.class);
                    // The cart is serialized again from the parsed object, so any response fields
                    // that DetailedCart does not map are dropped from what PaymentActivity
                    // receives.
                    i.putExtra("detailedCartString", gson.toJson(detailedCart).toString());
                    mContext.startActivity(i);


                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("", "Error: " + error.getMessage());
                // On error the message is logged and the dialog is closed; no screen opens and the
                // user gets no other feedback.
                mProgressDialog.hide();
            }
        }) {

            // High priority lets Volley dispatch this request ahead of normal and low priority
            // requests already waiting in the queue.
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "");
    }


    /**
     * Converts a length in dp to pixels using the screen density from the adapter's context.
     */
    private int dtTOPx(int dps) {
        Resources r = mContext.getResources();
        float scale = r.getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 5 dp at density 1.5 is 7.5,
        // plus 0.5 gives 8; 7 dp at density 2.75 is 19.25, plus 0.5 gives 19.75, which truncates
        // to 19.
        int pixels = (int) (dps * scale + 0.5f);
        return pixels;
    }
}
