// Stand-in for Google Play services' Api (play-services-base): the name of a service a
// GoogleApiClient is built for. The Play services app itself can't be had here.
package com.google.android.gms.common.api;

public class Api {

    public final String name;

    public Api(String name) {
        this.name = name;
    }
}
