/*
 * Collects a mobile number, checks it, and posts it with the stored user id to the store-OTP
 * endpoint. On a "success" reply it opens ValidateOtpActivity in a freshly cleared task. A
 * "MOBILE_NUMBER" extra can pre-fill the field. A text watcher warns whenever the text starts with
 * 0. The submit button hides the keyboard, checks the network and calls sendOTP, which runs the
 * remaining checks before makeSendOTPReq sends the Volley request under the shared progress
 * dialog. Back is disabled and the dialog is dismissed in onDestroy.
 */
package com.quaretec.lth.activities.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.models.login.Login;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MobileNumberVerificationActivity extends AppCompatActivity {

	private String S_TAG = "MOBILE VERIFICATION";
	
	private Button mSendotp = null;
	private EditText mMobileNumberEdittext = null;
	private ProgressDialog mProgressDialog = null;

	private Tracker mTracker = null;

	/**
	 * mobileNoEdt holds the field text from the last user edit and stays null until the first
	 * edit.
	 */
	String mobileNoEdt, mprovider;
	AutoOtpReceiver smsReceiver;
	/**
	 * Defaults to "" so the pre-fill check below works when the extra is absent.
	 */
	private String mMobileNumber = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile_number_verification);
		mProgressDialog = new ProgressDialog(MobileNumberVerificationActivity.this);
		mProgressDialog.setMessage(getResources().getString(R.string.loading_txt));
		mProgressDialog.setCancelable(false);
		
		getSupportActionBar().hide();
		
		AppController application = (AppController) getApplication();
		mTracker = application.getDefaultTracker();
		
		mobileNumberFindViews();
	}
	
	public void mobileNumberFindViews() {

		if(getIntent()!=null) {
			if(getIntent().hasExtra("MOBILE_NUMBER")) {
				mMobileNumber = getIntent().getStringExtra("MOBILE_NUMBER");
			}
		}

		mMobileNumberEdittext = (EditText) findViewById(R.id.enter_mobileno);
		
		// The pre-fill happens before the watcher is attached, so a pre-filled number never
		// triggers the leading-zero toast and leaves mobileNoEdt null.
		if(!mMobileNumber.equalsIgnoreCase("")){
			mMobileNumberEdittext.setText(mMobileNumber);
		}
		
		mSendotp = (Button) findViewById(R.id.btn_submit);

		mMobileNumberEdittext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				mobileNoEdt = mMobileNumberEdittext.getText().toString();
				// The warning repeats on every edit while the text starts with 0; typing "09"
				// shows it twice.
				if (mobileNoEdt.startsWith("0")) {
					Toast.makeText(MobileNumberVerificationActivity.this, getResources().getString(R.string.enter_valid_mobile_alert), Toast.LENGTH_LONG).show();
				}
			}
		});

		mSendotp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network is checked here and again inside sendOTP before the request is made.
				Utility.hideKeybord(MobileNumberVerificationActivity.this, mSendotp);
				if (Utility.isNetworkAvailable(MobileNumberVerificationActivity.this))
					sendOTP();
				else Toast.makeText(MobileNumberVerificationActivity.this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
			}
		});
	}

	public void sendOTP(){
		// The checks run in order: a leading zero from the last edit (skipped while mobileNoEdt is
		// null), then an empty field, then Utility.Is_Valid_Phone. If that last check returns
		// false, sendOTP does nothing more.
		if (mobileNoEdt != null && mobileNoEdt.startsWith("0")) {
			Toast.makeText(this, "Please give valid Mobile number", Toast.LENGTH_LONG).show();
		} else if (mMobileNumberEdittext.getText().toString().length() == 0) {
			Toast.makeText(this, getResources().getString(R.string.enter_mobile_alert), Toast.LENGTH_LONG).show();
		} else if (Utility.Is_Valid_Phone(mMobileNumberEdittext)) {
			HashMap<String, String> params = new HashMap<>();
			params.put("userId", String.valueOf(AppPreferences.getInstance(getApplicationContext()).getInt("user_id", -1)));
			params.put("mobile", mMobileNumberEdittext.getText().toString());
			// The number is saved under user_mobile before the request, even if the request later
			// fails; EmailVerifyActivity reads this key for its verify call.
			AppPreferences.getInstance(MobileNumberVerificationActivity.this).putString("user_mobile", mMobileNumberEdittext.getText().toString());
			Log.d(S_TAG, "params values  " + params.toString());
			if (Utility.isNetworkAvailable(MobileNumberVerificationActivity.this))
				makeSendOTPReq(params);
			else Toast.makeText(MobileNumberVerificationActivity.this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Posts userId and mobile as a JSON body to STORE_OTP_URL and parses the reply into a Login.
	 */
	private void makeSendOTPReq(final HashMap<String, String> params) {

		showProgressDialog();

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
				Const.STORE_OTP_URL, new JSONObject(params),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						hideProgressDialog();

						try {
							Log.i(S_TAG, " Response :: " + response);
							Gson gson = new Gson();
							try {

								Login login;
								login = gson.fromJson(response.toString(), Login.class);

								// On success, the OTP screen opens in a new task with the stack
								// cleared and this screen finishes, so Back cannot return here.
								if (login.getStatus().equalsIgnoreCase("success")) {

									Intent validateotp = new Intent(MobileNumberVerificationActivity.this,
											ValidateOtpActivity.class);
									validateotp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									startActivity(validateotp);
									MobileNumberVerificationActivity.this.finish();
									Toast.makeText(MobileNumberVerificationActivity.this, getResources().getString(R.string.otp_sent_alert), Toast.LENGTH_LONG).show();

								} else {
									Toast.makeText(MobileNumberVerificationActivity.this, getResources().getString(R.string.issue_msg), Toast.LENGTH_LONG).show();
								}
							} catch (Exception ex) {
								ex.printStackTrace();
								// A parse failure shows the same general message as a non-success
								// status.
								Toast.makeText(MobileNumberVerificationActivity.this, getResources().getString(R.string.issue_msg), Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Failures are logged and the user sees the dialog close with a general
						// message.
						VolleyLog.d(S_TAG, "Error: " + error.getMessage());
						hideProgressDialog();
						Toast.makeText(MobileNumberVerificationActivity.this, getResources().getString(R.string.issue_msg), Toast.LENGTH_LONG).show();
					}
				}) {

			@Override
			public Priority getPriority() {
				// HIGH lets Volley dispatch this ahead of normal-priority requests in the queue.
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

	private void showProgressDialog(){
		mProgressDialog.show();
	}
		
	private void hideProgressDialog(){
		if (mProgressDialog.isShowing()) {
			mProgressDialog.hide();
		}
	}

	@Override
	public void onBackPressed() {
		// Back navigation is disabled on this screen.
	}

	@Override
	protected void onResume() {
		super.onResume();
		// [START screen_view_hit]
		Log.i(S_TAG, "Setting screen name: " + S_TAG);
		mTracker.setScreenName("Image~" + S_TAG);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		AppEventsLogger.activateApp(this);
		// [END screen_view_hit]
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}

	@Override
	protected void onDestroy() {
		// No null check is needed because onCreate always creates the dialog.
		mProgressDialog.dismiss();
		super.onDestroy();
	}
}
