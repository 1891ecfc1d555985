/*
 * Describes another lab's offer in eleven fields, each with a getter and setter, and nothing is
 * validated. No field holds a discount, so any saving has to be derived from mrp and
 * selling_price: 500.0 and 400.0 give 100.0, which is 20 percent of mrp.
 */
package com.quaretec.lth.models.labtests;

/**
 * Another lab that offers the same test or package, with its price.
 */
public class OtherMerchants {

    private String sku_name;
    /**
     * Both ids are primitive ints, so an unset id reads 0. happ_sku_code, by contrast, is a String
     * and reads null when unset.
     */
    private int pk_merInfo_id;
    private int fk_global_id;
    private String diagnostic_type;
    private String location_name;
    private String legal_name;
    /**
     * The same field name, also as a String, appears in CartDetailDrugs, TestPackageDetail and
     * TestPackageTests.
     */
    private String happ_sku_code;
    /**
     * selling_price and mrp are doubles, so sums carry binary rounding; for example, 0.1 + 0.2
     * gives 0.30000000000000004.
     */
    private double selling_price;
    private String accreditations;
    private String image_path;
    private double mrp;

    public String getSku_name() {
        return sku_name;
    }

    public void setSku_name(String sku_name) {
        this.sku_name = sku_name;
    }

    public int getPk_merInfo_id() {
        return pk_merInfo_id;
    }

    public void setPk_merInfo_id(int pk_merInfo_id) {
        this.pk_merInfo_id = pk_merInfo_id;
    }

    public int getFk_global_id() {
        return fk_global_id;
    }

    public void setFk_global_id(int fk_global_id) {
        this.fk_global_id = fk_global_id;
    }

    public String getDiagnostic_type() {
        return diagnostic_type;
    }

    public void setDiagnostic_type(String diagnostic_type) {
        this.diagnostic_type = diagnostic_type;
    }

    public String getLocation_name() {
        return location_name;
    }

    public void setLocation_name(String location_name) {
        this.location_name = location_name;
    }

    public String getLegal_name() {
        return legal_name;
    }

    public void setLegal_name(String legal_name) {
        this.legal_name = legal_name;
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

    public String getAccreditations() {
        return accreditations;
    }

    public void setAccreditations(String accreditations) {
        this.accreditations = accreditations;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public double getMrp() {
        return mrp;
    }

    public void setMrp(double mrp) {
        this.mrp = mrp;
    }
}
