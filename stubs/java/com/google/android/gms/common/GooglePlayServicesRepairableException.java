// Stand-in for Google Play services' GooglePlayServicesRepairableException (play-services-base): the
// Play services app can't be had here. Thrown where the real one says Play services need an update.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {

    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
