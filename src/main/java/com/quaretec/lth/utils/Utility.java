/*
 * Static helpers that the app's screens call for connectivity checks, messages, progress dialogs,
 * input checks, date and time formatting, distance and version comparison. The methods share no
 * state, so they can be called in any order and from any screen. Messages go from
 * showNoConnectionDialog to showDialog, which falls back to displayMessage when the context is not
 * an Activity. The stored location is read from AppPreferences under the keys latitude and
 * longitude.
 */
package com.quaretec.lth.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.quaretec.lth.R;
import com.quaretec.lth.preferences.AppPreferences;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Checks, formats and messages that the screens share. */
public class Utility {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing connectivity service or no active network gives false, and so does a network
        // that is still connecting.
        return info != null && info.isConnected();
    }

    /** A dialog with an OK button on an Activity; a toast on any other context. */
    public static void showDialog(Context context, String message) {
        // An AlertDialog needs an Activity's window, so an application or service context gets the
        // long toast instead.
        if (context instanceof Activity) {
            new AlertDialog.Builder(context).setMessage(message)
                    .setPositiveButton(R.string.ok_txt, null).show();
        } else {
            displayMessage(context, message);
        }
    }

    public static void displayMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showNoConnectionDialog(Context context) {
        showDialog(context, context.getString(R.string.no_network));
    }

    public static void showProgressDialog(ProgressDialog dialog) {
        // A null dialog is ignored and a showing one is not shown twice; hideProgressDialog
        // mirrors this, so show and hide may each be called more than once.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void hideProgressDialog(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void hideKeybord(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view or a missing service does nothing; otherwise the keyboard of the view's
        // window is hidden.
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** A ten-digit mobile number; a wrong one is marked on the field itself. */
    public static boolean Is_Valid_Phone(EditText editText) {
        if (!isValidMobile(editText.getText().toString())) {
            // The error appears on the field itself, so the caller only has to stop on false.
            editText.setError(editText.getContext().getString(R.string.enter_valid_mobile_alert));
            return false;
        }
        return true;
    }

    public static boolean isValidMobile(String mobile) {
        // matches needs the whole string to fit, so exactly ten ASCII digits pass, while a leading
        // plus sign, a space, eleven digits or null fail.
        return mobile != null && mobile.matches("[0-9]{10}");
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** At least six characters (R.string.pasword_limit_alert). */
    public static boolean isValidPassword(String password) {
        // Five characters fail and six pass; the content itself is not checked.
        return password != null && password.length() >= 6;
    }

    public static String getShortMonthName(int month) {
        // month is 1-based: 1 gives Jan and 12 gives Dec, while 0 or a negative value throws
        // ArrayIndexOutOfBoundsException. Names are English whatever the device locale;
        // getMonthName uses the same index.
        return new DateFormatSymbols(Locale.ENGLISH).getShortMonths()[month - 1];
    }

    public static String getMonthName(int month) {
        return new DateFormatSymbols(Locale.ENGLISH).getMonths()[month - 1];
    }

    /** "14:30" becomes "02:30 PM". */
    public static String get12HourFormat(String time) {
        try {
            // Parsing is lenient, so "25:00" rolls over and comes back as "01:00 AM"; text that
            // fails to parse is returned unchanged.
            Date date = new SimpleDateFormat("HH:mm", Locale.ENGLISH).parse(time);
            return new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(date);
        } catch (ParseException e) {
            return time;
        }
    }

    /** A date written d/M/yyyy. */
    public static Date stringToDate(String date) {
        try {
            // Also lenient: day 31 of month 2 rolls into the next month. Unparseable text gives
            // null, which callers must check.
            return new SimpleDateFormat("d/M/yyyy", Locale.ENGLISH).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    public static int calculateAge(int year, int month, int day) {
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - year;
        int thisMonth = today.get(Calendar.MONTH) + 1;
        // Month here is 1-based, hence the +1 on Calendar.MONTH. A year is taken off while this
        // year's birthday is still ahead: for a birth on month 3 day 5, checked on month 3 day 4,
        // the result is the year difference minus one, and on day 5 it is the full difference.
        if (thisMonth < month || (thisMonth == month && today.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        return age;
    }

    public static String getSalutation(String gender) {
        // The literal is on the left, so a null or unknown gender gives "Mr", and "Female" in any
        // case gives "Ms".
        return "female".equalsIgnoreCase(gender) ? "Ms" : "Mr";
    }

    /** The distance in kilometres between two points (haversine), rounded to one decimal. */
    public static double calculateDistance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // 6371 is the Earth's mean radius in kilometres. Rounding works by scaling: 12.34 km
        // becomes 123.4, rounds to 123 and divides back to 12.3. Equal points give 0.0.
        return Math.round(6371 * 2 * Math.asin(Math.sqrt(a)) * 10) / 10.0;
    }

    public static double getLattitude(Context context) {
        // A missing key falls back to "0", so 0.0 is returned before any location is stored; a
        // stored text that is not a number throws NumberFormatException. getLongitude behaves the
        // same way.
        return Double.parseDouble(AppPreferences.getInstance(context).getString("latitude", "0"));
    }

    public static double getLongitude(Context context) {
        return Double.parseDouble(AppPreferences.getInstance(context).getString("longitude", "0"));
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** 1 when version a is newer than b, -1 when older, 0 when the same ("1.10" is newer than "1.9"). */
    public static int compareVersions(String a, String b) {
        String[] first = a.split("\\.");
        String[] second = b.split("\\.");
        // Parts are compared as integers from left to right, and the shorter version is padded
        // with zeros. So "1.0" equals "1", and "1.2" is newer than "1.1.9" at the second part.
        // Spaces around a part are trimmed, and a part that is not an integer throws
        // NumberFormatException.
        for (int i = 0; i < Math.max(first.length, second.length); i++) {
            int x = i < first.length ? Integer.parseInt(first[i].trim()) : 0;
            int y = i < second.length ? Integer.parseInt(second[i].trim()) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    /** month is 0-based, as a DatePicker gives it. */
    public static boolean isAfterToday(int year, int month, int day) {
        Calendar chosen = Calendar.getInstance();
        chosen.set(year, month, day, 0, 0, 0);
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 23);
        today.set(Calendar.MINUTE, 59);
        today.set(Calendar.SECOND, 59);
        // The chosen day starts at 00:00:00 and today is moved to 23:59:59, so today itself gives
        // false and only tomorrow or later gives true.
        return chosen.after(today);
    }

    /** On log-out: connects a Google+ client and, once connected, clears and revokes its account. */
    public static void revokeGoogleAccount(Context context) {
        // Declared final so that the anonymous callback below can reach the client.
        final GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addScope(new Scope("profile"))
                .addScope(new Scope("email"))
                .build();
        // Registered before connect so the connected event cannot be missed; if the connection
        // never succeeds, neither account call runs.
        mGoogleApiClient.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(Bundle bundle) {
                Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
                Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient);
            }

            @Override
            public void onConnectionSuspended(int i) {
            }
        });
        // connect returns at once, and the account is cleared and revoked later in onConnected.
        mGoogleApiClient.connect();
    }
}
