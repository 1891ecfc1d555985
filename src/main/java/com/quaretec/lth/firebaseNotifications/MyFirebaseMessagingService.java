/*
 * Receives Firebase data messages and posts a system notification when the message's userId
 * matches the user id stored in app preferences and an nid is present; the tap target is chosen
 * from the msgType field. onMessageReceived first copies the payload into instance fields, and
 * sendNotification and notificationverfication then read those fields, so the copying must come
 * before either call. Every message that carries a userId, matching or not, is then reported back
 * with its nid to a verification endpoint through the app's Volley queue, or triggers a no-network
 * toast when offline.
 */
package com.quaretec.lth.firebaseNotifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.Commonactivities.HomeScreenActivity;
import com.quaretec.lth.activities.connectadoctor.ConsultationCreationActivity;
import com.quaretec.lth.activities.connectadoctor.QueueWaitingActivity;
import com.quaretec.lth.activities.connectadoctor.ReviewRatingActivity;
import com.quaretec.lth.activities.uploadprescription.MyCartActivityCustomTab;
import com.quaretec.lth.activities.wellness.WellnessDescriptionActivity;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMessagingService";
    /**
     * Payload values of the most recent message; each onMessageReceived overwrites them before the
     * notification and verification steps read them.
     */
    private String mMessage;
    private String mTitle;
    private Context mContext;
    private String mnid;
    /**
     * msgType from the payload; a null or unrecognised value sends the tap to a fresh home screen.
     */
    private String mMessageType = null;
    private String msgStatus = null;
    private String UserId;
    /**
     * Generic id taken from the digitizationPrescriptionID key; depending on msgType it serves as
     * a prescription, article or consultation id.
     */
    private String mDegitizedPrecriptionID;
    private String mArticalID;
    private int notificationSerialNumber = 0;
    private String mConsultationID;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Messages with an empty data map are ignored entirely: no notification and no
        // verification.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            mMessage = remoteMessage.getData().get("message");
            Log.d(TAG, "Message: " + mMessage);
            UserId = remoteMessage.getData().get("userId");
            Log.d(TAG, "userId: " + UserId);
            mTitle = remoteMessage.getData().get("title");
            mDegitizedPrecriptionID = remoteMessage.getData().get("digitizationPrescriptionID");
            Log.d("mDegitizedPrecriptionID",String.valueOf(mDegitizedPrecriptionID));
            mnid = remoteMessage.getData().get("nid");
            Log.d(TAG, "nid: " + mnid);
            mMessageType = remoteMessage.getData().get("msgType");
            // -1 is the fallback when no user is stored, so with nobody logged in no notification
            // is shown.
            int mUserId = AppPreferences.getInstance(getApplicationContext()).getInt("user_id", -1);
            if (UserId != null) {
                // mUserId != -1 is tested first, so parseInt is skipped when no user is stored;
                // otherwise a non-numeric userId makes Integer.parseInt throw here, outside any
                // try, and neither the notification nor the verification happens.
                if (mUserId != -1 && Integer.parseInt(UserId) == mUserId && mnid != null) {
                    sendNotification(mMessage, mTitle);
                }
                Log.d("UserId",String.valueOf(mUserId));
                // Runs for every message with a userId, even when the id belongs to another user
                // and no notification was shown.
                notificationverfication();
            }

        }
    }

    /**
     * Builds the tap Intent from mMessageType, wraps it in a PendingIntent and posts the
     * notification under the numeric nid. Any exception inside, such as a non-numeric nid or id,
     * is caught and printed, and no notification appears. The parameters shadow the mMessage and
     * mTitle fields but carry the same values.
     */
    private void sendNotification(String mMessage, String mTitle) {
        Intent intent = null;
        try {

            /** Below Condition Based on Navigate to Particular Screen
             *  While Tapping Notification*/
            if (mMessageType != null) {
                // equalsIgnoreCase makes the match case-insensitive, so "PRESCRIPTION_REJECTED"
                // lands here too. NEW_TASK is required to start an activity from a service
                // context; CLEAR_TASK drops the app's existing task so the home screen opens
                // fresh.
                if (mMessageType.equalsIgnoreCase("Prescription_rejected")) {
                    intent = new Intent(this, HomeScreenActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else if (mMessageType.equalsIgnoreCase("Prescription_Order_Confirmation")) {
                    intent = new Intent(this, HomeScreenActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else if (mMessageType.equalsIgnoreCase("Prescription_Delivered")) {
                    intent = new Intent(this, HomeScreenActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else if(mMessageType.equalsIgnoreCase("successfully")){
                    intent = new Intent(this, MyCartActivityCustomTab.class);
                    intent.putExtra("userId", UserId);
                    intent.putExtra("prescriptionId", mDegitizedPrecriptionID);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyCartActivityCustomTab.userId = Integer.parseInt(UserId);
                    MyCartActivityCustomTab.prescrptionId = mDegitizedPrecriptionID;
                    Log.d("GcmIntentService", "GcmIntentService : " + mDegitizedPrecriptionID);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // LocalBroadcastManager delivers only to receivers registered in this process
                    // for this action; userId travels as an int, prescriptionId as a string.
                    Intent intentResponse = new Intent();
                    intentResponse.setAction("com.quaretec.lth.activities.uploadprescription.DIGITIZED");
                    intentResponse.addCategory(Intent.CATEGORY_DEFAULT);
                    Bundle bundle = new Bundle();
                    bundle.putInt("userId", Integer.parseInt(UserId));
                    bundle.putString("prescriptionId", mDegitizedPrecriptionID);
                    intentResponse.putExtras(bundle);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intentResponse);

                    }
                else if (mMessageType.equalsIgnoreCase("Wellness_Article")) {
                    // The payload id is reused as the article id and passed to the description
                    // screen under the "DES" extra.
                    mArticalID = mDegitizedPrecriptionID;
                    Intent articaAlIntent = new Intent(this, WellnessDescriptionActivity.class);
                    articaAlIntent.putExtra("DES", mArticalID);
                    articaAlIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent = articaAlIntent;
                    // This branch starts the article screen as soon as the message arrives, and
                    // the same intent also becomes the notification's tap target.
                    startActivity(articaAlIntent);
                } else if (mMessageType.equalsIgnoreCase("CAD_Queue_page")) {
                    intent = new Intent(this, QueueWaitingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else if (mMessageType.equalsIgnoreCase("CAD_Missed_consultation")) {
                    intent = new Intent(this, ConsultationCreationActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else if (mMessageType.equalsIgnoreCase("CAD_Refund_consultation")) {
                    intent = new Intent(this, ConsultationCreationActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else if (mMessageType.equalsIgnoreCase("CAD_Consultation_completed")) {
                    // The consultation id and a pending-review flag are stored before any tap, so
                    // they are set even if the notification is dismissed. A non-numeric id makes
                    // Integer.valueOf throw, and the catch below skips the notification.
                    mConsultationID = mDegitizedPrecriptionID;
                    intent = new Intent(this, ReviewRatingActivity.class);
                    AppPreferences.getInstance(getApplicationContext()).putInt("consultation_id",Integer.valueOf(mConsultationID));
                    AppPreferences.getInstance(getApplicationContext()).putBoolean("is_consultation_review_pending",true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else if (mMessageType.equalsIgnoreCase("CAD_Doctor_available")) {
                    intent = new Intent(this, ConsultationCreationActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else if (mMessageType.equalsIgnoreCase("CAD_Consultation_Reassigned")) {
                    intent = new Intent(this, ConsultationCreationActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else if (mMessageType.equalsIgnoreCase("CAD_Prescription_uploaded")) {
                    // Opens the home screen with the goToHealthRecords extra set to true.
                    intent = new Intent(this, HomeScreenActivity.class);
                    Bundle extras = new Bundle();
                    extras.putBoolean("goToHealthRecords", true);
                    intent.putExtras(extras);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);

                }
                else{
                    intent = new Intent(this, HomeScreenActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
            } else {
                // A missing msgType is handled like an unknown one: a fresh home screen.
                intent = new Intent(this, HomeScreenActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            // The mask keeps the clock's low 28 bits, giving a non-negative request code; for
            // example 0x123456789A becomes 0x456789A. Distinct request codes keep each
            // notification's PendingIntent separate, so FLAG_UPDATE_CURRENT does not overwrite the
            // extras of an earlier notification aimed at the same screen.
            int uniqueInt = (int) (System.currentTimeMillis() & 0xfffffffL);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, uniqueInt, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // BigTextStyle shows the full message when expanded, the content text is the collapsed
            // form, and auto-cancel removes the notification once it is tapped.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(mTitle)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(mMessage))
                    .setContentText(mMessage)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent);

            Notification notification = notificationBuilder.build();
            NotificationManager notificationManager =
                    (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // The nid doubles as the notification id, so a message whose nid is already showing
            // replaces that notification instead of adding another.
            notificationManager.notify(Integer.parseInt(mnid), notification);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    // do notification verfication
    public void notificationverfication() {
        // Sends the last message's userId and nid when the device is online; offline it only shows
        // the toast, and nothing retries the verification later.
        HashMap<String, String> params = new HashMap<>();
        try {
            params.put("userId", UserId);
            params.put("nid", mnid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d(TAG, "params values   " + params.toString());
        if (Utility.isNetworkAvailable(this)) {
            notificationVerfiyReq(params);
        } else {
            // This runs on the messaging worker thread, which has no Looper: the toast is shown
            // from the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MyFirebaseMessagingService.this, getString(R.string.no_network),
                            Toast.LENGTH_LONG).show();
                }
            });
        }
    }


    // do notification verfication Request
    private void notificationVerfiyReq(HashMap<String, String> params) {
        // POSTs the params as a JSON body to Const.NOTIFICATION_VERIFY; the listeners only log the
        // response or the error message.
        Log.i(TAG, "URL" + Const.NOTIFICATION_VERIFY);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Const.NOTIFICATION_VERIFY, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(TAG, "Response" + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        }) {

            @Override
            public Priority getPriority() {
                // HIGH priority lets Volley dispatch this request ahead of normal-priority
                // requests waiting in the same queue.
                return Priority.HIGH;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // This map shadows the outer params and holds only headers; the Authorization
                // value is Const.CAD_ACCESS_TOKEN exactly as stored.
                Map<String, String> params = new HashMap<>();
                params.put("Accept", "application/json");
                params.put("Authorization", Const.CAD_ACCESS_TOKEN);
                return params;
            }
        };
        // Tagged with TAG, so this service's requests can be picked out by that tag in the shared
        // queue.
        AppController.getInstance().addToRequestQueue(jsonObjReq, TAG);
    }

}
