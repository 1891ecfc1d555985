/*
 * Maps a delivery address response to a list of DelivaryAddress entries.
 */
package com.quaretec.lth.models.uploadprescription;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JSONDeliveryAddressResponse {

    /**
     * Gson fills this field from the JSON key getdelivaryAddress, not from the field name.
     */
    @SerializedName("getdelivaryAddress")
    private List<DelivaryAddress> delivaryAddressList;

    public List<DelivaryAddress> getDelivaryAddressList() {
        return delivaryAddressList;
    }

    public void setDelivaryAddressList(List<DelivaryAddress> delivaryAddressList) {
        this.delivaryAddressList = delivaryAddressList;
    }
}
