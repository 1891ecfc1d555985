/*
 * Shows a checkout summary for a cart that arrives as JSON in the "detailedCartString" intent
 * extra, and posts the order to the server. onCreate parses the cart with Gson and flattens drug
 * and diagnostic items into one PaymentDetails list for the RecyclerView. It also sets the button
 * label and the net totals. The button listener, attached in findViews, reads the parsed
 * detailedCart only when tapped, after onCreate has filled it. It then calls CheckOut, which
 * builds a nested JSON body and sends it through the app's Volley queue. A "success" status opens
 * PrescriptionReceivedActivity with the transaction id and closes this screen.
 */
package com.quaretec.lth.activities.uploadprescription;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.quaretec.lth.R;
import com.quaretec.lth.adapters.uploadprescription.PaymentDetailsAdapter;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.app.RobotoButtonTextRegular;
import com.quaretec.lth.app.RobotoTextViewRegular;
import com.quaretec.lth.models.DetailedCart;
import com.quaretec.lth.models.uploadprescription.PaymentDetails;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends AppCompatActivity {

    private RecyclerView detailedRecyclerView;
    private RobotoTextViewRegular drugsTotal, diagnosticsTotal, total;
    private RobotoButtonTextRegular consultationSubmitBtn;
    private PaymentDetailsAdapter paymentDetailsAdapter;
    /**
     * Filled once in onCreate, drug rows first and then diagnostic rows, and handed to the adapter
     * as the same list instance.
     */
    List<PaymentDetails> paymentDetails = new ArrayList<>();
    /**
     * Set from the intent extra in onCreate and read later by the submit button listener, which
     * passes it to CheckOut.
     */
    DetailedCart detailedCart;
    /**
     * Not cancelable, so the user cannot dismiss it while a checkout request is in flight. Both
     * Volley callbacks dismiss it.
     */
    private ProgressDialog mProgressDialog = null;
    private String S_TAG = PaymentActivity.class.getSimpleName();
    private Tracker mTracker = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        // Must follow setContentView because findViewById only finds views of the inflated layout.
        findViews();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.loading_txt));
        mProgressDialog.setCancelable(false);

        // Google analytics
        AppController application = (AppController) getApplication();
        mTracker = application.getDefaultTracker();

        String detailedCartString = getIntent().getStringExtra("detailedCartString");
        Gson gson = new Gson();
        try {
            // A parse exception is only printed, so detailedCart keeps whatever value it already
            // had.
            detailedCart = gson.fromJson(detailedCartString.toString(), DetailedCart.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // Adds one row per drug. Only the row at i == 0 shows a header, so three drugs give titles
        // "Drugs", "", "" and the header appears once above the group.
        for (int i = 0; i < detailedCart.getGetCartItems().getDrugs().size(); i++) {
            PaymentDetails pDetails = new PaymentDetails();
            if (i == 0) {
                pDetails.setTitleShow(true);
                pDetails.setTitle("Drugs");
            } else {
                pDetails.setTitleShow(false);
                pDetails.setTitle("");
            }
            pDetails.setName(detailedCart.getGetCartItems().getDrugs().get(i).getHapp_sku_code());
            pDetails.setPrice(String.valueOf(detailedCart.getGetCartItems().getDrugs().get(i).getItem_total_price()));
            paymentDetails.add(pDetails);
        }

        // Diagnostic rows follow the drug rows. For example, 2 drugs and 1 diagnostic give 3 rows
        // with headers at positions 0 and 2.
        for (int i = 0; i < detailedCart.getGetCartItems().getDiagnostics().size(); i++) {
            PaymentDetails pDetails = new PaymentDetails();
            if (i == 0) {
                pDetails.setTitleShow(true);
                pDetails.setTitle("Diagnostics");
            } else {
                pDetails.setTitleShow(false);
                pDetails.setTitle("");
            }
            pDetails.setName(detailedCart.getGetCartItems().getDiagnostics().get(i).getHapp_sku_code());
            pDetails.setPrice(String.valueOf(detailedCart.getGetCartItems().getDiagnostics().get(i).getItem_total_price()));
            paymentDetails.add(pDetails);
        }

        // Chooses the label by which groups are non-empty. If both are empty, no branch runs and
        // the button keeps its layout text.
        if (detailedCart.getGetCartItems().getDrugs().size() > 0 && detailedCart.getGetCartItems().getDiagnostics().size() > 0) {
            consultationSubmitBtn.setText("Place order for Drugs and Diagnostics");
        } else if (detailedCart.getGetCartItems().getDrugs().size() > 0) {
            consultationSubmitBtn.setText("Place order for Drugs");
        } else if (detailedCart.getGetCartItems().getDiagnostics().size() > 0) {
            consultationSubmitBtn.setText("Place order for Diagnostics");
        }


        // Only the first entry of each price list is read. For example, a drug net of 120.5 and a
        // diagnostic net of 300.0 show "420.5". An empty price list adds 0 and leaves its subtotal
        // view untouched.
        double totAmount = 0;
        if (detailedCart.getGetCartItems().getDrugPrices().size() > 0) {
            totAmount += detailedCart.getGetCartItems().getDrugPrices().get(0).getNetAmt();
            drugsTotal.setText(String.valueOf(detailedCart.getGetCartItems().getDrugPrices().get(0).getNetAmt()));
        }

        if (detailedCart.getGetCartItems().getDiagPrices().size() > 0) {
            totAmount += detailedCart.getGetCartItems().getDiagPrices().get(0).getNetAmt();
            diagnosticsTotal.setText(String.valueOf(detailedCart.getGetCartItems().getDiagPrices().get(0).getNetAmt()));
        }

        total.setText(String.valueOf(totAmount));

        paymentDetailsAdapter = new PaymentDetailsAdapter(PaymentActivity.this, paymentDetails);
        detailedRecyclerView.setAdapter(paymentDetailsAdapter);
        detailedRecyclerView.setLayoutManager(new LinearLayoutManager(PaymentActivity.this));
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        // Sets add and remove animations to 1000 ms each. The default change and move durations
        // stay as they are.
        itemAnimator.setAddDuration(1000);
        itemAnimator.setRemoveDuration(1000);
        detailedRecyclerView.setItemAnimator(itemAnimator);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow logs an analytics event and closes this screen, returning to whatever
        // activity is below it.
        if (item.getItemId() == android.R.id.home) {
            mTracker.send(new HitBuilders.EventBuilder().setCategory(S_TAG).setAction("back Button").setLabel("back Button").build());
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    // This method will initialize all view elements of the view...
    private void findViews() {
        detailedRecyclerView = (RecyclerView) findViewById(R.id.detailed_recycler_view);
        drugsTotal = (RobotoTextViewRegular) findViewById(R.id.drugs_total);
        diagnosticsTotal = (RobotoTextViewRegular) findViewById(R.id.diagnostics_total);
        total = (RobotoTextViewRegular) findViewById(R.id.total);
        consultationSubmitBtn = (RobotoButtonTextRegular) findViewById(R.id.consultation_submit_btn);

        consultationSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker.send(new HitBuilders.EventBuilder().setCategory(S_TAG).setAction("CheckOut Button").setLabel("CheckOut Button").build());
                // Checks for a network before sending the checkout. Without one, only a toast is
                // shown and no request is made.
                if (Utility.isNetworkAvailable(PaymentActivity.this)) {
                    CheckOut(detailedCart);
                } else {
                    Toast.makeText(PaymentActivity.this, getResources().getString(R.string.no_network), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Sends a body of the form {"paymentDetails": {userId, transactionId, drugs: [...],
     * diagnostics: [...], amount_details: {...}}}. The dialog is shown first so the screen stays
     * blocked until a callback answers.
     */
    private void CheckOut(final DetailedCart detailedCart) {
        mProgressDialog.show();

        JSONObject jsonObj = new JSONObject();
        try {
            JSONObject jObj = new JSONObject();
            jObj.put("userId", detailedCart.getGetCartItems().getUserId());
            jObj.put("transactionId", detailedCart.getGetCartItems().getTransactionId());

            JSONArray drugsArray = new JSONArray();
            for (int i = 0; i < detailedCart.getGetCartItems().getDrugs().size(); i++) {
                JSONObject drugsJson = new JSONObject();
                drugsJson.put("sub_order_id", detailedCart.getGetCartItems().getDrugs().get(i).getSub_order_id());
                drugsJson.put("order_id", detailedCart.getGetCartItems().getDrugs().get(i).getOrder_id());
                drugsJson.put("happ_sku_code", detailedCart.getGetCartItems().getDrugs().get(i).getHapp_sku_code());
                drugsJson.put("item_total_price", detailedCart.getGetCartItems().getDrugs().get(i).getItem_total_price());
                // Each drug and diagnostic item carries the fixed gatewayName "COD".
                drugsJson.put("gatewayName", "COD");
                drugsArray.put(drugsJson);
            }
            jObj.put("drugs", drugsArray);

            JSONArray diagnosticsArray = new JSONArray();
            for (int i = 0; i < detailedCart.getGetCartItems().getDiagnostics().size(); i++) {
                JSONObject diagnosticsJson = new JSONObject();
                diagnosticsJson.put("sub_order_id", detailedCart.getGetCartItems().getDiagnostics().get(i).getSub_order_id());
                diagnosticsJson.put("order_id", detailedCart.getGetCartItems().getDiagnostics().get(i).getOrder_id());
                diagnosticsJson.put("happ_sku_code", detailedCart.getGetCartItems().getDiagnostics().get(i).getHapp_sku_code());
                diagnosticsJson.put("item_total_price", detailedCart.getGetCartItems().getDiagnostics().get(i).getItem_total_price());
                diagnosticsJson.put("gatewayName", "COD");
                diagnosticsArray.put(diagnosticsJson);
            }
            jObj.put("diagnostics", diagnosticsArray);

            JSONObject amountDetailsJson = new JSONObject();

            // From the first drug price entry, gross maps to drugSubTotal, net to drugsTotal and
            // discount to drugsDiscount. When there is no entry, zeros are written, so the three
            // keys are always present.
            if (detailedCart.getGetCartItems().getDrugPrices().size() > 0) {
                amountDetailsJson.put("drugSubTotal", detailedCart.getGetCartItems().getDrugPrices().get(0).getGrossAmt());
                amountDetailsJson.put("drugsTotal", detailedCart.getGetCartItems().getDrugPrices().get(0).getNetAmt());
                amountDetailsJson.put("drugsDiscount", detailedCart.getGetCartItems().getDrugPrices().get(0).getDiscAmt());
            } else {
                amountDetailsJson.put("drugSubTotal", 0);
                amountDetailsJson.put("drugsTotal", 0);
                amountDetailsJson.put("drugsDiscount", 0);
            }

            // From the first diagnostic price entry, net maps to diagnosticsTotal, gross to
            // diagnosticSubTotal and discount to diagnosticsPercentage. The keys are written as 0
            // when the list is empty.
            if (detailedCart.getGetCartItems().getDiagPrices().size() > 0) {
                amountDetailsJson.put("diagnosticsTotal", detailedCart.getGetCartItems().getDiagPrices().get(0).getNetAmt());
                amountDetailsJson.put("diagnosticSubTotal", detailedCart.getGetCartItems().getDiagPrices().get(0).getGrossAmt());
                amountDetailsJson.put("diagnosticsPercentage", detailedCart.getGetCartItems().getDiagPrices().get(0).getDiscAmt());
            } else {
                amountDetailsJson.put("diagnosticsTotal", 0);
                amountDetailsJson.put("diagnosticSubTotal", 0);
                amountDetailsJson.put("diagnosticsPercentage", 0);
            }

            jObj.put("amount_details", amountDetailsJson);
            jsonObj.put("paymentDetails", jObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        final String url = Const.CHECK_OUT;
        Log.d("", "URL : " + url);
        Log.d("", "jsonObj : " + jsonObj.toString());

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, url, jsonObj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mProgressDialog.dismiss();
                Log.d("", "Checkout Response :: " + response.toString());
                try {
                    // Only a status equal to "success", ignoring case, moves on. Any other status
                    // leaves the user here with the dialog gone and no message. If "status" is
                    // missing, getString throws and the catch only prints the exception.
                    if (response.getString("status").equalsIgnoreCase("success")) {
                        Intent i = new Intent(PaymentActivity.this, PrescriptionReceivedActivity.class);
                        // The next screen shows this value as the order id.
                        i.putExtra("transactionId", detailedCart.getGetCartItems().getTransactionId());
                        startActivity(i);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("", "Error: " + error.getMessage());
                mProgressDialog.dismiss();
                // On any Volley error the dialog is dismissed and a toast is shown, and the button
                // stays usable for another try.
                Toast.makeText(PaymentActivity.this, getResources().getString(R.string.issue_msg), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            public Priority getPriority() {
                // Lets the Volley queue serve this request ahead of lower-priority ones waiting in
                // it.
                return Priority.HIGH;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(S_TAG, "Setting screen name: " + S_TAG);
        // Runs on every resume, so each return to this screen sends another screen view. The name
        // sent is "screen name" followed by the class's simple name.
        mTracker.setScreenName("screen name" + S_TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
