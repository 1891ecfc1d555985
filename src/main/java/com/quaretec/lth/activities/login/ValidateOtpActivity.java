/*
 * Collects a one-time code typed by the user and posts it, with the user id and mobile number kept
 * in preferences, to a verification endpoint, or asks a second endpoint to send a new code. Both
 * requests go through Volley via AppController's queue and share one non-cancelable progress
 * dialog, which is shown before each request is enqueued and hidden in each listener. On a success
 * status, the stored provider type and the email-verified flag in the response decide which screen
 * opens next. An SMS broadcast receiver is created in onCreate, registered in onStart and
 * unregistered in onStop. SMS permissions are requested one at a time from onCreate, and granting
 * send or read triggers a recheck for the next one.
 */
package com.quaretec.lth.activities.login;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.Commonactivities.HomeScreenActivity;
import com.quaretec.lth.activities.location.LocationActivity;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.models.login.Login;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ValidateOtpActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText mEterotpEditTxt = null;
    private Button mSubmit = null;
    private TextView mResendotp = null;
    /**
     * A single dialog serves both the verify and resend requests; showProgressDialog and
     * hideProgressDialog are the only places it is toggled after setup.
     */
    private ProgressDialog mProgressDialog = null;
   private String S_TAG="OTP VALIDATION";
    /**
     * Read once in onCreate with default "0" and compared case-insensitively to "fb" and "Update
     * profile", both to route after a verified code and to choose the back target.
     */
    private String mProvidertype;
    /**
     * Created in onCreate and registered in onStart; onStop sets it to null only when
     * unregistering throws IllegalArgumentException.
     */
    AutoOtpReceiver smsReceiver;
    /**
     * Taken from the application's default tracker in onCreate and used in onResume to send a
     * screen view.
     */
    private Tracker mTracker = null;

    /**
     * Request codes that onRequestPermissionsResult uses to tell the prompts apart; each code
     * covers exactly one permission.
     */
    private static final int  MY_PERMISSIONS_REQUEST_ACCESS_RECEIVE_SMS = 1;
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_READ_SMS = 2;
    private static final int MY_PERMISSIONS_REQUEST_ACCESS_SEND_SMS = 3;


    /**
     * The lifecycle always runs onCreate before onStart, so smsReceiver is already built when
     * onStart registers it, and mTracker is set before onResume uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_otp);
        getSupportActionBar().hide();


        mProgressDialog = new ProgressDialog(this);

        // Set Progress Dialog Text
        mProgressDialog.setMessage("Loading...");

        // Set Cancelable as False
        mProgressDialog.setCancelable(false);


        // If the key was never stored, the value is "0", which matches neither named provider, so
        // routing falls to the email-flag branch.
        mProvidertype = AppPreferences.getInstance(this).getString(
                "provider_type", "0");


        AppController application = (AppController) getApplication();
        mTracker = application.getDefaultTracker();

        otpFindviews();
        // The boolean result is not used here; the call only starts the first permission prompt
        // that is needed.
        checkPermissions();
        smsReceiver = new AutoOtpReceiver();

    }

    /**
     * Paired with the unregister in onStop, so the receiver is live whenever the screen is.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Listens for the system SMS-received broadcast; the default category is added to the
        // filter alongside the action.
        IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        registerReceiver(smsReceiver, filter);
    }

    /**
     * Looks up the input, button and resend link, and routes both clicks to onClick through this
     * activity.
     */
    public void otpFindviews() {

        mEterotpEditTxt = (EditText) findViewById(R.id.et_otp);
        mSubmit = (Button) findViewById(R.id.btn_submit);
        mResendotp = (TextView) findViewById(R.id.resend_otp);
        mSubmit.setOnClickListener(this);
        mResendotp.setOnClickListener(this);

    }

    /**
     * do otp check
     */
    public void doOtp() {

        // Only a zero-length check is made, so input of spaces passes and is sent as the code.
        if (mEterotpEditTxt.getText().toString().length() == 0) {
            Toast.makeText(getApplicationContext(), "Please enter OTP", Toast.LENGTH_LONG).show();

        } else {

            HashMap<String, String> params = new HashMap<>();
            int userid;
            String mlbileno;
            // Missing preferences fall back to -1 and "0", which are still sent; for example, no
            // stored id gives "userId":"-1" in the body.
            userid = AppPreferences.getInstance(getApplicationContext()).getInt("user_id", -1);
            mlbileno = AppPreferences.getInstance(getApplicationContext()).getString("user_mobile", "0");

            params.put("userId", String.valueOf(userid));
            if (!mEterotpEditTxt.equals("")) {
                params.put("otpNumber", mEterotpEditTxt.getText().toString());
            }
            params.put("mobile", mlbileno);
            // the OTP itself is not logged
            Log.d(S_TAG,"params values   " +params.keySet());
            // When offline, a toast is shown and no request is built, so the progress dialog never
            // opens.
            if (Utility.isNetworkAvailable(this)){
                makeOTPReq(params);
            }
            else {
                Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
            }
        }
    }



    /**
     * Shows the dialog, then posts the map as a JSON object whose values are all strings; the
     * reply is parsed by Gson into Login, and only its status and verified flags are read.
     */
    private void makeOTPReq(HashMap<String, String> params) {
        showProgressDialog();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Const.VERIFY_OTP_URL, new JSONObject(params), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The dialog is hidden before any parsing, so a parse failure in the try blocks
                // still leaves it dismissed.
                hideProgressDialog();
                try {
                    Log.i(S_TAG, "Sign Up Response :: " + response);

                    Gson mGson = new Gson();

                    try {
                        // The response is turned back into text and parsed again by Gson; if the
                        // status field is absent, getStatus() returns null, the call throws, and
                        // the inner catch only prints the trace with no toast.
                        Login mLogin = mGson.fromJson(response.toString(), Login.class);
                        if (mLogin.getStatus().equalsIgnoreCase("success")) {

                            Toast.makeText(ValidateOtpActivity.this, "OTP has been verified successfully.", Toast.LENGTH_LONG).show();
                            // Both verified flags are saved before any navigation, so the next
                            // screen can read them from preferences.
                            AppPreferences.getInstance(ValidateOtpActivity.this).putInt("is_email_verified", mLogin.getIsEmailVerified());
                            AppPreferences.getInstance(ValidateOtpActivity.this).putInt("is_mobile_verified", mLogin.getIsMobileVerified());

                            // "fb" goes straight to LocationActivity whatever the email flag is;
                            // because of the ignore-case compare, a stored "FB" matches too.
                            if (mProvidertype.equalsIgnoreCase("fb")) {
                                Intent intent = new Intent(ValidateOtpActivity.this, LocationActivity.class);
                                intent.putExtra("LOGIN", true);
                                // NEW_TASK with CLEAR_TASK empties the back stack, so pressing
                                // back on the next screen does not return here.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                finish();

                            } else if (mProvidertype.equalsIgnoreCase("Update profile")) {

                                Intent intent = new Intent(ValidateOtpActivity.this, HomeScreenActivity.class);
                                intent.putExtra("MyAccount", true);
                                // setFlags replaces all flags, but the intent is new, so the
                                // result equals addFlags here.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {

                                // Only the values 0 and 1 navigate; any other flag value leaves
                                // the user on this screen after the success toast.
                                if (mLogin.getIsEmailVerified() == 0) {
                                    Intent intent = new Intent(ValidateOtpActivity.this, EmailVerifyActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();

                                } else if (mLogin.getIsEmailVerified() == 1) {
                                    Intent intent = new Intent(ValidateOtpActivity.this, LocationActivity.class);
                                    intent.putExtra("LOGIN", true);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        } else {
                            // Any status other than "success", compared ignoring case, is reported
                            // as a wrong code.
                            Toast.makeText(ValidateOtpActivity.this, "The OTP you have entered is incorrect.", Toast.LENGTH_LONG).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception error) {

                    error.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures land here; the dialog is hidden and the generic issue
                // message from resources is shown.
                VolleyLog.d(S_TAG, "Error: " + error.getMessage());
                hideProgressDialog();
                Toast.makeText(ValidateOtpActivity.this, getResources().getString(R.string.issue_msg), Toast.LENGTH_LONG).show();
            }
        }) {
            // HIGH priority lets Volley dispatch this request ahead of normal-priority requests in
            // the same queue.
            @Override
            public Priority getPriority() {
                return Priority.HIGH;
            }

            // Both requests send the same headers, asking for JSON and passing the constant from
            // Const as the Authorization value.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Authorization", Const.CAD_ACCESS_TOKEN);
                return params;
            }
        };
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);
    }

    private void showProgressDialog() {
        mProgressDialog.show();
    }

    /**
     * Checking isShowing first means a second hide, or a hide before any show, does nothing.
     */
    private void hideProgressDialog() {
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {

        // Compares references to the view objects stored by otpFindviews, not their ids.
        if (v == mSubmit) {
            doOtp();


        } else if (v == mResendotp) {
            ResendOtp();

        }


    }


    /**
     * Builds the same userId and mobile pair as doOtp, with the same fallbacks, but sends no code,
     * and posts to the store endpoint so a new code is issued.
     */
    public void ResendOtp() {

        HashMap<String, String> params = new HashMap<>();
        int userid;
        String mlbileno;
        userid = AppPreferences.getInstance(getApplicationContext()).getInt("user_id", -1);
        mlbileno = AppPreferences.getInstance(getApplicationContext()).getString("user_mobile", "0");

        params.put("userId", String.valueOf(userid));
        params.put("mobile", mlbileno);
        Log.d(S_TAG, "params values " + params.toString());
        if (Utility.isNetworkAvailable(this)){
            makeResendOTPReq(params);
        }
        else {
            Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Has the same shape as makeOTPReq; only the status is read, with success showing "OTP sent."
     * and any other status showing the generic issue message.
     */
    private void makeResendOTPReq(HashMap<String, String> params) {
        showProgressDialog();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Const.STORE_OTP_URL, new JSONObject(params), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                try {
                    Log.i(S_TAG, "Sign Up Response :: " + response);

                    Gson mGson = new Gson();

                    try {
                        Login mLogin = mGson.fromJson(response.toString(), Login.class);
                        if (mLogin.getStatus().equalsIgnoreCase("success")) {

                            Toast.makeText(ValidateOtpActivity.this, "OTP sent.", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(ValidateOtpActivity.this, getResources().getString(R.string.issue_msg), Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception error) {
                    error.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(S_TAG, "Error: " + error.getMessage());
                hideProgressDialog();
                Toast.makeText(ValidateOtpActivity.this, getResources().getString(R.string.issue_msg), Toast.LENGTH_LONG).show();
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
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with activateApp in onResume, so Facebook app events are reported only while the
        // screen is in the foreground.
        AppEventsLogger.deactivateApp(this);
    }


    /**
     * Undoes the register of onStart. An unregister that throws IllegalArgumentException is
     * caught, and the field is then nulled so later stops skip the call.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (smsReceiver != null) {
                this.unregisterReceiver(smsReceiver);
                Log.d("unregister", "unregister");
            }
        }catch(IllegalArgumentException e){
            smsReceiver = null;
        }

    }


    @Override
    public void onBackPressed() {

        // super.onBackPressed() is not called, so the default back action is fully replaced: the
        // "Update profile" flow returns to the home screen's account view with a cleared task, and
        // every other flow opens the mobile-number screen with the stored number, which defaults
        // to "0".
        if (mProvidertype.equalsIgnoreCase("Update profile")) {

            Intent intent = new Intent(this, HomeScreenActivity.class);
            intent.putExtra("MyAccount", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, MobileNumberVerificationActivity.class);
            intent.putExtra("MOBILE_NUMBER", AppPreferences.getInstance(getApplicationContext()).getString("user_mobile", "0"));
            startActivity(intent);
        }


    }

    // auto read otp


    private boolean checkPermissions() {
        // Checks all three permissions but asks for just the first missing one, in the order send,
        // read, receive, and returns false if any is missing; for example, with send granted and
        // read denied, it asks for READ_SMS with code 2.
        boolean mandatoryPermissionsGranted = true; // return value

        // check for permissions
        int sendSMSPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.SEND_SMS);
        int readSMSPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS);
        int receiveSMSPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS);

        if (sendSMSPermissionCheck != PackageManager.PERMISSION_GRANTED ||
                readSMSPermissionCheck != PackageManager.PERMISSION_GRANTED ||
                receiveSMSPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (sendSMSPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.SEND_SMS},
                        MY_PERMISSIONS_REQUEST_ACCESS_SEND_SMS);
                mandatoryPermissionsGranted = false;
            } else if (readSMSPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_SMS},
                        MY_PERMISSIONS_REQUEST_ACCESS_READ_SMS);
                mandatoryPermissionsGranted = false;
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECEIVE_SMS},
                        MY_PERMISSIONS_REQUEST_ACCESS_RECEIVE_SMS);
                mandatoryPermissionsGranted = false;
            }
        }
        return mandatoryPermissionsGranted; // return value
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // A denial, or an empty result from a cancelled prompt, shows a message and ends the
        // chain, so later permissions are not asked for; a granted receive permission is the last
        // step and needs no recheck.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_RECEIVE_SMS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {// permission denied

                    Utility.displayMessage(this, "Access Receive SMS Permission denied. We cannot read OTP automatically.");
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_ACCESS_READ_SMS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Runs the check again so the next missing permission is requested; with send
                    // and read now held, this asks for RECEIVE_SMS.
                    checkPermissions();
                } else {
                    Utility.displayMessage(this, "Access Read SMS Permission denied. We cannot read OTP automatically.");
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_ACCESS_SEND_SMS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    checkPermissions();
                } else {
                    Utility.displayMessage(this, "Access Send SMS Permission denied. We cannot read OTP automatically.");
                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set screen name.
        Log.i(S_TAG, "Setting screen name: " + S_TAG);
        // The screen name is set before the screen-view hit is built, so that hit carries the
        // "Image~" prefix followed by the tag.
        mTracker.setScreenName("Image~" + S_TAG);

        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        AppEventsLogger.activateApp(this);

    }
}
