/*
 * Parses a JSON city list into two parallel static arrays and keeps the last error message in a
 * static field. Callers read the results from CityDTO.cityNames, cityIds and error rather than
 * from a return value. Separate from that shared state, each instance holds one city's id, state
 * id, name and top-city flag. Its toString returns the name, so the city shows by name wherever
 * toString is used.
 */
package com.quaretec.lth.databases;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CityDTO implements Serializable {

    /**
     * Parallel arrays in which index i of each comes from the same JSON entry. They are replaced
     * only when a parse finds a "Cities" array; otherwise they keep their earlier contents.
     */
    public static String[] cityNames, cityIds;
    /**
     * Last "ErrorMsg" seen; a later response without one leaves the old message in place.
     */
    public static String error;
    private String cityID, stateID, cityName;
    private boolean isTopCity;

    public CityDTO(String cityName) {
        this.cityName = cityName;
    }

    public CityDTO() {
    }

    /**
     * Expects {"Result":{"Cities":[{"CityId":..,"CityName":..}],"ErrorMsg":..}}. A null response
     * or a missing "Result" changes nothing. A JSONException is printed and swallowed; if it
     * happens mid-loop, the new arrays stay installed, with null after the failing index.
     */
    public static void parseCities(String response) {
        if (response != null) {
            try {
                JSONObject mainObject = new JSONObject(response);
                if (mainObject.has("Result")) {
                    JSONObject hospitalsObj = mainObject.getJSONObject("Result");
                    if (hospitalsObj.has("Cities")) {
                        JSONArray hospitalsObjs = hospitalsObj
                                .getJSONArray("Cities");
                        // Both arrays are sized before the loop, so an empty "Cities" array yields
                        // two zero-length arrays.
                        CityDTO.cityNames = new String[hospitalsObjs.length()];
                        CityDTO.cityIds = new String[hospitalsObjs.length()];
                        for (int i = 0; i < hospitalsObjs.length(); i++) {
                            JSONObject obj = hospitalsObjs.getJSONObject(i);

                            // Missing keys become empty strings; for example {"CityId":"7"} stores
                            // id "7" and name "".
                            String id = "", name = "";

                            if (obj.has("CityId")) {
                                id = obj.getString("CityId");
                            }
                            if (obj.has("CityName")) {
                                name = obj.getString("CityName");

                            }
                            CityDTO.cityIds[i] = id;
                            CityDTO.cityNames[i] = name;

                        }
                    }
                    // Checked apart from "Cities", so one response can both fill the arrays and
                    // set an error.
                    if (hospitalsObj.has("ErrorMsg")) {
                        CityDTO.error = hospitalsObj.getString("ErrorMsg");
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getCityID() {
        return cityID;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public String getStateID() {
        return stateID;
    }

    public void setStateID(String stateID) {
        this.stateID = stateID;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public boolean isTopCity() {
        return isTopCity;
    }

    public void setTopCity(boolean isTopCity) {
        this.isTopCity = isTopCity;
    }

    @Override
    public String toString() {
        // Null for an instance made with the no-arg constructor until setCityName is called.
        return this.cityName;
    }
}
