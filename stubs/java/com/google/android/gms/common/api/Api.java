// Stand-in for Play services' Api: names one API a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public class Api {

    public Api(String name) {
    }
}
