/*
 * Holds the user on an email-verification screen with two actions. A button asks the server to
 * resend the verification link. A refresh text posts to the OTP-verify endpoint and routes the
 * user based on the returned status. Both calls are Volley JsonObjectRequests with high priority
 * and the same Accept and Authorization headers. They read the user id, mobile number and email
 * from AppPreferences. They share one non-cancelable progress dialog, which is shown before the
 * request and hidden in both the success and error listeners. Back is disabled, so the user leaves
 * only through the server-driven routing, and onDestroy dismisses the dialog.
 */
package com.quaretec.lth.activities.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.quaretec.lth.activities.location.LocationActivity;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.models.login.Login;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EmailVerifyActivity extends AppCompatActivity  {
	
	/**
	 * Serves as the log tag, the request-queue tag and, with an "Image~" prefix, the analytics
	 * screen name.
	 */
	private String S_TAG = "VERIFY EMAIL";
	
	private Button mresendlink;
	private TextView mrefresh;
	/**
	 * One dialog is created in onCreate and reused by both requests; it is non-cancelable, so Back
	 * cannot close it while a call is pending.
	 */
	private ProgressDialog mProgressDialog = null;
	
	private Tracker mTracker = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_verify);

		mProgressDialog = new ProgressDialog(EmailVerifyActivity.this);
		mProgressDialog.setMessage(getResources().getString(R.string.loading_txt));
		mProgressDialog.setCancelable(false);
		
		getSupportActionBar().hide();
		
		// Obtain the shared Tracker instance.
		AppController application = (AppController) getApplication();
		mTracker = application.getDefaultTracker();


		// Listeners are wired only after the dialog and tracker exist, because both click paths
		// use them.
		emailverifyFindviews();
	}


	public void emailverifyFindviews() {

		mresendlink = (Button) findViewById(R.id.resendlink);
		mrefresh = (TextView) findViewById(R.id.refresh);

		mresendlink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resendlinkMethod();
			}
		});

		mrefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emailverfication();
			}
		});
	}
	
	/**
	 * The user id defaults to -1 and the mobile to "0" when preferences hold no value; the mobile
	 * is the one saved by MobileNumberVerificationActivity under user_mobile.
	 */
	public void emailverfication() {
		HashMap<String, String> params = new HashMap<>();

		int userId = AppPreferences.getInstance(getApplicationContext()).getInt("user_id", -1);
		String mobile = AppPreferences.getInstance(getApplicationContext()).getString("user_mobile", "0");

		params.put("userId", String.valueOf(userId));
		params.put("otpNumber", "happ");
		params.put("mobile", mobile);

		Log.d(S_TAG, "params values   " + params.toString() );

		// Without a network connection no request is sent, and only a toast is shown.
		if (Utility.isNetworkAvailable(this))
			emailverfiyReq(params);
			else Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
	}

	/**
	 * Posts the params as a JSON body to VERIFY_OTP_URL and parses the reply into a Login with
	 * Gson.
	 */
	private void emailverfiyReq(final HashMap<String, String> params) {
		showProgressDialog();

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
				Const.VERIFY_OTP_URL, new JSONObject(params),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// The dialog is hidden before parsing, so it closes even if parsing
						// throws.
						hideProgressDialog();

						try {
							Log.i(S_TAG, " Response :: " + response);
							Gson gson = new Gson();
							try {
								Login login;
								login = gson.fromJson(response.toString(), Login.class);

								// Routing happens only when the status is "error". The email flag
								// is checked first, then the mobile flag, and if neither is 0 both
								// flags are stored and the user goes to LocationActivity. Any
								// other status leaves the user here with the dialog hidden.
								if (login.getStatus().equalsIgnoreCase("error")) {
									if (login.getIsEmailVerified() == 0) {
										// Opens a new copy of this same screen without finishing
										// this one, and shows the verify-email toast.
										Intent intent = new Intent(EmailVerifyActivity.this, EmailVerifyActivity.class);
										startActivity(intent);
										Toast.makeText(getApplicationContext(), getResources().getString(R.string.verify_email_address), Toast.LENGTH_LONG).show();
									} else if (login.getIsMobileVerified() == 0) {
										Intent intent = new Intent(EmailVerifyActivity.this, MobileNumberVerificationActivity.class);
										// NEW_TASK with CLEAR_TASK empties the back stack, so Back
										// on the next screen cannot return here.
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
										startActivity(intent);
										EmailVerifyActivity.this.finish();
									} else {
										AppPreferences.getInstance(EmailVerifyActivity.this).putInt("is_email_verified", login.getIsEmailVerified());
										AppPreferences.getInstance(EmailVerifyActivity.this).putInt("is_mobile_verified", login.getIsMobileVerified());
										Intent intent = new Intent(EmailVerifyActivity.this, LocationActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
										// Tells LocationActivity it was reached from the login
										// flow.
										intent.putExtra("LOGIN", true);
										startActivity(intent);
										EmailVerifyActivity.this.finish();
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
						// Any network or server failure ends with the dialog hidden and a general
						// issue message.
						VolleyLog.d(S_TAG, "Error: " + error.getMessage());
						hideProgressDialog();
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.issue_msg), Toast.LENGTH_LONG).show();
					}
				}) {

			@Override
			public Priority getPriority() {
				// HIGH lets Volley dispatch this ahead of normal-priority requests waiting in the
				// queue.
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

	public void resendlinkMethod() {
		if (Utility.isNetworkAvailable(this))
			resendlinkReq();
		else Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_LONG).show();
	}

	private void resendlinkReq() {
		showProgressDialog();

		int userId = AppPreferences.getInstance(getApplicationContext()).getInt("user_id", -1);
		String email = AppPreferences.getInstance(getApplicationContext()).getString("user_email", "null");

		String url = Const.RESEND_EMAIL_LINK + userId + "/" + email + "/User";
		Log.i("CHECK", "response  : " + url);

		Utility.showProgressDialog(mProgressDialog);
		// With no method argument and a null body, Volley's JsonObjectRequest sends a GET.
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

			public String status = "";

			@Override
			public void onResponse(JSONObject response) {
				hideProgressDialog();

				try {
					Log.i(S_TAG, " Response :: " + response);
					Gson gson = new Gson();
					try {
						Login login;
						login = gson.fromJson(response.toString(), Login.class);

						// Only a "success" status gives feedback; any other status is ignored
						// apart from the dialog closing.
						if (login.getStatus().equalsIgnoreCase("success")) {
							Toast.makeText(getApplicationContext(), getResources().getString(R.string.verification_link_sent), Toast.LENGTH_LONG).show();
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
				VolleyLog.d(S_TAG, "Error: " + error.getMessage());
				hideProgressDialog();
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.issue_msg), Toast.LENGTH_LONG).show();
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
	
	private void showProgressDialog(){
		mProgressDialog.show();
	}
		
	/**
	 * hide keeps the dialog object for the next request, and the isShowing check makes a second
	 * call harmless.
	 */
	private void hideProgressDialog(){
		if (mProgressDialog.isShowing()) {
			mProgressDialog.hide();
		}
	}

	/**
	 * The empty override without super means Back does nothing here.
	 */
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
		// The dialog is dismissed before super.onDestroy so its window is released along with the
		// activity.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}
}
