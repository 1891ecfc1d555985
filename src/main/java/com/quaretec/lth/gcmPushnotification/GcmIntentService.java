/*
 * Turns incoming push messages into system notifications, working on the service's worker thread.
 * onHandleIntent accepts only data messages whose userId extra matches the stored user_id
 * preference. It copies the message's msgType, message, userId, state and
 * digitizationPrescriptionID extras into fields, so these must be set before sendNotification
 * runs. sendNotification reads those fields to pick the activity to open and the notification id
 * to post under. A later notification with the same id replaces the earlier one.
 */
package com.quaretec.lth.gcmPushnotification;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.Commonactivities.HomeScreenActivity;
import com.quaretec.lth.activities.connectadoctor.ConsultationCreationActivity;
import com.quaretec.lth.activities.connectadoctor.ReviewRatingActivity;
import com.quaretec.lth.activities.uploadprescription.MyCartActivityCustomTab;
import com.quaretec.lth.preferences.AppPreferences;

public class GcmIntentService extends IntentService
{
	/**
	 * Per-message fields. IntentService handles one intent at a time, so each message simply
	 * overwrites the values left by the previous one.
	 */
	private String msgStatus = null;
	private String mDegitizedPrecriptionID;

	private String mMessage;
	private String mMessageType = null;
	/**
	 * Used as the notification id. Branches that do not assign it keep the value from the previous
	 * message, which starts at 0.
	 */
	private int notificationSerialNumber = 0;
	private String UserId;
	private Context mContext;

	public GcmIntentService()
	{
		// Names the worker thread that IntentService runs onHandleIntent on.
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		Bundle extras = intent.getExtras();
		mContext = this;

		Log.d("GcmIntentService", "GcmIntentService res: " + intent.toString());
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		// Release the power lock, so phone can get back to sleep.
		GcmBroadcastReceiver.completeWakefulIntent(intent);

		if (!extras.isEmpty())
		{ // has effect of unparcelling Bundle
			// Any other message type is ignored without a notification.
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType))
			{

				// The value is -1 when no user is stored, and then no notification is shown for
				// any message.
				int mUserId = AppPreferences.getInstance(getApplicationContext()).getInt("user_id", -1);
				mMessageType = extras.getString("msgType");
				mMessage = extras.getString("message");
				UserId = extras.getString("userId");
				msgStatus = extras.getString("state");
				mDegitizedPrecriptionID = extras.getString("digitizationPrescriptionID");
				Log.d("GcmIntentService", "GcmIntentService : " + mMessage);
				if (UserId != null && mUserId != -1)
				{
					// For example, a stored id of 42 with a userId extra of "42" posts a
					// notification, and "7" drops it. A non-numeric extra makes parseInt throw
					// here, outside sendNotification's catch.
					if (Integer.parseInt(UserId) == mUserId)
					{
						sendNotification(mMessage);
					}
				}
				Log.d("GcmIntentService", "GcmIntentService : " + mMessageType);
				Log.d("GcmIntentService", "GcmIntentService : " + msgStatus);

			}
		}
	}

	/**
	 * Chooses the target activity and id from mMessageType, then msg, then msgStatus. It wraps the
	 * activity intent in a PendingIntent and posts the notification. Any exception, including a
	 * null msg reaching contains, is caught at the end, so nothing is shown.
	 */
	private void sendNotification(String msg)
	{

		try
		{
			Intent intent = null;
			if (mMessageType != null)
			{
				// Type names match case-insensitively. Ids 1 and 4 are each shared by two types,
				// so those types replace each other's notification.
				if (mMessageType.equalsIgnoreCase("Prescription_rejected"))
				{
					notificationSerialNumber = 1;
					intent = new Intent(this, HomeScreenActivity.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("goToRejectedPrescription", true);
					intent.putExtras(bundle);
					// NEW_TASK is needed to start an activity from a service context. CLEAR_TASK
					// makes HomeScreenActivity the root of a fresh task.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				}
				else if (mMessageType.equalsIgnoreCase("Prescription_Order_Confirmation"))
				{
					notificationSerialNumber = 4;
					intent = new Intent(this, HomeScreenActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				}
				else if (mMessageType.equalsIgnoreCase("Prescription_Delivered"))
				{
					notificationSerialNumber = 4;
					intent = new Intent(this, HomeScreenActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				}
				else if (mMessageType.equalsIgnoreCase("successfully"))
				{
					notificationSerialNumber = 1;
					intent = new Intent(this, MyCartActivityCustomTab.class);
					intent.putExtra("userId", UserId);
					intent.putExtra("prescriptionId", mDegitizedPrecriptionID);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					// UserId is non-null here because onHandleIntent only calls this method after
					// it parsed successfully. The values also go into static fields of
					// MyCartActivityCustomTab.
					MyCartActivityCustomTab.userId = Integer.parseInt(UserId);
					MyCartActivityCustomTab.prescrptionId = mDegitizedPrecriptionID;
					Log.d("GcmIntentService", "GcmIntentService : " + mDegitizedPrecriptionID);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// A local broadcast with the DIGITIZED action reaches only receivers
					// registered through LocalBroadcastManager in this process. It carries the
					// same user and prescription ids.
					Intent intentResponse = new Intent();
					intentResponse.setAction("com.quaretec.lth.activities.uploadprescription.DIGITIZED");
					intentResponse.addCategory(Intent.CATEGORY_DEFAULT);
					Bundle bundle = new Bundle();
					bundle.putInt("userId", Integer.parseInt(UserId));
					bundle.putString("prescriptionId", mDegitizedPrecriptionID);
					intentResponse.putExtras(bundle);
					LocalBroadcastManager.getInstance(this).sendBroadcast(intentResponse);
				}
				else
				{
					// Both branches open HomeScreenActivity, and the id is left unchanged.
					if(msg.contains("got prescription"))
					{
						intent = new Intent(this, HomeScreenActivity.class);
					}
					else
					{
						intent = new Intent(this, HomeScreenActivity.class);
					}
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				}
			}
			else
			{
				// Without a msgType, a message containing "got prescription" opens the health
				// records view under id 2.
				if(msg.contains("got prescription"))
				{
					notificationSerialNumber = 2;
					intent = new Intent(this, HomeScreenActivity.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("goToHealthRecords", true);
					intent.putExtras(bundle);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				}
				else if (msgStatus != null)
				{
					notificationSerialNumber = 3;

					if (msgStatus.contains("consultation"))
					{
						// For example, the state "consultation=15" splits into "consultation" and
						// "15". That stores consultation_id 15 and sets the review-pending flag. A
						// state with no "=" throws on temp[1], is caught below, and shows nothing.
						String[] temp = msgStatus.split("=");
						String consID = temp[1];
						intent = new Intent(this, ReviewRatingActivity.class);
						AppPreferences.getInstance(getApplicationContext()).putInt("consultation_id", Integer.valueOf(consID));
						AppPreferences.getInstance(getApplicationContext()).putBoolean("is_consultation_review_pending", true);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					else
					{
						intent = new Intent(this, ConsultationCreationActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
				}
				else
				{
					// With neither a prescription text nor a state, ConsultationCreationActivity
					// opens, and the id keeps its previous value.
					intent = new Intent(this, ConsultationCreationActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}

			}
			// The mask keeps the low 28 bits of the clock, giving a non-negative request code.
			// Distinct request codes keep each PendingIntent separate, so FLAG_UPDATE_CURRENT does
			// not overwrite the extras of an earlier notification.
			int requestID = (int) (System.currentTimeMillis() & 0xfffffff);
			PendingIntent contentIntent = PendingIntent.getActivity(this, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			// BigTextStyle shows the full message when the notification is expanded. The collapsed
			// view shows it as one line.
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setContentTitle("Happ").setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg).setSmallIcon(R.mipmap.ic_launcher).setContentIntent(contentIntent);
			Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			mBuilder.setSound(alarmSound);
			Notification notification = mBuilder.build();
			// The notification is dismissed when the user taps it.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(notificationSerialNumber, notification);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
