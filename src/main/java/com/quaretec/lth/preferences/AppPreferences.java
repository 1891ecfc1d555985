/*
 * Wraps one private SharedPreferences file in typed get and put methods. getInstance builds a new
 * wrapper on every call, but since each one opens the same file name, all of them read and write
 * the same store.
 */
package com.quaretec.lth.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings: one SharedPreferences file, shared by every screen and service. */
public class AppPreferences {

    private static final String NAME = "lth_preferences";
    private final SharedPreferences mPreferences;

    private AppPreferences(Context context) {
        // The application context is used so the wrapper never holds on to the Activity or Service
        // that asked for it.
        mPreferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static AppPreferences getInstance(Context context) {
        return new AppPreferences(context);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates the in-memory store at once and writes to disk in the background, so a
        // read straight after a put sees the new value.
        mPreferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public void clear(Context context) {
        // Removes every key in the file, whoever stored it.
        mPreferences.edit().clear().apply();
    }
}
