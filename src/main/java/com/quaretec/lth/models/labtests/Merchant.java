/*
 * Holds one merchant's listing data: int id, name, address, pickup type, logo, accreditation text,
 * range flag, double distance, and parking, card and wheelchair values. Flags such as in_range,
 * parking, card and wheelchair are Strings, not booleans, so callers must compare text. No method
 * checks or derives any value.
 */
package com.quaretec.lth.models.labtests;

public class Merchant {


    private int id;
    private String name;
    private String address;
    private String pickup_type;
    private String logo;
    /**
     * accrediations and accreditations are two separate fields with their own accessors; setting
     * one leaves the other unchanged, so a reader must use whichever one was filled.
     */
    private String accrediations;
    private String in_range;
    private String accreditations;
    /**
     * distance reads 0.0 when never set, which looks the same as a real zero distance.
     */
    private double distance;
    private String parking;
    private String card;
    private String wheelchair;

    public String getParking() {
        return parking;
    }

    public void setParking(String parking) {
        this.parking = parking;
    }

    public String getCard() {
        return card;
    }

    public void setCard(String card) {
        this.card = card;
    }

    public String getWheelchair() {
        return wheelchair;
    }

    public void setWheelchair(String wheelchair) {
        this.wheelchair = wheelchair;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPickup_type() {
        return pickup_type;
    }

    public void setPickup_type(String pickup_type) {
        this.pickup_type = pickup_type;
    }
    public String getAccrediations() {
        return accrediations;
    }

    public void setAccrediations(String accrediations) {
        this.accrediations = accrediations;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }


    public String getAccreditations() {
        return accreditations;
    }

    public void setAccreditations(String accreditations) {
        this.accreditations = accreditations;
    }


    public String getIn_range() {
        return in_range;
    }

    public void setIn_range(String in_range) {
        this.in_range = in_range;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }
}
