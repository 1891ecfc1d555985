/*
 * Verifies a one-time code in the background. Each start reads a stored message and sender from
 * AppPreferences and, when the sender contains "-HAPPIT", takes the digits that follow "is". It
 * posts that code, with the stored user id and mobile, to the verify endpoint through the app-wide
 * Volley queue. The response callback stores the verification flags and picks the next screen from
 * the stored provider type and the returned email flag. onHandleIntent, doOtp and makeOTPReq pass
 * the wakeful intent along through mWakefulIntent; makeOTPReq moves it into the callbacks and
 * clears the field so it is released only once.
 */
package com.quaretec.lth.activities.login;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Runs the whole OTP check when started: it reads the saved SMS, extracts the code and posts it
 * for verification, then hands the intent back to the receiver.
 */
public class ReadOtpService extends IntentService {

	/**
	 * Used as the log prefix and as the tag the request is queued under.
	 */
	private static String TAG = ReadOtpService.class.getSimpleName();
	/**
	 * Holds the extracted code for the current start and stays null when nothing matches.
	 */
	private String motpcode;
	/**
	 * Read at each start and consulted later in the response callback, so it must be set before
	 * doOtp queues the request.
	 */
	private String mProvidertype;
	/**
	 * Holds the start intent from onHandleIntent until makeOTPReq takes it; null afterwards means
	 * the request callbacks are now responsible for the release.
	 */
	private Intent mWakefulIntent;

	public ReadOtpService() {
		// IntentService uses this name for its worker thread, and it handles queued starts one at
		// a time.
		super(ReadOtpService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The default "0" matches neither "fb" nor "Update profile", so a missing value falls
		// through to the email-flag branches.
		mProvidertype = AppPreferences.getInstance(ReadOtpService.this)
				.getString("provider_type", "0");
		mWakefulIntent = intent;
		// Runs synchronously on the worker thread and returns once the request is queued, not when
		// the server answers.
		doOtp();
		// Passes the intent back to AutoOtpReceiver so the wakeful start it made for this service
		// is released, unless a queued request took it over to release when its result arrives.
		if (mWakefulIntent != null) {
			AutoOtpReceiver.completeWakefulIntent(mWakefulIntent);
		}
	}

	public void doOtp() {

		try {

			// Reset on each run so a code found in an earlier start is not resent when this
			// message yields none.
			motpcode = null;
			String otpMessageStr = AppPreferences.getInstance(
					ReadOtpService.this).getString("opt_message", "0");
			Log.d("otpMessageStr", otpMessageStr);
			String senderAddressStr = AppPreferences.getInstance(
					ReadOtpService.this).getString("sender_Address", "0");
			Log.d("senderAddressStr", senderAddressStr);
			// "0" is the preference default, meaning no message was stored; the request is still
			// built, with motpcode null.
			if (!otpMessageStr.equals("0")) {
				Log.d("message", otpMessageStr);
				// Messages from any sender without this tag are not parsed, so motpcode stays
				// null.
				if (senderAddressStr.contains("-HAPPIT")) {
					// The "is" test matches anywhere in the text, including inside words such as
					// "this". The code is the first run of digits after it: "Your code is 4821"
					// and "code is 4821. Do not share it." both give "4821".
					int index = otpMessageStr.indexOf("is");
					// find(index) resets the matcher and searches from that position, so digits
					// before "is" are skipped: "Ref 77, code is 4821" gives "4821", not "77".
					Matcher otpMatcher = Pattern.compile("\\d+").matcher(otpMessageStr);
					if (index != -1 && otpMatcher.find(index)) {
						motpcode = otpMatcher.group();
						Log.d(TAG + ":doInBackground OTP", motpcode);
					}
				}
			}
			// Missing preferences give userId "-1" and mobile "0".
			HashMap<String, String> params = new HashMap<String, String>();
			int userId = AppPreferences.getInstance(ReadOtpService.this).getInt(
					"user_id", -1);
			String mobile = AppPreferences.getInstance(ReadOtpService.this)
					.getString("user_mobile", "0");
			params.put("userId", String.valueOf(userId));
			params.put("otpNumber", motpcode);
			params.put("mobile", mobile);
			Log.d(TAG + "params values", params.toString());
			// When offline, no request is queued, so mWakefulIntent is still set and
			// onHandleIntent releases it.
			if (Utility.isNetworkAvailable(ReadOtpService.this)) {
				makeOTPReq(params);
			} else {
				Toast.makeText(ReadOtpService.this,
						getString(R.string.no_network), Toast.LENGTH_LONG)
						.show();
			}

		} catch (Exception e) {
			// Any failure here is only logged; onHandleIntent still releases the intent because
			// the field was not cleared.
			e.printStackTrace();
		}
	}

	/**
	 * Method to make json object request where json response starts direct
	 */
	private void makeOTPReq(HashMap<String, String> params) {
		// A local copy is captured for the callbacks because the field is cleared after queueing
		// and the next start overwrites it.
		final Intent wakefulIntent = mWakefulIntent;
		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
				Const.VERIFY_OTP_URL, new JSONObject(params),
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {

							Log.i(TAG, "Sign Up Response :: "
									+ response);

							Gson gson = new Gson();
							try {

								Login login = gson.fromJson(response.toString(),
										Login.class);
								// A missing status throws here; the inner catch logs it and the
								// release below still runs.
								if (login.getStatus().equalsIgnoreCase(
										"success")) {
									Toast.makeText(
											ReadOtpService.this,
											getResources().getString(
													R.string.otp_verify_success),
											Toast.LENGTH_LONG).show();
									AppPreferences
											.getInstance(ReadOtpService.this)
											.putInt("is_email_verified",
													login.getIsEmailVerified());
									AppPreferences
											.getInstance(ReadOtpService.this)
											.putInt("is_mobile_verified",
													login.getIsMobileVerified());
									// Checked in order: "fb" opens location, "Update profile"
									// opens the home screen on the account view, then an email
									// flag of 0 opens email verification and 1 opens location. Any
									// other flag opens nothing.
									if (mProvidertype
											.equalsIgnoreCase("fb")) {
										Intent location = new Intent(
												ReadOtpService.this,
												LocationActivity.class);
										location.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										// NEW_TASK is needed to start an activity from a service
										// context, and CLEAR_TASK makes the new screen the only
										// one in its task.
										location.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
										location.putExtra("LOGIN", true);
										startActivity(location);
									}
									
									else if (mProvidertype
											.equalsIgnoreCase("Update profile")) 
									{
										Intent i = new Intent(
												ReadOtpService.this,
												HomeScreenActivity.class);
										i.putExtra("MyAccount", true);
										i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
										startActivity(i);
									} 
									else if (login.getIsEmailVerified() == 0) {
										Intent emailVericationScreen = new Intent(
												ReadOtpService.this,
												EmailVerifyActivity.class);
										emailVericationScreen
												.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										emailVericationScreen
												.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
										startActivity(emailVericationScreen);
									} else if (login.getIsEmailVerified() == 1) {

										Intent location = new Intent(
												ReadOtpService.this,
												LocationActivity.class);
										location.putExtra("LOGIN", true);
										location.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										location.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
										startActivity(location);
									}

								} else {
									Toast.makeText(
											ReadOtpService.this,
											getResources().getString(
													R.string.incorrect_otp_alert),
											Toast.LENGTH_LONG).show();
								}

							} catch (Exception ex) {

								ex.printStackTrace();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs after both parse paths, including caught exceptions, so a
						// successful HTTP answer always releases the wakeful start.
						if (wakefulIntent != null) {
							AutoOtpReceiver.completeWakefulIntent(wakefulIntent);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d(TAG, "Error: " + error.getMessage());
						// Network or server errors also release it, so a failed request does not
						// keep the wakeful start held.
						if (wakefulIntent != null) {
							AutoOtpReceiver.completeWakefulIntent(wakefulIntent);
						}

					}
				}) {
			@Override
			public com.android.volley.Request.Priority getPriority() {
				// Volley serves HIGH-priority requests ahead of normal ones waiting in the same
				// queue.
				return Request.Priority.HIGH;
			};

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("Accept", "application/json");
				// Each request carries a JSON Accept header and the fixed token from Const.
				params.put("Authorization", Const.CAD_ACCESS_TOKEN);
				return params;
			}
		};
		AppController.getInstance().addToRequestQueue(jsonObjReq, TAG);
		// Cleared so onHandleIntent skips its release; from here only the request callbacks
		// release the intent.
		mWakefulIntent = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopSelf();
	}
}
