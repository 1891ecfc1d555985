// Part of the backend stand-in (see Backend): Google's reverse geocoding, which AsyncLocationTask
// calls as maps/api/geocode/json?latlng=<lat>,<lng> (the app's queue points Google's host here).
// A point gets the address of the nearest area of data.json's "geo" (the areas of happcities.sql);
// a point farther than MAX_KM from every one of them gets no result, as Google gives none at sea.
package com.quaretec.lth.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaretec.lth.utils.Utility;

public class GeoApi {

    private static final double MAX_KM = 50;

    GeoApi(Backend backend) {
        backend.on("GET", "/maps/api/geocode/json", call -> {
            String[] latlng = call.query.get("latlng").split(",");
            double lat = Double.parseDouble(latlng[0]);
            double lng = Double.parseDouble(latlng[1]);
            JsonObject nearest = null;
            double nearestKm = MAX_KM;
            for (JsonElement element : backend.data.getAsJsonArray("geo")) {
                JsonObject area = element.getAsJsonObject();
                double km = Utility.calculateDistance(lat, lng, area.get("lat").getAsDouble(), area.get("lng").getAsDouble());
                if (km <= nearestKm) {
                    nearestKm = km;
                    nearest = area;
                }
            }
            JsonArray results = new JsonArray();
            if (nearest != null) {
                results.add(address(nearest));
            }
            JsonObject reply = new JsonObject();
            reply.add("results", results);
            return reply;
        });
    }

    /** One result in Google's form: the formatted address and its typed components. */
    private static JsonObject address(JsonObject area) {
        String name = area.get("area").getAsString();
        String city = area.get("city").getAsString();
        String state = area.get("state").getAsString();
        String pincode = area.get("pincode").getAsString();
        JsonArray components = new JsonArray();
        components.add(component(name, "sublocality_level_1", "sublocality", "political"));
        components.add(component(city, "locality", "political"));
        components.add(component(state, "administrative_area_level_1", "political"));
        components.add(component("India", "country", "political"));
        components.add(component(pincode, "postal_code"));
        JsonObject result = new JsonObject();
        result.addProperty("formatted_address", name + ", " + city + ", " + state + " " + pincode + ", India");
        result.add("address_components", components);
        return result;
    }

    private static JsonObject component(String name, String... types) {
        JsonObject component = new JsonObject();
        component.addProperty("long_name", name);
        JsonArray typeList = new JsonArray();
        for (String type : types) {
            typeList.add(type);
        }
        component.add("types", typeList);
        return component;
    }
}
