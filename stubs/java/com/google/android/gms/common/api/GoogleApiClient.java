// Stand-in for Play services' GoogleApiClient: built from APIs and scopes, it never connects, as
// no Play services app is there to connect to.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    public boolean isConnected() {
        return false;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
