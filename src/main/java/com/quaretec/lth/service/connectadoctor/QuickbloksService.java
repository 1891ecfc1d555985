package com.quaretec.lth.service.connectadoctor;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The video-call session's service. Started once the QuickBlox login is known and stopped on
 * log-out; the call itself comes with the connect-a-doctor section.
 */
public class QuickbloksService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
