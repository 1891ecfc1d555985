// Stand-in for Play services' ConnectionResult (play-services-base): why a GoogleApiClient could
// not connect. The app only receives it in onConnectionFailed and reads nothing from it.
package com.google.android.gms.common;

public class ConnectionResult {
}
