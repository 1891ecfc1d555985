/*
 * Groups a lab cart's Carttests and CartPackages lists with its order id. transaction_id has a
 * getter but no setter, so Java code cannot assign it, and it stays null unless set through
 * reflection.
 */
package com.quaretec.lth.models.labtests;

import java.util.List;

/**
 * The lab-tests cart: its tests, packages, order and transaction.
 */
public class DiagnosticsCartDetails {

    /**
     * Both lists are held by reference, so editing a list returned by a getter changes the cart
     * held here.
     */
    private List<Carttests> tests;
    private List<CartPackages> packages;
    private String order_id;
    private String transaction_id;

    public List<Carttests> getTests() {
        return tests;
    }

    public void setTests(List<Carttests> tests) {
        this.tests = tests;
    }

    public List<CartPackages> getPackages() {
        return packages;
    }

    public void setPackages(List<CartPackages> packages) {
        this.packages = packages;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getTransaction_id() {
        return transaction_id;
    }
}
