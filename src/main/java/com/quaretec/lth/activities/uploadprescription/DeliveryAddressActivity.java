/*
 * Gathers the user's name, email, mobile number, gender and a saved delivery address, then posts
 * them with the stored prescription id. onCreate builds one non-cancelable progress dialog, reads
 * the prescription id and binds the views; binding starts a profile request that prefills the
 * fields. Each onResume refetches the address list by POST, reverses it, wraps each address for
 * the adapter and stores the returned session id. The submit button validates the inputs in a
 * fixed order, reads the checked address from the adapter and posts everything; on a "success"
 * status the screen moves on to PrescriptionBeingDigitizedActivity and closes. mGenderTxt,
 * mSessionId and mAdapter are written by response handlers or radio clicks and read at submit
 * time.
 */
package com.quaretec.lth.activities.uploadprescription;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.quaretec.lth.R;
import com.quaretec.lth.adapters.uploadprescription.AddressRecylerAdapter;
import com.quaretec.lth.adapters.uploadprescription.ShowPrescriptionsAdapter;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.models.login.Login;
import com.quaretec.lth.models.uploadprescription.CustomerAddress;
import com.quaretec.lth.models.uploadprescription.DelivaryAddress;
import com.quaretec.lth.models.uploadprescription.ItemAddressDetails;
import com.quaretec.lth.models.uploadprescription.JSONDeliveryAddressResponse;
import com.quaretec.lth.models.uploadprescription.UploadPrescriptions;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryAddressActivity extends AppCompatActivity{

    /**
     * Used as the analytics event category, the screen-name suffix, the log tag and the Volley tag
     * for most requests here.
     */
    private String S_TAG = "DeliveryAddressPage";
    /**
     * Lists the saved addresses; its adapter and divider are set in the address-list response.
     */
    private RecyclerView mgetaddress_recycler;
    /**
     * Horizontal list of prescription images, filled by makeShowPrescreptionsReq.
     */
    private RecyclerView mgetaddress_recycler1;
    private AddressRecylerAdapter mAdapter;
    private ShowPrescriptionsAdapter mShowAdapter;
    private TextView add_address_one;
    private TextView enter_manually;
    CustomerAddress customerAddressList = null;
    private Button add_submit_txt;
    private Button back;
    /**
     * One dialog is shared by every request here, so whichever response or error arrives first
     * dismisses it, even if another request is still pending.
     */
    private ProgressDialog mProgressDialog = null;
    private EditText name;
    private EditText mobile;
    private EditText email;
    private RadioButton radioMale;
    private RadioButton radioFemale;
    /**
     * Read once in onCreate; it is "" when the preference is absent and stays null if the read
     * throws.
     */
    private String mPrescriptionId;
    /**
     * Stays -1 until an address-list response sets it; it is sent as "sessionid".
     */
    private int mSessionId = -1;
    /**
     * -1 means no address is chosen, and submit refuses to post while it holds -1.
     */
    private int mcheckedAddress = -1;
    private Tracker mTracker = null;
    /**
     * Null until a radio is clicked or the profile loads. It holds either a radio button's label
     * text or the server's gender string.
     */
    private String mGenderTxt;
    private LinearLayoutManager lLayout;

    UploadPrescriptions uploadPrescriptions;

    JSONDeliveryAddressResponse jsonDeliveryAddressResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_delivary_address);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.loading_txt));
        // Not cancelable, so the back key cannot dismiss it while a request runs; only
        // hideProgressDialog closes it.
        mProgressDialog.setCancelable(false);

        // getSupportActionBar returns null when the theme has no action bar, hence the check
        // below.
        ActionBar ab=getSupportActionBar();


        // The cast assumes the app's Application class is AppController; any other class throws
        // ClassCastException here.
        AppController application = (AppController) getApplication();
        mTracker = application.getDefaultTracker();

        if(ab!=null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setTitle(getResources().getString(R.string.shipping_address_txt));
        }

        // Must follow setContentView, because findViewById searches the inflated layout. This call
        // also starts the profile request.
        setFindViews();

        try{

            // If this read throws, the id stays null, and JSONObject.put later drops the
            // "cprescid" key instead of sending a value.
            mPrescriptionId = AppPreferences.getInstance(this).getString("prescription_id", "");  // PRESCRIPTION ID HERE
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Binds every view first and only then calls setDataViews, whose listeners and request use
     * these fields.
     */
    private void setFindViews()
    {
        mgetaddress_recycler = (RecyclerView) findViewById(R.id.getaddress_recycler);
        mgetaddress_recycler1 = (RecyclerView) findViewById(R.id.show_prescriptions);
        add_submit_txt = (Button) findViewById(R.id.add_address_txt);
        back = (Button) findViewById(R.id.back_btn);
        enter_manually = (TextView)findViewById(R.id.enter_manually);
        add_address_one = (TextView)findViewById(R.id.add_address_one);

        ScrollView sv= (ScrollView)findViewById(R.id.scrollView);
        sv.setVerticalScrollBarEnabled(false);
        sv.setHorizontalScrollBarEnabled(false);
        name = (EditText) findViewById(R.id.name);
        mobile = (EditText) findViewById(R.id.mobile);
        email = (EditText) findViewById(R.id.email);

        radioMale = (RadioButton) findViewById(R.id.radio_male);
        radioFemale = (RadioButton) findViewById(R.id.radio_female);

        setDataViews();
    }

    /**
     * Attaches the click listeners, clears both radios and starts the profile request when a
     * network is available. An exception stops the remaining steps, so later listeners stay
     * unattached.
     */
    private void setDataViews()  {

        try {

            radioMale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Stores the button's visible label, so the gender sent to the server is
                    // whatever text the layout gives that radio.
                    mGenderTxt = String.valueOf(radioMale.getText().toString() );

                }
            });
            radioFemale.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    mGenderTxt = String.valueOf(radioFemale.getText().toString());
                }
            });

            add_submit_txt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Validation runs first, but the analytics event below is sent on every click,
                    // including clicks that fail validation.
                    selectAddressForDigitization();

                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(S_TAG)
                            .setAction("SubmitPrescription Button")
                            .setLabel("SubmitPrescription Button")
                            .build());

                }
            });

            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    finish();

                }
            });
            radioMale.setEnabled(true);
            radioFemale.setEnabled(true);

            // Both radios start unchecked so the profile response decides which one is checked.
            // Unchecking does not clear mGenderTxt.
            radioMale.setChecked(false);
            radioFemale.setChecked(false);

            // Without a network only a toast appears, and the fields stay empty until the user
            // types.
            if (Utility.isNetworkAvailable(this)) {
                makeViewProfileReq();

            } else {
                Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
            }

            add_address_one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // This activity is not finished, so coming back triggers onResume, which
                    // refetches the address list and shows any address added there.
                    Intent intent =  new Intent(DeliveryAddressActivity.this, MapActivity.class);
                    startActivity(intent);

                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(S_TAG)
                            .setAction("UsingMap Button")
                            .setLabel("UsingMap Button")
                            .build());
                }
            });

            enter_manually.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(DeliveryAddressActivity.this, ShippingAddressActivity.class);
                    // City and state come from preferences, "" when absent, and travel as extras
                    // together with a fixed "addressActivity" marker.
                    String city = AppPreferences.getInstance(DeliveryAddressActivity.this).getString("user_city", "");
                    String state = AppPreferences.getInstance(DeliveryAddressActivity.this).getString("user_state", "");
                    intent.putExtra("SATENAME", state);
                    intent.putExtra("CITYNAME", city);
                    intent.putExtra("DELIVER_ADDRESS", "addressActivity");
                    startActivity(intent);

                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory(S_TAG)
                            .setAction("EnterManual Button")
                            .setLabel("EnterManual Button")
                            .build());

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps the stored user id as {"getdeliveryAddress":{"userid":id}}, with id -1 when none is
     * stored. onResume calls it, so it runs every time the screen becomes visible.
     */
    public void createGetDeliveryAddressParams() {

        try {
            int userId = AppPreferences.getInstance(getApplicationContext()).getInt("user_id", -1);       // User ID hERE

            JSONObject addressobj = new JSONObject();
            addressobj.put("userid", userId);

            JSONObject getdeliveryAddress = new JSONObject();
            getdeliveryAddress.put("getdeliveryAddress", addressobj);

            if (Utility.isNetworkAvailable(this)) {
                makegetAddresslistReq(getdeliveryAddress);
            } else {
                Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the request and parses the reply with Gson. Only the first DelivaryAddress entry is
     * used for the list and the session id.
     */
    private void makegetAddresslistReq(JSONObject params) {
        showProgressDialog();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Const.GET_ADD_ADDRESS, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is hidden before parsing, so a parse failure does not leave
                        // it on screen.
                        hideProgressDialog();
                        try {

                            Log.i(S_TAG, "Get AddressList Response :: " + response);
                            Gson gson = new Gson();
                            try {

                                jsonDeliveryAddressResponse = gson.fromJson(response.toString(), JSONDeliveryAddressResponse.class);
                                Log.i(S_TAG, "jsonDeliveryAddressResponse :: " + jsonDeliveryAddressResponse);

                                // An empty list throws here; the catch below then leaves the
                                // recycler and mSessionId as they were.
                                DelivaryAddress  delivaryAddress =  jsonDeliveryAddressResponse.getDelivaryAddressList().get(0);

                                List<CustomerAddress> customerAddressList = delivaryAddress.getCustomerAddressList();

                                // Reverses in place, so server order [A, B, C] is displayed as C,
                                // B, A.
                                Collections.reverse(customerAddressList);

                                List<CustomerAddress> tempCustomerAddressList = new ArrayList<CustomerAddress>();

                                // Reserves 55 dp per address (a 50 dp row plus a 5 dp gap), each
                                // part converted separately. For example, 3 addresses at density 1.0
                                // give 3*50 + 3*5 = 165 px.
                                int height = (customerAddressList.size() * dpToPx(50)) + (customerAddressList.size() * dpToPx(5));

                                // The minimum height reserves room for every row, because the
                                // recycler does not scroll on its own (see below).
                                mgetaddress_recycler.setMinimumHeight(height);

                                // Each address gets a one-element ItemAddressDetails list copying
                                // city, area, pincode, location, landmark and state.
                                // tempCustomerAddressList keeps the same objects in the reversed
                                // order.
                                for (CustomerAddress customerAddress : customerAddressList) {

                                    ItemAddressDetails itemAddressDetails = new ItemAddressDetails();

                                    itemAddressDetails.setCityname(customerAddress.getCityname());
                                    itemAddressDetails.setArea(customerAddress.getArea());
                                    itemAddressDetails.setPincode(customerAddress.getPincode());
                                    itemAddressDetails.setLocation(customerAddress.getLocation());
                                    itemAddressDetails.setLandmark(customerAddress.getLandmark());

                                    Log.d("landmark",itemAddressDetails.toString());

                                    itemAddressDetails.setState(customerAddress.getState());

                                    Log.d("state",customerAddress.getState());


                                    List<ItemAddressDetails> itemAddressDetailsList = new ArrayList<>();
                                    itemAddressDetailsList.add(itemAddressDetails);


                                    customerAddress.setItemAddressDetailsList(itemAddressDetailsList);
                                    tempCustomerAddressList.add(customerAddress);

                                }


                                Log.i(S_TAG, "Session ID :: " + delivaryAddress.getSessionid());
                                // Kept for the submit payload, where it is sent as "sessionid".
                                mSessionId = delivaryAddress.getSessionid();

                                // A new adapter replaces the old one on each refetch, so mAdapter
                                // always refers to the latest list.
                                mAdapter = new AddressRecylerAdapter(getApplicationContext(), tempCustomerAddressList);
                                mgetaddress_recycler.setAdapter(mAdapter);
                                mgetaddress_recycler.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
                                // Decorations accumulate across calls, so this guard adds the
                                // divider only once even though the list is refetched on every
                                // resume.
                                if (mgetaddress_recycler.getItemDecorationCount() == 0) {
                                    mgetaddress_recycler.addItemDecoration(new DividerItemDecoration(getApplicationContext()));
                                }
                                // Nested scrolling is off so the enclosing ScrollView handles all
                                // scrolling.
                                mgetaddress_recycler.setNestedScrollingEnabled(false);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged. The list stays as it was and the user sees no message.
                VolleyLog.d(S_TAG, "Error: " + error.getMessage());
                hideProgressDialog();
            }
        }) {
            @Override
            public Priority getPriority() {
                // HIGH priority lets Volley dispatch this request ahead of normal-priority
                // requests already queued.
                return Priority.HIGH;
            }
        };
        // The tag lets the queue cancel this request by S_TAG.
        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);
    }


    /**
     * Checks the fields in this order: name, email, mobile, gender, phone format, then address.
     * The first failure shows its message, or nothing for the phone check, and stops; only a full
     * pass builds and posts the payload.
     */
    public void selectAddressForDigitization() {

        JSONObject addressobj = new JSONObject();

        try {
            int userId = AppPreferences.getInstance(getApplicationContext()).getInt("user_id", -1);     //"User ID here"
            // The checked id is refreshed only when the adapter exists and has rows; otherwise the
            // previous value, initially -1, stays.
            if(mAdapter!=null && mAdapter.addresslist.size()>0)
             mcheckedAddress = mAdapter.getCheckedItemId();

            // Checks the untrimmed text, while the payload sends the trimmed text.
            if(name.getText().toString().length() == 0)
            {

                Toast.makeText(this,"Please enter name ", Toast.LENGTH_LONG).show();

            } else if ( !Utility.isValidEmail(email.getText().toString())) {
                Toast.makeText(this, getResources().getString(R.string.enter_valid_email_alert), Toast.LENGTH_LONG).show();

            }   else if(mobile.getText().toString().length() == 0)
            {
                Toast.makeText(this, "Please enter an mobile number ", Toast.LENGTH_LONG).show();
            } else if (mGenderTxt == null || mGenderTxt.length() == 0) {
                Toast.makeText(this, getResources().getString(R.string.select_gender_alert), Toast.LENGTH_LONG).show();

            }
            else if (!Utility.Is_Valid_Phone(mobile)) {
                // Returns without a toast from this method.
                return;
            }

          else if(mcheckedAddress == -1)
            {
                Toast.makeText(this, getResources().getString(R.string.select_Address), Toast.LENGTH_LONG).show();

            }

            else {
                // Builds {"userdetails":{...}}. "deliveryaddressid" is the id the adapter reports
                // as checked, and "sessionid" comes from the last address-list response.
                addressobj.put("userid", userId);
                addressobj.put("username", name.getText().toString().trim());
                addressobj.put("sessionid", mSessionId);
                addressobj.put("mobileno", mobile.getText().toString().trim());
                addressobj.put("emailid", email.getText().toString().trim());
                addressobj.put("gender", mGenderTxt);
                addressobj.put("deliveryaddressid", mcheckedAddress);
                addressobj.put("cprescid", mPrescriptionId);     // "Presecription ID here"

                JSONObject userdetails = new JSONObject();
                userdetails.put("userdetails", addressobj);

                // Network availability is checked only after the payload is built.
                if (Utility.isNetworkAvailable(this)) {
                    selectAddressForDigitizationReq(userdetails);

                } else {
                    Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts the details. A case-insensitive "success" status opens the next screen and finishes
     * this one, so the back key does not return here. Any other status shows the issue dialog; a
     * missing "status" key throws, and that is caught silently.
     */
    private void selectAddressForDigitizationReq(JSONObject params) {

        showProgressDialog();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, Const.ADD_ADDRESS_FOR_DIGITIZATION, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgressDialog();

                        try {

                            Log.i(S_TAG, "selectAddressForDigitizationReq  Response :: " + response);

                            if(response.getString("status").equalsIgnoreCase("success")) {

                                Intent i1 = new Intent(DeliveryAddressActivity.this, PrescriptionBeingDigitizedActivity.class);
                                startActivity(i1);
                                // Finishing removes this screen from the back stack once the
                                // submission succeeds.
                                finish();
                            }else
                                {
                                    Utility.showDialog(DeliveryAddressActivity.this, getResources().getString(R.string.issue_msg));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only logs and hides the dialog, so the user can tap submit
                // again.
                VolleyLog.d(S_TAG, "Error: " + error.getMessage());
                hideProgressDialog();
            }
        }) {
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);
    }


    private void showProgressDialog() {
        mProgressDialog.show();
    }

    private void hideProgressDialog() {
        mProgressDialog.dismiss();
    }

    /**
     * Delegates to the adapter so it can store its own state. When no address list has arrived
     * yet, mAdapter is null; the exception is caught and the adapter adds nothing.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try{
            mAdapter.onSaveInstanceState(outState);
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try{
            // Any exception, including one from a null adapter, is caught and logged.
            mAdapter.onRestoreInstanceState(savedInstanceState);
        }catch (Exception e)
        {
            e.printStackTrace();
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow finishes the screen, just like the back button.
        if (item.getItemId() == android.R.id.home) {
            finish();

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests the prescription files with GET, because the body is null, and shows their jpg URLs
     * in the horizontal list.
     */
    private void makeShowPrescreptionsReq() {
        showProgressDialog();
        String url = Const.SHOW_PRESCRIPTION + "/" + "720" + "/" + "14";


        Log.i("CHECK", "response  : " + url);
        Utility.showProgressDialog(mProgressDialog);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        hideProgressDialog();
                        try {

                            Log.i(S_TAG, "showPrescriptionsresponce :: " + response);

                            Gson gson = new Gson();
                            try {

                                // Any null along getGet_prescriptions().getFileUrl().getJpg()
                                // throws, and the catch leaves the list empty.
                                uploadPrescriptions = gson.fromJson(response.toString(), UploadPrescriptions.class);

                                mShowAdapter = new ShowPrescriptionsAdapter(getApplicationContext(), uploadPrescriptions.getGet_prescriptions().getFileUrl().getJpg());
                                mgetaddress_recycler1.setAdapter(mShowAdapter);

                                lLayout = new LinearLayoutManager(DeliveryAddressActivity.this, LinearLayoutManager.HORIZONTAL, false);
                                mgetaddress_recycler1.setLayoutManager(lLayout);

                                mgetaddress_recycler1.addItemDecoration(new DividerItemDecoration(getApplicationContext()));


                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(S_TAG, "Error: " + error.getMessage());

                hideProgressDialog();
            }
        }) {
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }
        };
        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.i(S_TAG, "Setting screen name: " + S_TAG);
        // The screen name is the plain concatenation, giving "screen nameDeliveryAddressPage".
        mTracker.setScreenName("screen name" + S_TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        createGetDeliveryAddressParams();

    }


    /**
     * Fetches the profile with GET, appending the user id directly to the base URL: id 42 gives
     * USER_VIEW_PROFILE followed by "42", and a missing id gives "-1".
     */
    private void makeViewProfileReq() {
        showProgressDialog();
        int userId = AppPreferences.getInstance(this).getInt("user_id", -1);
        String url = Const.USER_VIEW_PROFILE + userId;

        Log.i("CHECK", "response  : " + url);
        Utility.showProgressDialog(mProgressDialog);

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        hideProgressDialog();
                        try {
                            Log.i("DeliveryAddressActivity", "View Profile Response :: " + response);

                            Gson gson = new Gson();
                            try {
                                Login login = gson.fromJson(response.toString(), Login.class);


                                // Fields are filled only on a "success" status. With any other
                                // status they stay as typed.
                                if (login.getStatus().equalsIgnoreCase("success")) {

                                    // The server gender is saved and read back, so mGenderTxt
                                    // holds it. Only "male" or "female" (any case) checks a radio,
                                    // but any non-empty value passes the gender check at submit.
                                    AppPreferences.getInstance(DeliveryAddressActivity.this).putString("user_gender", login.getGender());
                                    mGenderTxt = AppPreferences.getInstance(getApplicationContext()).getString("user_gender", "");

                                    if(mGenderTxt.equalsIgnoreCase("male"))
                                    {

                                        radioMale.setChecked(true);

                                    }else if(mGenderTxt.equalsIgnoreCase("female"))
                                    {
                                        radioFemale.setChecked(true);
                                    }

                                    // Missing parts arrive as the literal text "null". First "A"
                                    // with last "null" gives "A"; first "null" with last "B" gives
                                    // " B", which trims to "B".
                                    if (login.getFirstName().equalsIgnoreCase("null") && login.getLastName().equalsIgnoreCase("null")) {
                                    name.setText("");
                                } else {
                                    String nameStr = "";
                                    if (!login.getFirstName().equalsIgnoreCase("null")) {
                                        nameStr = login.getFirstName();
                                    }
                                    if (!login.getLastName().equalsIgnoreCase("null")) {
                                        nameStr = nameStr + " " + login.getLastName();
                                    }

                                    name.setText(nameStr.trim());
                                }

                                    // A literal "null" email or mobile clears the field instead of
                                    // showing the word.
                                    if (login.getEmailId().equalsIgnoreCase("null")) {
                                        email.setText("");
                                    } else {
                                        email.setText(login.getEmailId());
                                    }

                                    if (login.getMobile().equalsIgnoreCase("null")) {
                                    mobile.setText("");
                                } else {
                                    mobile.setText(login.getMobile());
                                }
                            }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("DeliveryAddressActivity", "Error: " + error.getMessage());

                hideProgressDialog();
            }
        }) {
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Authorization", Const.CAD_ACCESS_TOKEN);
                return params;
            }

        };
        // This tag differs from S_TAG, so cancelling requests by S_TAG would not include this one.
        AppController.getInstance().addToRequestQueue(jsonObjReq, "DeliveryAddressActivity");

    }

    /**
     * Scales by the logical display density. For example, at density 2.0, 50 dp
     * becomes Math.round(50 * 2.0) = 100 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Float multiplication keeps fractional ratios. At density 1.5, 5 dp becomes 7.5, which rounds to
        // 8.
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }
}
