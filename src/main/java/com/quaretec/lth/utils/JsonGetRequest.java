/*
 * A Volley JSON request that always sends a GET with no body, at HIGH priority, with the same
 * fixed Accept and Authorization headers on every call.
 */
package com.quaretec.lth.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A GET of the backend with the headers the app's calls send (Accept, Authorization), at HIGH
 * priority.
 */
public class JsonGetRequest extends JsonObjectRequest {

    public JsonGetRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A null body makes JsonObjectRequest choose GET.
        super(url, null, listener, errorListener);
    }

    @Override
    public Priority getPriority() {
        // HIGH lets it go ahead of default-priority requests waiting in the same Volley queue.
        return Priority.HIGH;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A new map is built on each call, so these two headers are all that is sent.
        Map<String, String> params = new HashMap<>();
        params.put("Accept", "application/json");
        params.put("Authorization", Const.CAD_ACCESS_TOKEN);
        return params;
    }
}
