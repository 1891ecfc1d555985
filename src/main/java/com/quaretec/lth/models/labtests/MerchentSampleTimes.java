/*
 * Holds one field, city_served, as a single string with a getter and setter. Nothing splits or
 * checks it.
 */
package com.quaretec.lth.models.labtests;

/**
 * Where a lab collects samples.
 */
public class MerchentSampleTimes {

    private String city_served;

    public String getCity_served() {
        return city_served;
    }

    public void setCity_served(String city_served) {
        this.city_served = city_served;
    }
}
