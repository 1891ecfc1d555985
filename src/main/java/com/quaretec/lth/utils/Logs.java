/*
 * Pass a tag and a message straight to Android's Log at info or debug level.
 */
package com.quaretec.lth.utils;

import android.util.Log;

public class Logs {

    public static void showInfoLog(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void showDebugLog(String tag, String msg) {
        Log.d(tag, msg);
    }
}
