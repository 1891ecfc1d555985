/*
 * Collects email, password, confirmation and gender for a new account, validates them in a fixed
 * order, and posts them with device details to the sign-up endpoint. Gender comes from the two
 * buttons through onClick, the device id is read once in onCreate, and validData rebuilds the
 * device info on each attempt. A modal progress dialog covers the request from queueing until
 * either callback runs. On success for a new user, the response fields and provider type "happ"
 * are stored in AppPreferences and the flow moves to mobile number verification; a user reported
 * as "exist" only gets a toast.
 */
package com.quaretec.lth.activities.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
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
import com.quaretec.lth.app.AsteriskPasswordTransformation;
import com.quaretec.lth.models.login.Login;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity implements
		View.OnClickListener {
	private EditText mEmailEditTxt = null;
	private EditText mPasswordEditTxt = null;
	private EditText mConfirmPasswordEditTxt = null;
	private Button mMale = null;
	private Button mFemale = null;
	private Button mCreateAccount = null;
	private ProgressDialog mProgressDialog = null;
	/**
	 * Serves as the log tag, the analytics category and screen name, and the Volley request tag.
	 */
	private String S_TAG = "CREATE ACCOUNT";
	/**
	 * Read once in onCreate and sent only when non-empty.
	 */
	private String mDeviceId = "";
	/**
	 * Stays empty until a gender button is pressed, and doSignup will not send a request while it
	 * is empty.
	 */
	private String mGender = ""; // male / female
	/**
	 * Rebuilt by validData before each validation pass.
	 */
	private String mDeviceInfo = "";
	private Tracker mTracker = null;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);
		getSupportActionBar().hide();
		AppController application = (AppController) getApplication();
		mTracker = application.getDefaultTracker();
		mDeviceId = Utility.getDeviceId(this);
		signUpFindViews();
		// The dialog is not cancelable, so only the request callbacks can close it once it is
		// shown.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getResources().getString(R.string.loading_txt));
		mProgressDialog.setCancelable(false);
	}

	/**
	 * Must run after setContentView, because each findViewById looks in that layout.
	 */
	private void signUpFindViews() {
		mEmailEditTxt = (EditText) findViewById(R.id.et_email);
		mPasswordEditTxt = (EditText) findViewById(R.id.et_password);
		mConfirmPasswordEditTxt = (EditText) findViewById(R.id.et_confirmpassword);
		mMale = (Button) findViewById(R.id.male);
		mFemale = (Button) findViewById(R.id.female);
		mCreateAccount = (Button) findViewById(R.id.btn_sign_up);
		ScrollView sv = (ScrollView) findViewById(R.id.scrollView);
		sv.setVerticalScrollBarEnabled(false);
		sv.setHorizontalScrollBarEnabled(false);
		// Both password fields use the same masking, so the user compares two masked entries.
		mPasswordEditTxt
				.setTransformationMethod(new AsteriskPasswordTransformation());
		mConfirmPasswordEditTxt
				.setTransformationMethod(new AsteriskPasswordTransformation());
		mMale.setOnClickListener(this);
		mFemale.setOnClickListener(this);
		mCreateAccount.setOnClickListener(this);
	}

	/*
	 * Method to show the required data of device system.
	 */
	public void validData() {
		// Rebuilt from scratch on each call so repeated attempts do not append; on Android 9 the
		// result is "<deviceInfo><os>Android</os><version>9</version></deviceInfo>".
		mDeviceInfo = "<deviceInfo>";
		mDeviceInfo = mDeviceInfo + "<os>";
		mDeviceInfo = mDeviceInfo + "Android";
		mDeviceInfo = mDeviceInfo + "</os>";
		mDeviceInfo = mDeviceInfo + "<version>";
		mDeviceInfo = mDeviceInfo + Build.VERSION.RELEASE;
		mDeviceInfo = mDeviceInfo + "</version>";
		mDeviceInfo = mDeviceInfo + "</deviceInfo>";

	}

	public void doSignup() {

		validData();
		// Checks run in order and only the first failure shows its toast. For example, an empty
		// email with mismatched passwords reports just the email. The emptiness test uses the
		// untrimmed length, so "  " goes on to the email-format check.
		if (mEmailEditTxt.getText().toString().length() == 0) {
			Toast.makeText(SignUpActivity.this, getResources().getString(R.string.enter_email_alert),
					Toast.LENGTH_LONG).show();
		} else if (!Utility.isValidEmail(mEmailEditTxt.getText().toString())) {
			Toast.makeText(SignUpActivity.this,
					getResources().getString(R.string.enter_valid_email_alert),
					Toast.LENGTH_LONG).show();
		} else if (mPasswordEditTxt.getText().toString().length() == 0) {
			Toast.makeText(SignUpActivity.this,
					getResources().getString(R.string.enter_password_alert),
					Toast.LENGTH_LONG).show();
		} else if (!Utility.isValidPassword(mPasswordEditTxt.getText()
				.toString())) {
			Toast.makeText(SignUpActivity.this,
					getResources().getString(R.string.pasword_limit_alert),
					Toast.LENGTH_LONG).show();
		} else if (!mPasswordEditTxt.getText().toString()
				.equals(mConfirmPasswordEditTxt.getText().toString())) {
			Toast.makeText(SignUpActivity.this,
					getResources().getString(R.string.passwords_not_match),
					Toast.LENGTH_LONG).show();
		}else if (mGender.length()==0) {
			Toast.makeText(SignUpActivity.this,
					getResources().getString(R.string.select_gender_alert),
					Toast.LENGTH_LONG).show();
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			// The email is sent trimmed but stored in preferences as typed.
			if (!mEmailEditTxt.getText().toString().trim().equals("")) {
				params.put("emailId", mEmailEditTxt.getText().toString()
						.trim());
				AppPreferences.getInstance(this).putString("user_email",
						mEmailEditTxt.getText().toString());
			}
			if (!mPasswordEditTxt.getText().toString().equals("")) {
				params.put("password",
						mPasswordEditTxt.getText().toString().trim());
			}
			if (!mGender.equals("")) {
				params.put("gender", mGender.trim());
			}
			if (!mDeviceId.equals("")) {
				params.put("deviceId", mDeviceId.trim());
			}
			// The push registration id is optional; the key is left out when none is stored.
			String gcmRegId = AppPreferences.getInstance(this).getString(
					"registration_id", "");
			if (!gcmRegId.equals("")) {
				params.put("gcmRegId", gcmRegId);
			}
			// Fixed provider values for an email sign-up; the same "happ" is stored as
			// provider_type on success.
			params.put("providerType", "happ");
			params.put("providerKey", "happ");
			params.put("deviceInfo", mDeviceInfo.trim());

			// the password is kept out of the log
			Log.d(S_TAG, "params values :: " + params.keySet().toString());
			// Network is checked again here, on top of the check in onClick, right before
			// queueing.
			if (Utility.isNetworkAvailable(SignUpActivity.this)) {
				makeSignUpReq(params);
			} else {
				Toast.makeText(SignUpActivity.this,
						getString(R.string.no_network), Toast.LENGTH_LONG)
						.show();
			}

		}
	}

	/**
	 * Method to make json object request where json response starts direct
	 */
	private void makeSignUpReq(HashMap<String, String> params) {
		// Shown before queueing; both the response and error callbacks hide it.
		showProgressDialog();
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
				Const.USER_SIGNUP_URL, new JSONObject(params),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						hideProgressDialog();
						try {

							Log.i(S_TAG, "Sign Up Response :: " + response);

							Gson gson = new Gson();
							try {

								Login login = gson.fromJson(response.toString(),
										Login.class);
								if (login.getStatus().equalsIgnoreCase(
										"success")) {
									// A success status with user "exist" means the email is
									// already registered, so nothing is stored and the screen
									// stays open.
									if (login.getUser().equalsIgnoreCase(
											"exist")) {

										Toast.makeText(
												SignUpActivity.this,
												getResources()
														.getString(
																R.string.email_exists_alert),
												Toast.LENGTH_LONG).show();
									} else {
										AppPreferences.getInstance(SignUpActivity.this)
												.putInt("user_id",
														login.getUserId());
										AppPreferences.getInstance(SignUpActivity.this)
												.putString("user_gender",
														login.getGender());
										AppPreferences.getInstance(SignUpActivity.this)
												.putInt("is_email_verified",
														login.getIsEmailVerified());
										AppPreferences.getInstance(SignUpActivity.this)
												.putInt("is_mobile_verified",
														login.getIsMobileVerified());
										AppPreferences.getInstance(SignUpActivity.this)
												.putString("user_mobile",
														login.getMobile());
										AppPreferences.getInstance(SignUpActivity.this)
												.putString("user_first_name",
														login.getFirstName());
										// ReadOtpService reads this value, and "happ" matches
										// neither of its provider branches, so the returned email
										// flag picks the screen after OTP.
										AppPreferences.getInstance(SignUpActivity.this)
												.putString("provider_type",
														"happ");
										Intent validateotp = new Intent(
												SignUpActivity.this,
												MobileNumberVerificationActivity.class);
										startActivity(validateotp);
										// finish removes sign-up from the back stack, so Back from
										// verification does not return here.
										finish();
										Toast.makeText(
												SignUpActivity.this,
												getResources()
														.getString(
																R.string.login_successful),
												Toast.LENGTH_LONG).show();
									}

								} else {
									// Any non-success status shows this fixed text, whatever the
									// server sent.
									Toast.makeText(SignUpActivity.this,
											"Logged in Fail.", Toast.LENGTH_LONG)
											.show();
								}
							} catch (Exception ex) {
								// Parse failures are only logged; the dialog is already hidden, so
								// the user can try again.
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
						// Every Volley error shows the same generic message after the dialog
						// closes.
						Toast.makeText(SignUpActivity.this, getResources().getString(R.string.issue_msg), Toast.LENGTH_LONG).show();
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Accept", "application/json");
				params.put("Authorization", Const.CAD_ACCESS_TOKEN);
				return params;
			}

			@Override
			public Priority getPriority() {
				// HIGH lets this request go ahead of normal-priority requests waiting in the
				// shared queue.
				return Priority.HIGH;
			}

		};
		// Queued on the app-wide queue under S_TAG; the callbacks run later on the main thread.
		AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);
	}

	/**
	 * opens the progress dailog.
	 */
	private void showProgressDialog() {

		mProgressDialog.show();
	}

	/**
	 * closes the progress dailog.
	 */
	private void hideProgressDialog() {
		// dismiss() runs only when the dialog is showing, so a second call does nothing.
		if (mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}


	@Override
	public void onClick(View v) {

		// Each gender button sets mGender and swaps both backgrounds, so only the chosen one shows
		// its selected drawable.
		if (v == mFemale) {
			mGender  = "female";
			mFemale.setBackgroundResource(R.drawable.icon_female_selected);
			mMale.setBackgroundResource(R.drawable.icon_male);
		} else if (v == mMale) {
			mGender  = "male";
			mFemale.setBackgroundResource(R.drawable.icon_female);
			mMale.setBackgroundResource(R.drawable.icon_men_selected);
		} else if (v == mCreateAccount) {
			/* Google Analytics */
			mTracker.send(new HitBuilders.EventBuilder()
					.setCategory(S_TAG).setAction("Create Button")
					.setLabel("Create").build());
			Utility.hideKeybord(SignUpActivity.this,
					findViewById(R.id.btn_sign_up));
			// When offline, doSignup is skipped entirely and no validation toasts appear.
			if (Utility.isNetworkAvailable(SignUpActivity.this)) {
				doSignup();
			} else {
				Toast.makeText(SignUpActivity.this,
						getString(R.string.no_network), Toast.LENGTH_LONG)
						.show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(S_TAG, "Setting screen name: "
				+ S_TAG);
		// Gives the screen name "Image~CREATE ACCOUNT" for the screen view sent next.
		mTracker.setScreenName("Image~" + S_TAG);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

		// Paired with deactivateApp in onPause, so the app-events session follows this screen's
		// visible lifetime.
		AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppEventsLogger.deactivateApp(this);
	}

}
