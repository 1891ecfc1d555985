package com.quaretec.lth.models.labtests;

import java.util.List;

/**
 * A package that a lab suggests for the searched tests: its price and the tests it holds.
 */
public class TestPackagetSugPackages extends TestPackageTests {

    private double mrp_price;
    private String short_description;
    private List<TestPackageTests> test;

    public double getMrp_price() {
        return mrp_price;
    }

    public void setMrp_price(double mrp_price) {
        this.mrp_price = mrp_price;
    }

    public String getShort_description() {
        return short_description;
    }

    public void setShort_description(String short_description) {
        this.short_description = short_description;
    }

    public List<TestPackageTests> getTest() {
        return test;
    }

    public void setTest(List<TestPackageTests> test) {
        this.test = test;
    }
}
