/*
 * Shows one past order. The launching intent carries a short order record as JSON, and its type,
 * order id and transaction id go into a Volley POST that fetches the full record. onCreate parses
 * the extra, and initViews sets the column headings from the order type and starts the request if
 * a network is available. The response listener replaces the shared myOrdersDetails with the
 * server's copy, then fills the item list and every summary field. A blocking progress dialog
 * covers the request, and onDestroy cancels the stored request and dismisses the dialog.
 */
package com.quaretec.lth.activities.drugsBrowseandBuy;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.quaretec.lth.R;
import com.quaretec.lth.adapters.drugsBrowseandBuy.DrugsDetailsAdapter;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.app.RobotoTextViewMedium;
import com.quaretec.lth.app.RobotoTextViewRegular;
import com.quaretec.lth.models.labtests.OrderDetails;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.Utility;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsActivity extends AppCompatActivity {
    /**
     * Used both as the log tag and as the tag the request is queued under.
     */
    private String S_TAG = "BNB ORDER DETAILS";
    /**
     * Holds the parsed intent extra until the response arrives, then the server's fuller record,
     * which fills every view.
     */
    private OrderDetails myOrdersDetails = null;
    private ProgressDialog mProgressDialog = null;
    private RecyclerView mDiagOrderItemsRecyclerView = null;
    private RobotoTextViewMedium mNameHeader = null;
    private RobotoTextViewMedium mQuantityHeader = null;
    /**
     * Kept only so onDestroy can cancel the request if the screen closes before the reply.
     */
    private JsonObjectRequest mOrderDetailsRequest = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bnb_order_details);
        // The action bar can be absent depending on the theme, hence the null check before
        // enabling the up arrow that onOptionsItemSelected handles.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setTitle(getResources().getString(R.string.my_orders_txt));
        }
        if (getIntent() != null) {
            // The extra must be the JSON of an OrderDetails, because initViews calls getType on
            // the parsed result straight away.
            String orderDetails = getIntent().getStringExtra("itemDetails");
            Log.i(S_TAG, "Order Details :: " + orderDetails);
            Gson gson = new Gson();
            myOrdersDetails = gson.fromJson(orderDetails, OrderDetails.class);
        }
        initViews();
    }

    private void initViews() {
        mNameHeader = (RobotoTextViewMedium) findViewById(R.id.first_header_name);
        mQuantityHeader = (RobotoTextViewMedium) findViewById(R.id.second_header_name);
        // A "diagnostics" order, in any letter case, gets test name and date columns; every other
        // type gets product name and quantity.
        if (myOrdersDetails.getType().equalsIgnoreCase("diagnostics")) {
            mNameHeader.setText(getResources().getString(R.string.test_name_txt));
        } else {
            mNameHeader.setText(getResources().getString(R.string.product_name_txt));
        }
        if (myOrdersDetails.getType().equalsIgnoreCase("diagnostics")) {
            mQuantityHeader.setText(getResources().getString(R.string.date_txt));
        } else {
            mQuantityHeader.setText(getResources().getString(R.string.quantity_txt));
        }
        mDiagOrderItemsRecyclerView = (RecyclerView) findViewById(R.id.diag_cart_items_recycler_view);
        // When offline, only a toast is shown: no dialog appears, no request is made, and every
        // field keeps its layout default.
        if (Utility.isNetworkAvailable(this)) {
            getMyOrderDetails();
        } else {
            Toast.makeText(this, getResources().getString(R.string.no_network), Toast.LENGTH_LONG
            ).show();
        }
    }

    private void getMyOrderDetails() {
        // The dialog cannot be cancelled by the user, so it stays until a listener hides it or
        // onDestroy dismisses it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.loading_txt));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        JSONObject jsonObj = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            // The body is {"orderview": {user_id, transcationID, orderId, type}}, and user_id
            // falls back to -1 when none is stored. A JSONException is only printed, and the
            // request still goes out with whatever keys were already put.
            jsonObj.put("user_id", AppPreferences.getInstance(this).getInt("user_id", -1));
            jsonObj.put("transcationID", myOrdersDetails.getTranscationID());
            jsonObj.put("orderId", myOrdersDetails.getOrderId());
            jsonObj.put("type", myOrdersDetails.getType());
            jsonObject.put("orderview", jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = Const.GET_DRUGS_MY_ORDERS_VIEW;
        Log.d(S_TAG, "URL : " + url);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                url, jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The listener hides the dialog rather than dismissing it, so the same
                        // object stays for onDestroy to dismiss.
                        mProgressDialog.hide();
                        try {
                            Log.i(S_TAG, "My order details Response :: " + response);
                            Gson gson = new Gson();
                            try {
                                // Only the first element of the "orderdetails" array is used, and
                                // it replaces the intent copy, so everything below reflects the
                                // server record. A missing array, a parse failure or any later
                                // exception jumps to the catch, so fields set before that point
                                // stay filled and the rest keep their defaults.
                                myOrdersDetails = gson.fromJson(response.getJSONArray("orderdetails").get(0).toString(), OrderDetails.class);
                                DrugsDetailsAdapter cartItemsAdapter = new DrugsDetailsAdapter(OrderDetailsActivity.this, myOrdersDetails.getItem_details());
                                mDiagOrderItemsRecyclerView.setAdapter(cartItemsAdapter);
                                mDiagOrderItemsRecyclerView.setLayoutManager(new LinearLayoutManager(OrderDetailsActivity.this));
                                RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
                                // Add and remove animations last 1000 ms each.
                                itemAnimator.setAddDuration(1000);
                                itemAnimator.setRemoveDuration(1000);
                                mDiagOrderItemsRecyclerView.setItemAnimator(itemAnimator);
                                ((RobotoTextViewRegular) findViewById(R.id.tv_order_id)).setText(myOrdersDetails.getOrderId());

                                // For a comma-separated stamp, only the part before the first
                                // comma is kept, and a dashed year-month-day date is reordered.
                                // For example, "2017-03-05, 10:30" gives "2017-03-05", then arr is
                                // ["2017","03","05"], then the text is "05 " plus
                                // Utility.getShortMonthName(3) plus ", 2017". A date part without
                                // a dash is shown unchanged.
                                if (myOrdersDetails.getOrdered_date().contains(",")) {
                                    String date = myOrdersDetails.getOrdered_date().split(",")[0];
                                    String arr[] = date.split(",");
                                    if (arr[0].contains("-")) {
                                        arr = arr[0].split("-");
                                        date = arr[2] + " " + Utility.getShortMonthName(Integer.parseInt(arr[1])) + ", " + arr[0];
                                    }
                                    ((RobotoTextViewRegular) findViewById(R.id.tv_date)).setText(date);
                                } else {
                                    // The same reordering applies when date and time are separated
                                    // by a space, as in "2017-03-05 10:30:00". With neither a
                                    // comma nor a space, the stored string is shown as it is.
                                    if (myOrdersDetails.getOrdered_date().contains(" ")) {
                                        String date = myOrdersDetails.getOrdered_date().split(" ")[0];
                                        String arr[] = date.split(" ");
                                        if (arr[0].contains("-")) {
                                            arr = arr[0].split("-");
                                            date = arr[2] + " " + Utility.getShortMonthName(Integer.parseInt(arr[1])) + ", " + arr[0];
                                        }
                                        ((RobotoTextViewRegular) findViewById(R.id.tv_date)).setText(date);
                                    } else {
                                        ((RobotoTextViewRegular) findViewById(R.id.tv_date)).setText(myOrdersDetails.getOrdered_date());
                                    }
                                }
                                TextView tvStatus = (TextView) findViewById(R.id.tv_status);
                                // A missing or "success" payment status shows the first item's
                                // order status, rendered from HTML, while a blank order status
                                // leaves tv_status at its layout text. Any other payment status is
                                // shown in its place. An empty item list throws at get(0), which
                                // ends the filling.
                                if (myOrdersDetails.getPaymentstatus() == null || myOrdersDetails.getPaymentstatus().equalsIgnoreCase("success")) {
                                    if (myOrdersDetails.getItem_details().get(0).getOrderstatus() == null || myOrdersDetails.getItem_details().get(0).getOrderstatus().trim().equals("")) {

                                    } else {
                                        tvStatus.setText(Html.fromHtml(myOrdersDetails.getItem_details().get(0).getOrderstatus().trim()));
                                    }
                                } else {
                                    tvStatus.setText(Html.fromHtml(myOrdersDetails.getPaymentstatus().trim()));
                                }

                                ((RobotoTextViewRegular) findViewById(R.id.tv_name)).setText(myOrdersDetails.getPersonaldetails().getName());
                                ((RobotoTextViewRegular) findViewById(R.id.tv_email)).setText(myOrdersDetails.getPersonaldetails().getEmail());
                                ((RobotoTextViewRegular) findViewById(R.id.tv_phone)).setText(myOrdersDetails.getPersonaldetails().getPhno());
                                ((RobotoTextViewRegular) findViewById(R.id.tv_delivery_address)).setText(myOrdersDetails.getPersonaldetails().getLocation()
                                        + ", " + myOrdersDetails.getPersonaldetails().getCity() + ", " + myOrdersDetails.getPersonaldetails().getState()
                                        + "-" + myOrdersDetails.getPersonaldetails().getPincode());
                                ((RobotoTextViewRegular) findViewById(R.id.tv_payment_status)).setText(myOrdersDetails.getPaymentstatus());
                                ((RobotoTextViewRegular) findViewById(R.id.tv_paid_through)).setText(myOrdersDetails.getPaidthrough());
                                ((RobotoTextViewRegular) findViewById(R.id.tv_gross_total)).setText(getResources().getString
                                        (R.string.rupees_symbol) + " " + new DecimalFormat("##.##").format(myOrdersDetails.getGrossamount()));
                                ((RobotoTextViewRegular) findViewById(R.id.tv_delivery_charges)).setText(getResources().getString
                                        (R.string.rupees_symbol) + " " + new DecimalFormat("##.##").format(myOrdersDetails.getDeliveryCharge()));
                                ((RobotoTextViewRegular) findViewById(R.id.tv_discount)).setText(getResources().getString
                                        (R.string.rupees_symbol) + " " + new DecimalFormat("##.##").format(myOrdersDetails.getDiscount()));
                                ((RobotoTextViewMedium) findViewById(R.id.tv_net_payable)).setText(getResources().getString
                                        (R.string.rupees_symbol) + " " + new DecimalFormat("##.##").format(myOrdersDetails.getPayable()));
                            } catch (Exception ex) {
                                // Both catches only hide the dialog and print the trace, so the
                                // user sees no message.
                                mProgressDialog.hide();
                                ex.printStackTrace();
                            }
                        } catch (Exception e) {
                            mProgressDialog.hide();
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the dialog is hidden and the fields stay at their
                // defaults, with no retry here.
                VolleyLog.d(S_TAG, "Error: " + error.getMessage());
                mProgressDialog.hide();
            }
        }) {

            @Override
            public Priority getPriority() {
                // HIGH lets Volley take this request ahead of lower-priority ones waiting in the
                // same queue.
                return Priority.HIGH;
            }
        };
        // The shared queue in AppController runs the request. It is stored afterwards so onDestroy
        // can cancel it, and a cancelled Volley request delivers neither callback.
        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);
        mOrderDetailsRequest = jsonObjReq;
    }

    @Override
    protected void onDestroy() {
        // Cancelling first stops a late response from touching the views of a destroyed activity,
        // and dismissing releases the dialog window.
        if (mOrderDetailsRequest != null) {
            mOrderDetailsRequest.cancel();
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled, by finishing the activity; true is returned for every
        // item, so no selection reaches the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }
}
