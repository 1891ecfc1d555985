// Stand-in for Google Play services' GooglePlayServicesNotAvailableException (play-services-base):
// the Play services app can't be had here.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {

    public GooglePlayServicesNotAvailableException(String message) {
        super(message);
    }
}
