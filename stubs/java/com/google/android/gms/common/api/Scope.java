// Stand-in for Play services' Scope: one OAuth scope, by its name.
package com.google.android.gms.common.api;

public class Scope {

    public Scope(String uri) {
    }
}
