/*
 * Holds the six text parts of a delivery address as plain fields, with no checks or defaults, and
 * toString joins them in a fixed order for display.
 */
package com.quaretec.lth.models.uploadprescription;

/**
 * The details of a delivery address, shown as the child row of its name.
 */
public class ItemAddressDetails {

    private String state;
    private String cityname;
    private String area;
    private String location;
    private String landmark;
    private String pincode;

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    @Override
    public String toString() {
        // Always six comma-separated parts in this order, even when a part is missing: a null part
        // prints as "null" and an empty one leaves two commas together, so state "S", pincode null
        // and the rest "x" give "S,x,x,x,x,null".
        return state + "," + cityname + "," + area + "," + location + "," + landmark + "," + pincode;
    }
}
