// Part of the backend stand-in (see Backend): users, sign-up, log-in, OTPs and profiles.
package com.quaretec.lth.backend;

public class UserApi {

    private final Backend backend;

    UserApi(Backend backend) {
        this.backend = backend;
    }
}
