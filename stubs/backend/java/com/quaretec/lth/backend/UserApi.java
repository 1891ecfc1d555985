// Part of the backend stand-in (see Backend): users, sign-up, log-in, OTPs and profiles.
package com.quaretec.lth.backend;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

public class UserApi {

    private static final String[] TEXTS = {"mobile", "firstName", "lastName", "dob", "address", "height",
            "weight", "allergies", "avatar"};

    private final Backend backend;
    private final Random random = new SecureRandom();
    /**
     * Users by id, each in the form of the app's Login reply (userId, emailId, gender, mobile,
     * firstName, lastName, dob, address, height, weight, allergies, avatar, isEmailVerified,
     * isMobileVerified; absent texts as "null") plus "password", and the pending "otp" with the
     * "otpMobile" it was sent to.
     */
    public final Map<Integer, JsonObject> byId = new LinkedHashMap<>();

    UserApi(Backend backend) {
        this.backend = backend;
        backend.on("POST", "/user/signup", call -> {
            String email = call.field("emailId");
            if (email == null || email.trim().isEmpty() || call.field("password") == null) {
                return Backend.status("error");
            }
            JsonObject user = byEmail(email);
            if (user != null) {
                return reply(user, "success", "exist");
            }
            user = add(email.trim(), call.field("password"), call.field("gender"));
            if (call.field("gcmRegId") != null) {
                user.addProperty("gcmRegId", call.field("gcmRegId"));
            }
            return reply(user, "success", "new");
        });
        backend.on("POST", "/user/login", call -> {
            JsonObject user = call.field("emailId") == null ? null : byEmail(call.field("emailId"));
            if (user == null || !user.get("password").getAsString().equals(call.field("password"))) {
                JsonObject error = Backend.status("error");
                error.addProperty("message", "Invalid e-mail or password");
                return error;
            }
            return reply(user, "success", "exist");
        });
        backend.on("POST", "/user/store-otp", call -> {
            JsonObject user = byId.get(id(call.field("userId")));
            if (user == null || call.field("mobile") == null) {
                return Backend.status("error");
            }
            sendOtp(user, call.field("mobile"));
            return Backend.status("success");
        });
        backend.on("POST", "/user/verify-otp", call -> {
            JsonObject user = byId.get(id(call.field("userId")));
            if (user == null) {
                return Backend.status("error");
            }
            String otp = call.field("otpNumber");
            if (otp == null || !user.has("otp") || !otp.equals(user.get("otp").getAsString())) {
                // EmailVerifyActivity's refresh sends "happ" and reads the flags of this answer.
                return reply(user, "error", "exist");
            }
            user.addProperty("mobile", user.remove("otpMobile").getAsString());
            user.remove("otp");
            user.addProperty("isMobileVerified", 1);
            return reply(user, "success", "exist");
        });
        // RESEND_EMAIL_LINK + userId/email/User
        backend.on("GET", "/user/resend-email-link/", call -> {
            String[] rest = call.rest("/user/resend-email-link/");
            JsonObject user = rest.length < 2 ? null : byId.get(id(rest[0]));
            boolean known = user != null && user.get("emailId").getAsString().equalsIgnoreCase(rest[1]);
            return Backend.status(known ? "success" : "error");
        });
        // What the link in that mail does: GET user/confirm-email/<userId>.
        backend.on("GET", "/user/confirm-email/", call -> {
            String[] rest = call.rest("/user/confirm-email/");
            JsonObject user = rest.length < 1 ? null : byId.get(id(rest[0]));
            if (user == null) {
                return Backend.status("error");
            }
            user.addProperty("isEmailVerified", 1);
            return Backend.status("success");
        });
    }

    /** A new user, as sign-up makes one: nothing verified yet. */
    public JsonObject add(String email, String password, String gender) {
        JsonObject user = new JsonObject();
        user.addProperty("userId", byId.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1);
        user.addProperty("emailId", email);
        user.addProperty("gender", gender == null ? "null" : gender);
        for (String text : TEXTS) {
            user.addProperty(text, "null");
        }
        user.addProperty("isEmailVerified", 0);
        user.addProperty("isMobileVerified", 0);
        user.addProperty("password", password);
        byId.put(user.get("userId").getAsInt(), user);
        return user;
    }

    /** Makes and keeps a new 6-digit OTP for the mobile (the SMS that would carry it): VERIFY_OTP checks it. */
    public String sendOtp(JsonObject user, String mobile) {
        String otp = String.format("%06d", random.nextInt(1000000));
        user.addProperty("otp", otp);
        user.addProperty("otpMobile", mobile);
        return otp;
    }

    /** The last OTP made for the user (there is no SMS here), or null. */
    public String otpOf(int userId) {
        JsonObject user = byId.get(userId);
        return user == null || !user.has("otp") ? null : user.get("otp").getAsString();
    }

    private JsonObject byEmail(String email) {
        for (JsonObject user : byId.values()) {
            if (user.get("emailId").getAsString().equalsIgnoreCase(email.trim())) {
                return user;
            }
        }
        return null;
    }

    static int id(String text) {
        try {
            return Integer.parseInt(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The user in the Login form, without password and OTP, with status and the "user" flag. */
    private static JsonObject reply(JsonObject user, String status, String exist) {
        JsonObject reply = user.deepCopy();
        reply.remove("password");
        reply.remove("otp");
        reply.remove("otpMobile");
        reply.addProperty("status", status);
        reply.addProperty("user", exist);
        return reply;
    }
}
