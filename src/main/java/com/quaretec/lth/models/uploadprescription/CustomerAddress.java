package com.quaretec.lth.models.uploadprescription;

import java.util.List;

/**
 * A saved delivery address: its id and nick name with the details of ItemAddressDetails. In the
 * address list it is a parent row whose child is its details
 * (itemAddressDetailsList, the app's own, not part of the reply).
 */
public class CustomerAddress extends ItemAddressDetails implements ParentListItem {

    private int deliveryaddressid;
    private String nick_name;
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
