/*
 * One order item, held mostly as text. itemname, merchantname, deliverytype, delivery_time and
 * item_qty have getters only. The ids, type, both prices and orderstatus can also be set.
 */
package com.quaretec.lth.models.labtests;

/**
 * One item of a past order.
 */
public class OrderItemDetails {

    private String orderId;
    private String itemname;
    private String merchantname;
    private String suborderid;
    private String deliverytype;
    private String delivery_time;
    private String type;
    /**
     * item_price, price and item_qty are all strings, so a figure such as 2 items at "150.0"
     * requires Integer.parseInt and Double.parseDouble. Both throw NumberFormatException on empty
     * or non-numeric text.
     */
    private String item_price;
    private String price;
    private String item_qty;
    /**
     * orderstatus has a setter, so an item's status can be changed on this object in place.
     */
    private String orderstatus;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getItemname() {
        return itemname;
    }

    public String getMerchantname() {
        return merchantname;
    }

    public String getSuborderid() {
        return suborderid;
    }

    public void setSuborderid(String suborderid) {
        this.suborderid = suborderid;
    }

    public String getDeliverytype() {
        return deliverytype;
    }

    public String getDelivery_time() {
        return delivery_time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getItem_price() {
        return item_price;
    }

    public void setItem_price(String item_price) {
        this.item_price = item_price;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getItem_qty() {
        return item_qty;
    }

    public String getOrderstatus() {
        return orderstatus;
    }

    public void setOrderstatus(String orderstatus) {
        this.orderstatus = orderstatus;
    }
}
