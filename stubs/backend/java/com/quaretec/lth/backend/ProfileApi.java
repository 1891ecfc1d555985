// Part of the backend stand-in (see Backend): the profile, the app's latest version and the
// push-notification token of each user.
package com.quaretec.lth.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaretec.lth.utils.Const;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProfileApi {

    /** The text fields of the Login form; one that a user lacks is sent as the text "null". */
    private static final String[] TEXT_FIELDS = {"emailId", "gender", "mobile", "firstName", "lastName", "dob",
            "address", "height", "weight", "allergies", "avatar"};
    /** The fields that an edit may change (the app sends the photo as "avtar"). */
    private static final String[] EDITABLE = {"firstName", "lastName", "gender", "dob", "mobile", "emailId",
            "address", "height", "weight", "allergies"};

    private final Backend backend;
    /** Whether each user's push-notification token is active (set on log-in, cleared on log-out). */
    public final Map<Integer, Boolean> tokenActive = new ConcurrentHashMap<>();

    ProfileApi(Backend backend) {
        this.backend = backend;
        backend.on("GET", path(Const.USER_VIEW_PROFILE), call -> viewProfile(call));
        backend.on("POST", path(Const.USER_EDIT_PROFILE), call -> editProfile(call));
        backend.on("GET", path(Const.S_FORCE_UPDATE_URL), call -> {
            JsonObject reply = Backend.status("success");
            reply.add("version", backend.data.get("appVersion"));
            return reply;
        });
        backend.on("POST", path(Const.NOTIFICATION_VERIFY_TOKEN), call -> token(call, true));
        backend.on("POST", path(Const.NOTIFICATION_VERIFY_TOKEN_DEACTIVIT), call -> token(call, false));
    }

    static String path(String url) {
        return url.substring(Const.SERVER.length() - 1);
    }

    private JsonObject user(String id) {
        return backend.users.byId.get(UserApi.id(id));
    }

    /** The user in the app's Login form: its id, flags and texts, without password or OTP. */
    private JsonObject loginForm(JsonObject user, String status) {
        JsonObject reply = Backend.status(status);
        reply.add("userId", user.get("userId"));
        reply.addProperty("isEmailVerified", user.has("isEmailVerified") ? user.get("isEmailVerified").getAsInt() : 0);
        reply.addProperty("isMobileVerified", user.has("isMobileVerified") ? user.get("isMobileVerified").getAsInt() : 0);
        for (String field : TEXT_FIELDS) {
            JsonElement value = user.get(field);
            reply.addProperty(field, value == null || value.isJsonNull() ? "null" : value.getAsString());
        }
        return reply;
    }

    private Object viewProfile(Backend.Call call) {
        String[] rest = call.rest(path(Const.USER_VIEW_PROFILE));
        JsonObject user = user(rest.length > 0 ? rest[0] : null);
        return user == null ? Backend.status("error") : loginForm(user, "success");
    }

    private Object editProfile(Backend.Call call) {
        JsonObject body = call.json();
        JsonObject user = user(call.field("userId"));
        if (user == null) {
            JsonObject reply = Backend.status("error");
            reply.addProperty("update", "error");
            return reply;
        }
        String oldMobile = user.has("mobile") ? user.get("mobile").getAsString() : null;
        for (String field : EDITABLE) {
            if (body.has(field)) {
                user.add(field, body.get(field));
            }
        }
        if (body.has("avtar")) {
            user.add("avatar", body.get("avtar"));
        }
        // A new mobile number must be confirmed again: it gets a fresh OTP.
        String mobile = call.field("mobile");
        if (mobile != null && !mobile.equals(oldMobile)) {
            user.addProperty("isMobileVerified", 0);
            backend.users.sendOtp(user, mobile);
        }
        JsonObject reply = loginForm(user, "success");
        reply.addProperty("update", "success");
        return reply;
    }

    private Object token(Backend.Call call, boolean active) {
        JsonObject user = user(call.field("userId"));
        if (user == null) {
            return Backend.status("error");
        }
        tokenActive.put(user.get("userId").getAsInt(), active);
        return Backend.status("success");
    }
}
