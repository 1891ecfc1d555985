/*
 * Seven contact and address strings. name, email, location, state and pincode can be set, while
 * phno and city have getters only. Within Java code, those two keep whatever value the object was
 * built with.
 */
package com.quaretec.lth.models.labtests;

/**
 * Who a past order goes to.
 */
public class PersonalDetails {

    private String name;
    private String email;
    private String phno;
    private String location;
    private String city;
    private String state;
    /**
     * A String keeps leading zeros that an int would drop, so "012345" stays six characters.
     */
    private String pincode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhno() {
        return phno;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }
}
