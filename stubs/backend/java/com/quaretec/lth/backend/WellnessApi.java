// Part of the backend stand-in (see Backend): wellness posts (catalogue under "wellness" in
// data.json), the health-tips setting, push-notification acknowledgements and feedback.
package com.quaretec.lth.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaretec.lth.utils.Const;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class WellnessApi {

    private final Backend backend;
    /** Each user's health-tips flag as last sent ("1" on, "0" off). */
    public final Map<Integer, String> healthTips = new ConcurrentHashMap<>();
    /** The notifications acknowledged by the app, as "userId/nid". */
    public final Set<String> acknowledged = ConcurrentHashMap.newKeySet();
    /** The feedback received: each {userId, feedback}. */
    public final List<JsonObject> feedback = Collections.synchronizedList(new ArrayList<JsonObject>());

    WellnessApi(Backend backend) {
        this.backend = backend;
        backend.on("GET", ProfileApi.path(Const.WELLNESS_POSTS), call -> list(null));
        backend.on("GET", ProfileApi.path(Const.WELLNESS_SYMPTOM_POSTS),
                call -> list(String.join("/", call.rest(ProfileApi.path(Const.WELLNESS_SYMPTOM_POSTS)))));
        backend.on("GET", ProfileApi.path(Const.WELLNESS_POST_DETAILS), call -> {
            String[] rest = call.rest(ProfileApi.path(Const.WELLNESS_POST_DETAILS));
            for (JsonElement post : posts()) {
                if (rest.length == 1 && post.getAsJsonObject().get("id_zblog_post").getAsString().equals(rest[0])) {
                    JsonObject reply = Backend.status("success");
                    reply.add("post", form(post.getAsJsonObject(), true));
                    return reply;
                }
            }
            return Backend.status("error");
        });
        backend.on("POST", ProfileApi.path(Const.UPDATE_HEALTH_TIPS_STATUS), call -> {
            Integer user = user(call.field("userId"));
            String flag = call.field("flag");
            if (user == null || !("1".equals(flag) || "0".equals(flag))) {
                return Backend.status("error");
            }
            healthTips.put(user, flag);
            return Backend.status("success");
        });
        backend.on("POST", ProfileApi.path(Const.NOTIFICATION_VERIFY), call -> {
            Integer user = user(call.field("userId"));
            String nid = call.field("nid");
            if (user == null || nid == null) {
                return Backend.status("error");
            }
            acknowledged.add(user + "/" + nid);
            return Backend.status("success");
        });
        backend.on("POST", ProfileApi.path(Const.USER_FEEDBACK), call -> {
            Integer user = user(call.field("userId"));
            String text = call.field("feedback");
            if (user == null || text == null || text.trim().isEmpty()) {
                return Backend.status("error");
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("userId", user);
            entry.addProperty("feedback", text.trim());
            feedback.add(entry);
            return Backend.status("success");
        });
    }

    private JsonArray posts() {
        return backend.data.getAsJsonObject("wellness").getAsJsonArray("posts");
    }

    /** The posts, newest first, of one symptom (any case) or all when symptom is null; without their full text. */
    private JsonObject list(String symptom) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement post : posts()) {
            if (symptom == null || symptom.equalsIgnoreCase(post.getAsJsonObject().get("symtom").getAsString())) {
                found.add(form(post.getAsJsonObject(), false));
            }
        }
        found.sort((a, b) -> b.get("date_add").getAsString().compareTo(a.get("date_add").getAsString()));
        JsonArray array = new JsonArray();
        found.forEach(array::add);
        JsonObject reply = Backend.status("success");
        reply.add("posts", array);
        return reply;
    }

    /** A post as the app's PostDatObj: the cover as a full image URL, the full text only when asked. */
    private static JsonObject form(JsonObject post, boolean full) {
        JsonObject reply = post.deepCopy();
        reply.addProperty("cover", Const.BASE_HAPP_IMAGE_URL + "wellness/" + post.get("cover").getAsString());
        if (!full) {
            reply.remove("description");
        }
        return reply;
    }

    /** The id of a known user, or null. */
    private Integer user(String id) {
        try {
            Integer userId = id == null ? null : Integer.valueOf(id.trim());
            return userId != null && backend.users.byId.containsKey(userId) ? userId : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
