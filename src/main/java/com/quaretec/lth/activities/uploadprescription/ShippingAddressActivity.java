/*
 * Collects a delivery address in a form, validates it and posts it to the server as JSON. onCreate
 * fills the fields and coordinates from the launching intent's extras. Tapping the area field
 * opens the full-screen place picker; onActivityResult takes the coordinates and area text from
 * the chosen place, and getAddress reverse-geocodes them to fill the city and pincode and check
 * the city against the user's saved city. Tapping the add button runs setData validation, then
 * addAddress builds the body, and addAddressReq sends it through the shared Volley queue while a
 * blocking progress dialog is shown. The coordinate fields are shared state: extras, picker and
 * geocoder write them, and addAddress reads them.
 */
package com.quaretec.lth.activities.uploadprescription;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.gson.Gson;
import com.quaretec.lth.R;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.models.login.Login;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.Utility;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h1>ShippingAddressActivity</h1>
 * <p>
 * This activity lets the user enter a new delivery address and submit it to the server.
 */
public class ShippingAddressActivity extends AppCompatActivity {
    /**
     * Clickable text that starts validation and submission; wired in findViews.
     */
    private TextView madd_address;
    /**
     * Sent in the request body; stays 0.0 unless the extras, the place picker or the geocoder
     * supply a value.
     */
    private double mlat_itude, mlong_itude;
    /**
     * Hold values from the extras or the geocoder; the request body is built from the edit texts,
     * not from these strings.
     */
    private String mstate, mcity, marea, maddress, mpostalCode;
    Geocoder geocoder;
    /**
     * Latest reverse-geocoding result, asked for with a maximum of one entry.
     */
    List<Address> addresses = null;
    /**
     * Ties the place picker launch in findViews to its result in onActivityResult.
     */
    private static final int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
    private String S_TAG = "ShippingAddressActivity";
    /**
     * Created anew for each submission in addAddressReq; showProgressDialog and hideProgressDialog
     * rely on it existing.
     */
    private ProgressDialog mProgressDialog = null;

    /**
     * Set at the end of onCreate; used by the add button's click handler and by onResume.
     */
    private Tracker mTracker = null;

    private EditText mnick_name_edt, mstate_edt, mycity_edt, marea_edt,
            mbuildingaddress_edt, mlandmark_edt, mpincode_edt;

    /**
     * findViews must run first because the extras are written straight into the edit texts. All
     * prefill sits in one try block: a missing extras bundle, or a null area string reaching
     * equals, throws and stops prefill at that point, leaving the later fields and the coordinates
     * at their defaults; the exception is only printed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping_address);
        findViews();
        geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
        Log.d("mPlacesAdapter", marea_edt.toString());
        Log.d("mPlacesAdapter", marea_edt.toString());
        try {
            mstate = getIntent().getExtras().getString("SATENAME");
            Log.d("mstate", mstate);
            mstate_edt.setText(mstate);
            mcity = getIntent().getExtras().getString("CITYNAME");
            mycity_edt.setText(mcity);
            Log.d("mcity", mcity);

            marea = getIntent().getExtras().getString("AREA");
            marea_edt.setText(marea);
            // The area stays editable only when the extra is empty or the literal text "null". A
            // real area locks the field, and since a disabled view gets no clicks, the place
            // picker can't be opened from it either.
            if (marea.equals("null") || marea.length() == 0) {
                marea_edt.setText("");
                marea_edt.setEnabled(true);
            } else {
                marea_edt.setEnabled(false);
            }
            Log.d("marea", marea);

            maddress = getIntent().getExtras().getString("ADDRESS_BULIDING");
            Log.d("maddress", maddress);
            mbuildingaddress_edt.setText(maddress);

            mpostalCode = getIntent().getExtras().getString("PINCODE");
            mpincode_edt.setText(mpostalCode);
            Log.d("mpostalCode", mpostalCode);

            // getDouble returns 0.0 when the key is absent, so a caller that sends no coordinates
            // leaves them at zero.
            mlong_itude = getIntent().getExtras().getDouble("LNG");
            Log.d("LNG", String.valueOf(mlong_itude));

            mlat_itude = getIntent().getExtras().getDouble("LAT");
            Log.d("LAT", String.valueOf(mlat_itude));
            Log.d("LAT", String.valueOf(mlat_itude));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Obtain the shared Tracker instance.
        AppController application = (AppController) getApplication();
        // Must be set here, before onResume sends its screen view and before any click on the add
        // button uses it.
        mTracker = application.getDefaultTracker();
    }


    /**
     * This method is used to initialize the ui elements
     *
     * @see {@link Button#setOnClickListener(View.OnClickListener)}
     * the method {@link #setData()} is called to validate the entered data and add the address
     */

    public void findViews() {
        // The up arrow shown here is handled by onOptionsItemSelected.
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setTitle(getResources().getString(R.string.add_address));
        }

        mnick_name_edt = (EditText) findViewById(R.id.name);
        mstate_edt = (EditText) findViewById(R.id.state);
        mycity_edt = (EditText) findViewById(R.id.cityname);
        marea_edt = (EditText) findViewById(R.id.area);
        mbuildingaddress_edt = (EditText) findViewById(R.id.building_name);
        mlandmark_edt = (EditText) findViewById(R.id.landmark);
        mpincode_edt = (EditText) findViewById(R.id.pincode);
        madd_address = (TextView) findViewById(R.id.add_address);
        ScrollView sv = (ScrollView) findViewById(R.id.scrollView);
        sv.setVerticalScrollBarEnabled(false);
        sv.setHorizontalScrollBarEnabled(false);

        // Logs an analytics event, then checks the network before validating; setData and
        // addAddress each check it again before going further.
        madd_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory(S_TAG)
                        .setAction("Add address Button " + "Button")
                        .setLabel("Add address " + "Button")
                        .build());
                if (Utility.isNetworkAvailable(ShippingAddressActivity.this)) {
                    setData();
                } else {
                    Toast.makeText(ShippingAddressActivity.this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
                }
            }
        });

        // The place picker's result comes back to onActivityResult under
        // PLACE_AUTOCOMPLETE_REQUEST_CODE. If Play services are missing or need repair, only a
        // generic message is shown.
        marea_edt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent =
                            new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN)
                                    .build(ShippingAddressActivity.this);
                    startActivityForResult(intent, PLACE_AUTOCOMPLETE_REQUEST_CODE);
                } catch (GooglePlayServicesRepairableException |
                        GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                    Toast.makeText(ShippingAddressActivity.this, getString(R.string.issue_msg), Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * Runs the checks in a fixed order and shows a toast for the first failing one only, so the
     * user fixes one field at a time. Emptiness is raw length, so spaces count as content. The
     * pincode must be exactly 6 characters: "50003" passes the empty check and then fails with
     * pincode_limit_alert, while "500032" passes; characters are not checked to be digits.
     * Nickname and landmark are optional.
     */
    public void setData() {
        if (mstate_edt.getText().toString().length() == 0) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.enter_sate_alert), Toast.LENGTH_LONG).show();
        } else if (mycity_edt.getText().toString().length() == 0) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.enter_city_name_alert), Toast.LENGTH_LONG).show();
        } else if (marea_edt.getText().toString().length() == 0) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.enter_area_alert), Toast.LENGTH_LONG).show();
        } else if (mbuildingaddress_edt.getText().toString().length() == 0) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.enter_building_address_alert), Toast.LENGTH_LONG).show();
        } else if (mpincode_edt.getText().toString().length() == 0) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.enter_picode_alert), Toast.LENGTH_LONG).show();
        } else if (mpincode_edt.getText().toString().length() != 0 && mpincode_edt.getText().toString().length() != 6) {
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.pincode_limit_alert), Toast.LENGTH_LONG).show();
        } else {
            if (Utility.isNetworkAvailable(ShippingAddressActivity.this)) {
                addAddress();

            } else {
                Toast.makeText(ShippingAddressActivity.this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
            }


        }
    }

    /**
     * This method is used to build the json request body from the entered data and send it
     *
     * @see #addAddressReq(JSONObject)
     */

    public void addAddress() {
        JSONObject addressobj = new JSONObject();
        // Defaults to -1 when no user id is stored, and that value is sent as is.
        int userId = AppPreferences.getInstance(getApplicationContext()).getInt("user_id", -1);
        try {

            addressobj.put("userid", userId);
            addressobj.put("state", mstate_edt.getText().toString());
            addressobj.put("city", mycity_edt.getText().toString());
            addressobj.put("areaname", marea_edt.getText().toString());
            addressobj.put("buildingaddress", mbuildingaddress_edt.getText().toString());

            if (mlandmark_edt.getText().toString().length() == 0) {
                addressobj.put("landmark", "");
            } else {
                addressobj.put("landmark", mlandmark_edt.getText().toString());
            }

            // Coordinates are whatever the extras, picker or geocoder last set, or 0.0 if none
            // did.
            addressobj.put("longitute", mlong_itude);
            addressobj.put("latitue", mlat_itude);

            // A blank nickname falls back to the area text, so area "Sector 5" with no nickname
            // sends nickname "Sector 5".
            if (mnick_name_edt.getText().toString().length() == 0) {
                addressobj.put("nickname", marea_edt.getText().toString());
            } else {
                addressobj.put("nickname", mnick_name_edt.getText().toString());
            }

            addressobj.put("pincode", mpincode_edt.getText().toString());

            // The fields are nested under one key, giving a body of the form
            // {"addnewdeliveryaddress": {"userid": ..., "state": ..., ...}}.
            final JSONObject addnewdeliveryaddress = new JSONObject();
            addnewdeliveryaddress.put("addnewdeliveryaddress", addressobj);
            if (Utility.isNetworkAvailable(ShippingAddressActivity.this)) {
                addAddressReq(addnewdeliveryaddress);
            } else {
                Toast.makeText(ShippingAddressActivity.this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * POSTs the body to Const.ADD_ADDRESS with HIGH priority, tagged with S_TAG in the app's
     * shared queue. The progress dialog can't be cancelled, so the form stays blocked until the
     * response or error listener dismisses it.
     */
    private void addAddressReq(JSONObject newaddressobjec) {
        mProgressDialog = new ProgressDialog(ShippingAddressActivity.this);
        mProgressDialog.setMessage(getResources().getString(R.string.loading_txt));
        mProgressDialog.setCancelable(false);
        showProgressDialog();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Const.ADD_ADDRESS, newaddressobjec, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Dismissed before parsing, so the dialog closes even when the reply can't be
                // read.
                hideProgressDialog();
                try {

                    Log.i(S_TAG, " Response :: " + response);
                    Gson gson = new Gson();

                    try {
                        // The reply is mapped onto the Login model and only its status is read. A
                        // case-insensitive "successfully inserted" counts as success; any other
                        // status text is shown raw in a toast and the screen stays open for
                        // another try. A null status throws inside the try, which only prints it.
                        Login loginResponse = gson.fromJson(response.toString(), Login.class);
                        if (loginResponse.getStatus().equalsIgnoreCase("successfully inserted")) {
                            Toast.makeText(ShippingAddressActivity.this, getString(R.string.successful_insert), Toast.LENGTH_LONG).show();
                            // RESULT_OK tells the calling screen that an address was added.
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Toast.makeText(ShippingAddressActivity.this, loginResponse.getStatus(), Toast.LENGTH_LONG).show();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the failure is only logged and the dialog closed; the
                // user sees no message and the form keeps its input.
                VolleyLog.d(S_TAG, "Error: " + error.getMessage());
                hideProgressDialog();
            }
        }) {
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);
    }

    /**
     * Assumes mProgressDialog has been created, which holds because only addAddressReq calls this,
     * right after creating it.
     */
    private void showProgressDialog() {
        mProgressDialog.show();
    }

    private void hideProgressDialog() {
        // The isShowing check makes a second dismiss harmless.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // No result is set, so the calling screen receives RESULT_CANCELED, an activity's
            // default result.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * On success the picker's place gives the coordinates and the area text before the first comma
     * of its address; for example, "Sector 5, Some City, Some State" sets the area to "Sector 5".
     * getAddress then refines the coordinates and fills the other fields. An error or a cancel is
     * only logged. The outer catch keeps a null place or intent from ending the activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
                if (resultCode == RESULT_OK) {
                    Place place = PlaceAutocomplete.getPlace(this, data);
                    Log.i("Place", String.valueOf(place.getName()));
                    mlat_itude = place.getLatLng().latitude;
                    mlong_itude = place.getLatLng().longitude;
                    String area  = String.valueOf(place.getAddress()).split(",")[0];
                    marea_edt.setText(area);
                    Log.d("area",area);
                    Log.i("latitude", String.valueOf(mlat_itude));
                    Log.i("longitude", String.valueOf(mlong_itude));
                    getAddress(mlat_itude, mlong_itude);
                } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                    Status status = PlaceAutocomplete.getStatus(this, data);
                    Log.i("status", status.getStatusMessage());
                } else if (resultCode == RESULT_CANCELED) {
                    // The user canceled the operation.
                    Log.i("status", "Request has been cancelled.");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverse-geocodes the point to one result and replaces the coordinates with the geocoder's.
     * On screen it fills only the city field, when the city is accepted, and the pincode field;
     * address line, state and sub-locality are only stored and logged. An empty result makes
     * get(0) throw an exception that isn't an IOException, so it escapes this catch and is caught
     * in onActivityResult, leaving the fields as the picker set them.
     */
    public void getAddress(Double latitude, Double longitude) {
        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            mlat_itude = addresses.get(0).getLatitude();
            mlong_itude = addresses.get(0).getLongitude();
            if (addresses.get(0).getAddressLine(0) != null) {
                maddress = addresses.get(0).getAddressLine(0);
            } else {
                maddress = "";
            }
            if (addresses.get(0).getLocality() != null) {
                mcity = addresses.get(0).getLocality();

                // The locality is matched case-insensitively; any city outside this list gets the
                // not_providing_services dialog.
                if (mcity.equalsIgnoreCase("hyderabad") || mcity.equalsIgnoreCase("Secunderabad")
                        || mcity.equalsIgnoreCase("Bengaluru")
                        || mcity.equalsIgnoreCase("Bangalore") || mcity.equalsIgnoreCase("Mumbai")
                        || mcity.equalsIgnoreCase("New Delhi") || mcity.equalsIgnoreCase("Delhi")
                        ||mcity.equalsIgnoreCase("Chennai")|| mcity.equalsIgnoreCase("NOIDA")
                        || mcity.equalsIgnoreCase("Gurgaon") || mcity.equalsIgnoreCase("Gurugram")) { // All the cities where we are providing services

                    // The serviced city is then compared with the saved "user_city" preference,
                    // which is empty when unset. An exact match fills the city field, and
                    // Hyderabad and Secunderabad count as one city when the saved city is either
                    // of them. For example, saved "Secunderabad" with locality "Hyderabad" is
                    // accepted, while saved "Mumbai" with locality "Chennai" shows "Please select
                    // address from Mumbai".
                    String city = AppPreferences.getInstance(ShippingAddressActivity.this).getString("user_city", "");
                    if (city.equalsIgnoreCase(mcity)) {
                        mycity_edt.setText(mcity);
                    } else if (city.equalsIgnoreCase("hyderabad") || city.equalsIgnoreCase("Secunderabad")) {
                        if (mcity.equalsIgnoreCase("hyderabad") || mcity.equalsIgnoreCase("Secunderabad")) {
                            mycity_edt.setText(mcity);
                        } else {
                            noServicesAtLocationDialog("Please select address from " + city);
                        }

                    } else if (city.equalsIgnoreCase("Gurgaon")) {
                        if (mcity.equalsIgnoreCase("Gurgaon") || mcity.equalsIgnoreCase("Gurugram")) {
                            mycity_edt.setText(mcity);
                        } else {
                            noServicesAtLocationDialog("Please select address from " + city);
                        }

                    } else {
                        noServicesAtLocationDialog("Please select address from " + city);
                    }

                } else {
                    noServicesAtLocationDialog(getResources().getString(R.string.not_providing_services_txt));
                }

            } else {
                // Without a locality the city field keeps its earlier text and no dialog is shown.
                mcity = "";
            }
            if (addresses.get(0).getAdminArea() != null) {
                mstate = addresses.get(0).getAdminArea();
            } else {
                mstate = "";
            }
            // Without a postal code the pincode field keeps its earlier text; only mpostalCode is
            // cleared.
            if (addresses.get(0).getPostalCode() != null) {
                mpostalCode = addresses.get(0).getPostalCode();
                mpincode_edt.setText(mpostalCode);
            } else {
                mpostalCode = "";
            }
            if (addresses.get(0).getSubLocality() != null) {
                marea = addresses.get(0).getSubLocality();
            } else {
                marea = "";
            }

            Log.d("address new", maddress + "," + marea + "," + mpostalCode);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onResume() {
        // Runs each time the screen comes to the front, including the return from the place
        // picker, so each return records another screen view.
        super.onResume();
        Log.i(S_TAG, "Setting screen name: " + S_TAG);
        mTracker.setScreenName("screen name" + S_TAG);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * This method is use to display dialog if user service is not available at selected location.
     *
     * @param text the message shown in the dialog
     */
    private void noServicesAtLocationDialog(String text) {
        // Non-cancelable, so back presses and outside touches don't close it; with the exit button
        // hidden, OK is the only way out.
        final Dialog dialog = new Dialog(ShippingAddressActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_two_buttons);
        dialog.setCancelable(false);

        TextView dialogTitle = (TextView) dialog.findViewById(R.id.dialogTitle);
        dialogTitle.setText(getResources().getString(R.string.sorry_txt));

        TextView dialogMessage = (TextView) dialog.findViewById(R.id.dialogMessage);
        dialogMessage.setText(text);

        Button yes = (Button) dialog.findViewById(R.id.dialogBtnOk);
        yes.setText(getResources().getString(R.string.ok_txt));
        yes.setBackground(getResources().getDrawable(R.drawable.green_btn_bg));

        Button no = (Button) dialog.findViewById(R.id.dialogBtnCancel);
        no.setText(getResources().getString(R.string.exit_txt));
        no.setBackground(getResources().getDrawable(R.drawable.blue_btn_bg));
        no.setVisibility(View.GONE);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the area makes setData fail its area check until the user picks a place
                // again.
                marea_edt.setText("");
                dialog.dismiss();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();


    }
}
