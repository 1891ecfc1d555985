package com.quaretec.lth.service.connectadoctor;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.quaretec.lth.preferences.AppPreferences;

/**
 * The video-call session's service. QueueWaitingActivity starts it once it has stored the
 * QuickBlox login (prefs quickbloks_user_id / quickbloks_password); ReviewRatingActivity stops it
 * after the rating and HomeScreenActivity at log-out. It keeps the login of the waiting patient
 * while it runs; no video SDK is called here.
 */
public class QuickbloksService extends Service {

    private static final String S_TAG = "QUICKBLOKS SERVICE";
    private String mLogin = null;
    private String mPassword = null;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppPreferences preferences = AppPreferences.getInstance(this);
        mLogin = preferences.getString("quickbloks_user_id", "");
        mPassword = preferences.getString("quickbloks_password", "");
        if (mLogin == null || mLogin.length() == 0 || mPassword == null || mPassword.length() == 0) {
            Log.i(S_TAG, "No QuickBlox login stored");
            stopSelf(startId);
        } else {
            Log.i(S_TAG, "Waiting for the doctor's call as " + mLogin);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i(S_TAG, "Session ended for " + mLogin);
        mLogin = null;
        mPassword = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
