// Stand-in for Google+ sign-in (play-services-plus): its API, its login scope and the account
// calls of log-out. Clearing the default account only records it; revoking also disconnects.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.List;

public final class Plus {

    public static final Api API = new Api("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Account AccountApi = new Account();

    private Plus() {
    }

    public static final class Account {

        /** The clients whose default account was cleared, and those whose access was revoked. */
        public final List<GoogleApiClient> cleared = new ArrayList<>();
        public final List<GoogleApiClient> revoked = new ArrayList<>();

        public void clearDefaultAccount(GoogleApiClient client) {
            cleared.add(client);
        }

        public void revokeAccessAndDisconnect(GoogleApiClient client) {
            revoked.add(client);
            client.disconnect();
        }
    }
}
