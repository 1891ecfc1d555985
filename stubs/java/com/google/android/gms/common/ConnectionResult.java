// Stand-in for Play services' ConnectionResult (play-services-base): why a GoogleApiClient could
// not connect, here only its error code.
package com.google.android.gms.common;

public class ConnectionResult {

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
