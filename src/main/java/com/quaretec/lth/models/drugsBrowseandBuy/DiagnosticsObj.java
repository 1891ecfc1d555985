/*
 * Groups an order_id string with a list of Carttests and a list of CartPackages. All three are
 * null until set, and none of the setters checks its argument.
 */
package com.quaretec.lth.models.drugsBrowseandBuy;

import com.quaretec.lth.models.labtests.CartPackages;
import com.quaretec.lth.models.labtests.Carttests;

import java.util.List;

public class DiagnosticsObj {

    private String order_id;

    private List<Carttests> tests;

    private List<CartPackages> packages;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    /**
     * Returns the stored list itself rather than a copy, so edits made through it change this
     * object's tests.
     */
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
}
