package com.quaretec.lth.activities.login;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.telephony.SmsMessage;
import android.util.Log;

import com.quaretec.lth.preferences.AppPreferences;

/**
 * Receives SMS_RECEIVED while the OTP screen is open: keeps the message text and its sender in
 * preferences and starts ReadOtpService, which takes the code from them and verifies it.
 */
public class AutoOtpReceiver extends WakefulBroadcastReceiver {

	private static final String TAG = AutoOtpReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null || bundle.get("pdus") == null) {
			return;
		}
		Object[] pdus = (Object[]) bundle.get("pdus");
		String format = bundle.getString("format");
		String sender = "";
		StringBuilder message = new StringBuilder();
		// A long SMS arrives in parts: their texts are joined, the sender is the same in each.
		for (Object pdu : pdus) {
			SmsMessage sms = Build.VERSION.SDK_INT >= 23
					? SmsMessage.createFromPdu((byte[]) pdu, format)
					: SmsMessage.createFromPdu((byte[]) pdu);
			sender = sms.getDisplayOriginatingAddress();
			message.append(sms.getMessageBody());
		}
		Log.d(TAG, "SMS from " + sender);
		AppPreferences.getInstance(context).putString("opt_message", message.toString());
		AppPreferences.getInstance(context).putString("sender_Address", sender);
		startWakefulService(context, new Intent(context, ReadOtpService.class));
	}
}
