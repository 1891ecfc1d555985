// Part of the backend stand-in (see Backend): the user's completed doctor appointments that wait
// for a review, and the ratings given to them.
package com.quaretec.lth.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaretec.lth.utils.Const;

public class ReviewApi {

    /** appointmentStatus of a completed appointment. */
    private static final int COMPLETED = 2;

    private final Backend backend;

    ReviewApi(Backend backend) {
        this.backend = backend;
        backend.on("GET", ProfileApi.path(Const.PENDING_REVIEW_RATING), call -> pending(call));
        backend.on("POST", ProfileApi.path(Const.USER_REVIEW_RATING), call -> rate(call));
    }

    private static String text(JsonObject object, String field) {
        JsonElement value = object.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** {status, appnPending "available"/"not available", appnFeedback [...]}. */
    private Object pending(Backend.Call call) {
        String[] rest = call.rest(ProfileApi.path(Const.PENDING_REVIEW_RATING));
        String userId = rest.length > 0 ? rest[0] : "";
        JsonArray feedback = new JsonArray();
        for (JsonObject appointment : backend.appointments) {
            boolean rated = appointment.has("rated") && appointment.get("rated").getAsBoolean();
            if (text(appointment, "userId").equals(userId) && !rated
                    && appointment.has("appointmentStatus") && DoctorApi.status(appointment) == COMPLETED) {
                JsonObject item = new JsonObject();
                item.addProperty("appnId", text(appointment, "appnId"));
                item.addProperty("appnBookDate", appointment.has("bookDate") ? text(appointment, "bookDate") : text(appointment, "appointmentDate"));
                item.addProperty("appnDate", text(appointment, "appointmentDate"));
                item.addProperty("appnStatus", text(appointment, "appointmentStatus"));
                item.addProperty("appnEdocId", text(appointment, "appointmentEDocID"));
                item.addProperty("appnTime", text(appointment, "appointmentTime"));
                item.addProperty("docPicUrl", text(appointment, "imageUrl"));
                item.addProperty("doctorName", text(appointment, "doctorName"));
                item.addProperty("specialityName", text(appointment, "speciality"));
                feedback.add(item);
            }
        }
        JsonObject reply = Backend.status("success");
        reply.addProperty("appnPending", feedback.size() > 0 ? "available" : "not available");
        reply.add("appnFeedback", feedback);
        return reply;
    }

    /** Marks the appointment rated, with its rating and comment. */
    private Object rate(Backend.Call call) {
        String appnId = call.field("appnId");
        for (JsonObject appointment : backend.appointments) {
            if (text(appointment, "appnId").equals(appnId)) {
                appointment.addProperty("rated", true);
                appointment.addProperty("rating", call.field("rating"));
                appointment.addProperty("review", call.field("message"));
                return Backend.status("success");
            }
        }
        return Backend.status("error");
    }
}
