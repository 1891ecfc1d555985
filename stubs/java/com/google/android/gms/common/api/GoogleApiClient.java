// Stand-in for Google Play services' GoogleApiClient (play-services-base): the Play services app
// that it connects to can't be had here. It records the services and scopes it is built with and
// whether connect() or disconnect() was called last; it is never connected unless connect() was.
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    /** What the client was built with. */
    public final List<Api> apis;
    public final List<Scope> scopes;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        this.apis = new ArrayList<>(builder.apis);
        this.scopes = new ArrayList<>(builder.scopes);
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public static class Builder {

        private final List<Api> apis = new ArrayList<>();
        private final List<Scope> scopes = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addScope(Scope scope) {
            scopes.add(scope);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
