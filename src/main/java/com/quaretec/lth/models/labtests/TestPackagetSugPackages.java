package com.quaretec.lth.models.labtests;

import java.util.List;

/**
 * A package that a lab suggests for the searched tests: its price and the tests it holds.
 */
public class TestPackagetSugPackages {

    private int id;
    private String name;
    private String slug;
    private String happ_sku_code;
    private double selling_price;
    private double mrp_price;
    private String short_description;
    private List<TestPackageTests> test;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getHapp_sku_code() {
        return happ_sku_code;
    }

    public void setHapp_sku_code(String happ_sku_code) {
        this.happ_sku_code = happ_sku_code;
    }

    public double getSelling_price() {
        return selling_price;
    }

    public void setSelling_price(double selling_price) {
        this.selling_price = selling_price;
    }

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
