package com.quaretec.lth.databases;

/**
 * One area of a city, as read from the Areas table: name, coordinates (kept as text), pin code and
 * the city's name.
 */
public class AreaDTO {

    private String areaName, lattitude, longitude, cityName;
    private int pinCode;

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public void setLattitude(String lattitude) {
        this.lattitude = lattitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setPinCode(int pinCode) {
        this.pinCode = pinCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
