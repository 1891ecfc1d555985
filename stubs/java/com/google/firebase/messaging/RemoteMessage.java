// Stand-in for Firebase messaging's RemoteMessage: one push message, whose data payload is the
// string extras of the MESSAGING_EVENT intent that delivered it.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data = new LinkedHashMap<>();

    public RemoteMessage(Bundle extras) {
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof String) {
                    data.put(key, (String) value);
                }
            }
        }
    }

    /** The data payload: key to value. */
    public Map<String, String> getData() {
        return data;
    }
}
