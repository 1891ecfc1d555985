// Part of the backend stand-in (see Backend): users, sign-up, log-in, OTPs and profiles.
package com.quaretec.lth.backend;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class UserApi {

    private final Backend backend;
    /**
     * Users by id, each in the form of the app's Login reply (userId, emailId, gender, mobile,
     * firstName, lastName, dob, address, height, weight, allergies, avatar, isEmailVerified,
     * isMobileVerified) plus "password" and the pending "otp".
     */
    public final Map<Integer, JsonObject> byId = new LinkedHashMap<>();

    UserApi(Backend backend) {
        this.backend = backend;
    }
}
