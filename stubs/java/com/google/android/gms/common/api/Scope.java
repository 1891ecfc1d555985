// Stand-in for Google Play services' Scope (play-services-base): an OAuth scope by name.
package com.google.android.gms.common.api;

public class Scope {

    public final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }
}
