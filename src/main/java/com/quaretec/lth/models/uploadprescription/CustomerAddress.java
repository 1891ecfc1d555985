package com.quaretec.lth.models.uploadprescription;

import java.util.List;

/**
 * A saved delivery address. In the address list it is a parent row whose child is its details
 * (itemAddressDetailsList, the app's own, not part of the reply).
 */
public class CustomerAddress implements ParentListItem {

    private int deliveryaddressid;
    private String nick_name;
    private String state;
    private String cityname;
    private String area;
    private String location;
    private String landmark;
    private String pincode;
    private transient List<ItemAddressDetails> itemAddressDetailsList;

    public int getDeliveryaddressid() {
        return deliveryaddressid;
    }

    public void setDeliveryaddressid(int deliveryaddressid) {
        this.deliveryaddressid = deliveryaddressid;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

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

    public List<ItemAddressDetails> getItemAddressDetailsList() {
        return itemAddressDetailsList;
    }

    public void setItemAddressDetailsList(List<ItemAddressDetails> itemAddressDetailsList) {
        this.itemAddressDetailsList = itemAddressDetailsList;
    }

    @Override
    public List<?> getChildItemList() {
        return itemAddressDetailsList;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }
}
