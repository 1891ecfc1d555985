/*
 * Pairs an order id with its list of Drugsdata lines. The setter stores the list reference and the
 * getter returns that same reference, so changes made to the returned list show in this object.
 */
package com.quaretec.lth.models.drugsBrowseandBuy;

import java.util.List;

/**
 * The medicines part of the cart: its order and lines.
 */
public class DrugsObj {

    private String order_id;
    private List<Drugsdata> drugsdata;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public List<Drugsdata> getDrugsdata() {
        return drugsdata;
    }

    public void setDrugsdata(List<Drugsdata> drugsdata) {
        this.drugsdata = drugsdata;
    }
}
