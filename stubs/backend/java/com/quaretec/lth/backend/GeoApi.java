// Part of the backend stand-in (see Backend): Google's geocoding, which AsyncLocationTask calls as
// maps/api/geocode/json?latlng=<lat>,<lng> (the app's queue points Google's host here).
// A point gets the address of the nearest area of data.json's "geo" (the areas of happcities.sql);
// a point farther than MAX_KM from every one of them gets no result, as Google gives none at sea.
// A search, ?address=<text> (the Places stand-in's), gets each area whose name holds the text.
package com.quaretec.lth.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaretec.lth.utils.Utility;

public class GeoApi {

    private static final double MAX_KM = 50;

    GeoApi(Backend backend) {
        backend.on("GET", "/maps/api/geocode/json", call -> {
            JsonObject reply = new JsonObject();
            JsonArray results = new JsonArray();
            reply.add("results", results);
            String text = call.query.get("address");
            if (text != null) {
                String key = text.trim().toLowerCase();
                for (JsonElement element : backend.data.getAsJsonArray("geo")) {
                    JsonObject area = element.getAsJsonObject();
                    if (!key.isEmpty() && area.get("area").getAsString().toLowerCase().contains(key)) {
                        results.add(address(area));
                    }
                }
                return reply;
            }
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
            if (nearest != null) {
                results.add(address(nearest));
            }
            return reply;
        });
    }

    /** One result in Google's form: the formatted address, its typed components and its point. */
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
        JsonObject location = new JsonObject();
        location.add("lat", area.get("lat"));
        location.add("lng", area.get("lng"));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        result.add("geometry", geometry);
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
