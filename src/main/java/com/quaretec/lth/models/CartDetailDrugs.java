/*
 * Holds one medicine line as four mutable fields with plain getters and setters. Nothing is
 * checked or derived, so callers set each field themselves.
 */
package com.quaretec.lth.models;

/**
 * A medicine line of a digitized cart.
 */
public class CartDetailDrugs {

    private String order_id;
    private String sub_order_id;
    private String happ_sku_code;
    /**
     * A primitive double, so a line whose price was never set reads 0.0 and cannot be told apart
     * from a free one.
     */
    private double item_total_price;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getSub_order_id() {
        return sub_order_id;
    }

    public void setSub_order_id(String sub_order_id) {
        this.sub_order_id = sub_order_id;
    }

    public String getHapp_sku_code() {
        return happ_sku_code;
    }

    public void setHapp_sku_code(String happ_sku_code) {
        this.happ_sku_code = happ_sku_code;
    }

    public double getItem_total_price() {
        return item_total_price;
    }

    public void setItem_total_price(double item_total_price) {
        this.item_total_price = item_total_price;
    }
}
