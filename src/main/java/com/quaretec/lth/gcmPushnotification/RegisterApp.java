/*
 * Registers the device with Google Cloud Messaging on a background thread. On success it stores
 * the returned registration id and the app version passed to the constructor under registration_id
 * and app_version. A status or error message is returned and logged on the UI thread in
 * onPostExecute.
 */
package com.quaretec.lth.gcmPushnotification;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quaretec.lth.preferences.AppPreferences;

import java.io.IOException;

public class RegisterApp extends AsyncTask<Void, Void, String>
{
	private Context mContext = null;
	private GoogleCloudMessaging mGoogleCloudMessaging = null;
	private int mAppVersion = -1;
	private static final String TAG = "GCMRelated";

	public RegisterApp(Context ctx, GoogleCloudMessaging gcm, int appVersion)
	{
		mContext = ctx;
		mGoogleCloudMessaging = gcm;
		mAppVersion = appVersion;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... params)
	{
		String msg = "";
		try
		{
			// A null instance from the constructor is replaced lazily here.
			if (mGoogleCloudMessaging == null)
			{
				mGoogleCloudMessaging = GoogleCloudMessaging.getInstance(mContext);
			}
			String mRegistrationId = mGoogleCloudMessaging.register("YOUR_GCM_SENDER_ID");
			msg = "Device registered, registration ID=" + mRegistrationId;
			Log.d(TAG, "mRegistrationId==" + mRegistrationId);
			// Preferences are written only after register returns. An IOException leaves any
			// earlier registration id and version as they were.
			AppPreferences.getInstance(mContext).putString("registration_id", mRegistrationId);
			AppPreferences.getInstance(mContext).putInt("app_version", mAppVersion);

		}
		catch (IOException ex)
		{
			// Failure ends up only as this log text. Nothing is retried.
			msg = "Error :" + ex.getMessage();
		}
		return msg;
	}

	@Override
	protected void onPostExecute(String msg)
	{
		super.onPostExecute(msg);
		Log.v(TAG, msg);
	}
}
