/*
 * Joins one catalogue item with one lab's prices in eleven fields. diag_id alone has no setter, so
 * it keeps the value it was built with, while every other field has both a getter and a setter.
 */
package com.quaretec.lth.models.labtests;

/**
 * A test or package as a lab offers it: its catalogue entry and this lab's prices.
 */
public class TestPackageDetail {

    private String sku_name;
    private String slug;
    private int fk_global_id;
    /**
     * diag_id and package_id are separate primitive ints, so an id the object never received reads
     * 0 rather than null.
     */
    private int diag_id;
    private int package_id;
    private String happ_sku_code;
    /**
     * Both prices are doubles with no relation enforced between them. Summing many prices carries
     * binary rounding, so display code has to round the result.
     */
    private double selling_price;
    private double mrp;
    /**
     * Three free-text fields, none of them trimmed or checked here.
     */
    private String short_description;
    private String long_description;
    private String instructions;

    public String getSku_name() {
        return sku_name;
    }

    public void setSku_name(String sku_name) {
        this.sku_name = sku_name;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public int getFk_global_id() {
        return fk_global_id;
    }

    public void setFk_global_id(int fk_global_id) {
        this.fk_global_id = fk_global_id;
    }

    public int getDiag_id() {
        return diag_id;
    }

    public int getPackage_id() {
        return package_id;
    }

    public void setPackage_id(int package_id) {
        this.package_id = package_id;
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

    public double getMrp() {
        return mrp;
    }

    public void setMrp(double mrp) {
        this.mrp = mrp;
    }

    public String getShort_description() {
        return short_description;
    }

    public void setShort_description(String short_description) {
        this.short_description = short_description;
    }

    public String getLong_description() {
        return long_description;
    }

    public void setLong_description(String long_description) {
        this.long_description = long_description;
    }

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }
}
