/*
 * Decides where the app opens and handles email login. On create it starts a push registration
 * when no registration id is stored. If a user id is already stored, routeUser opens the next
 * screen and this activity finishes without inflating its layout, so mTracker stays null. onResume
 * and onPause test that field for this reason. Otherwise the form is shown. A valid tap on login
 * sends a JSON POST, stores the user's fields in AppPreferences on success, and then calls the
 * same routeUser that a returning user goes through.
 */
package com.quaretec.lth.activities.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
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
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.Gson;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.Commonactivities.HomeScreenActivity;
import com.quaretec.lth.activities.location.LocationActivity;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.app.AsteriskPasswordTransformation;
import com.quaretec.lth.gcmPushnotification.RegisterApp;
import com.quaretec.lth.models.login.Login;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The launcher. A returning user is sent on to the first step still open (mobile, email, city, or
 * the home screen); a new user logs in with email and password or goes to sign-up.
 */
public class LoginActivity extends AppCompatActivity implements
		View.OnClickListener {
	private EditText mEmailEditTxt = null;
	private EditText mPasswordEditTxt = null;
	private Button mLogin = null;
	private TextView mSignUp = null;
	private ProgressDialog mProgressDialog = null;
	private String S_TAG = "LOGIN";
	private Tracker mTracker = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs before the stored-user check, so a returning user who has no registration id
		// also gets one.
		if (AppPreferences.getInstance(this).getString("registration_id", "").equals("")) {
			new RegisterApp(getApplicationContext(), GoogleCloudMessaging.getInstance(this), getAppVersion()).execute();
		}
		// -1 is the default for a missing key. Any other value means a login or sign-up finished
		// earlier, so the form is skipped.
		if (AppPreferences.getInstance(this).getInt("user_id", -1) != -1) {
			routeUser();
			// Returning here matters: no view below is set up, and mTracker is left null on
			// purpose.
			return;
		}
		setContentView(R.layout.activity_login);
		getSupportActionBar().hide();
		AppController application = (AppController) getApplication();
		mTracker = application.getDefaultTracker();
		mEmailEditTxt = (EditText) findViewById(R.id.et_email);
		mPasswordEditTxt = (EditText) findViewById(R.id.et_password);
		mLogin = (Button) findViewById(R.id.btn_login);
		mSignUp = (TextView) findViewById(R.id.tv_sign_up);
		mPasswordEditTxt
				.setTransformationMethod(new AsteriskPasswordTransformation());
		mLogin.setOnClickListener(this);
		mSignUp.setOnClickListener(this);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getResources().getString(R.string.loading_txt));
		// The dialog is not cancelable, so the form can't be used while a request is in flight.
		// Both Volley callbacks close it through hideProgressDialog.
		mProgressDialog.setCancelable(false);
	}

	/** The versionCode that RegisterApp stores with the registration id. */
	private int getAppVersion() {
		try {
			// Returns -1 if the package manager can't find this app's own package.
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	/**
	 * Opens the first screen the stored user still has to pass, in the order of the sign-up path,
	 * and closes this one.
	 */
	private void routeUser() {
		AppPreferences prefs = AppPreferences.getInstance(this);
		Intent intent;
		// The checks run in sign-up order and the first unmet step wins. For example, mobile
		// verified 1, email verified 0 and provider "fb" skip the email step. An empty user_city
		// then opens LocationActivity with LOGIN set to true.
		if (prefs.getInt("is_mobile_verified", 0) == 0) {
			intent = new Intent(this, MobileNumberVerificationActivity.class);
		} else if (prefs.getInt("is_email_verified", 0) == 0
				&& !prefs.getString("provider_type", "0").equalsIgnoreCase("fb")) {
			intent = new Intent(this, EmailVerifyActivity.class);
		} else if (prefs.getString("user_city", "").length() == 0) {
			intent = new Intent(this, LocationActivity.class);
			intent.putExtra("LOGIN", true);
		} else {
			intent = new Intent(this, HomeScreenActivity.class);
			intent.putExtra("SHOWREVIW", true);
		}
		startActivity(intent);
		// Finishing removes the login screen from the back stack, so back from the routed screen
		// doesn't return here.
		finish();
	}

	public void doLogin() {
		// The checks run in order and only the first failing one shows a toast. No request is made
		// unless all three pass.
		if (mEmailEditTxt.getText().toString().trim().length() == 0) {
			Toast.makeText(this, getResources().getString(R.string.enter_email_alert),
					Toast.LENGTH_LONG).show();
		} else if (!Utility.isValidEmail(mEmailEditTxt.getText().toString().trim())) {
			Toast.makeText(this, getResources().getString(R.string.enter_valid_email_alert),
					Toast.LENGTH_LONG).show();
		} else if (mPasswordEditTxt.getText().toString().length() == 0) {
			Toast.makeText(this, getResources().getString(R.string.enter_password_alert),
					Toast.LENGTH_LONG).show();
		} else {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("emailId", mEmailEditTxt.getText().toString().trim());
			params.put("password", mPasswordEditTxt.getText().toString().trim());
			String deviceId = Utility.getDeviceId(this);
			// deviceId and gcmRegId are sent only when non-empty. Otherwise the key is left out of
			// the body entirely.
			if (deviceId != null && !deviceId.equals("")) {
				params.put("deviceId", deviceId);
			}
			String gcmRegId = AppPreferences.getInstance(this).getString(
					"registration_id", "");
			if (!gcmRegId.equals("")) {
				params.put("gcmRegId", gcmRegId);
			}
			// Email login always sends "happ", and the same value is stored as provider_type
			// below. routeUser treats only "fb" differently.
			params.put("providerType", "happ");
			params.put("providerKey", "happ");
			params.put("deviceInfo", "<deviceInfo><os>Android</os><version>"
					+ Build.VERSION.RELEASE + "</version></deviceInfo>");
			// the password is kept out of the log
			Log.d(S_TAG, "params values :: " + params.keySet().toString());
			makeLoginReq(params);
		}
	}

	private void makeLoginReq(HashMap<String, String> params) {
		mProgressDialog.show();
		// The body is the params map turned into a flat JSON object.
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
				Const.USER_LOGIN_URL, new JSONObject(params),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// The dialog is closed first, so every path below, including a parse
						// failure, ends with it hidden.
						hideProgressDialog();
						try {
							Login login = new Gson().fromJson(response.toString(),
									Login.class);
							// A reply without a status parses to a null status, and this call then
							// throws. The catch below turns that into the issue_msg toast.
							if (login.getStatus().equalsIgnoreCase("success")) {
								// The same keys SignUpActivity stores.
								AppPreferences prefs = AppPreferences.getInstance(LoginActivity.this);
								// All fields must be written before routeUser, which reads them
								// back from the preferences to choose the next screen.
								prefs.putInt("user_id", login.getUserId());
								prefs.putString("user_gender", login.getGender());
								prefs.putInt("is_email_verified", login.getIsEmailVerified());
								prefs.putInt("is_mobile_verified", login.getIsMobileVerified());
								prefs.putString("user_mobile", login.getMobile());
								prefs.putString("user_first_name", login.getFirstName());
								prefs.putString("provider_type", "happ");
								prefs.putString("user_email", mEmailEditTxt.getText().toString().trim());
								Toast.makeText(LoginActivity.this,
										getResources().getString(R.string.login_successful),
										Toast.LENGTH_LONG).show();
								routeUser();
							} else {
								Toast.makeText(LoginActivity.this,
										getResources().getString(R.string.invalid_login_alert),
										Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(LoginActivity.this,
									getResources().getString(R.string.issue_msg),
									Toast.LENGTH_LONG).show();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d(S_TAG, "Error: " + error.getMessage());
						hideProgressDialog();
						Toast.makeText(LoginActivity.this,
								getResources().getString(R.string.issue_msg),
								Toast.LENGTH_LONG).show();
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
				return Priority.HIGH;
			}
		};
		// The request is queued with S_TAG as its tag. The response arrives later on the callbacks
		// above.
		AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);
	}

	private void hideProgressDialog() {
		if (mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		// Clicks are told apart by view identity, because one listener serves both controls.
		if (v == mLogin) {
			mTracker.send(new HitBuilders.EventBuilder()
					.setCategory(S_TAG).setAction("Login Button")
					.setLabel("Login").build());
			Utility.hideKeybord(this, mLogin);
			// Only login needs the network check. Sign-up is opened without it.
			if (Utility.isNetworkAvailable(this)) {
				doLogin();
			} else {
				Toast.makeText(this, getString(R.string.no_network),
						Toast.LENGTH_LONG).show();
			}
		} else if (v == mSignUp) {
			startActivity(new Intent(this, SignUpActivity.class));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mTracker == null) {
			return; // routed on and finishing
		}
		mTracker.setScreenName("Image~" + S_TAG);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		AppEventsLogger.activateApp(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This mirrors onResume: the app events logger is activated and deactivated only when the
		// form was actually shown.
		if (mTracker != null) {
			AppEventsLogger.deactivateApp(this);
		}
	}

}
