/*
 * Holds the short form of a drug used for generic listings: drug_id, drug_name, slug, mrp_price,
 * skucode, drugtype, medicinetype and moq. All of them are Strings with plain getters and setters
 * and no checks.
 */
package com.quaretec.lth.models.drugsBrowseandBuy;

public class GenericdrugsItems {


    /**
     * drug_id is a String, as in DrugsItems but not as in Drugsdata, where it is an int.
     */
    private String drug_id;
    private String drug_name;
    private String slug;
    /**
     * mrp_price is text; a value such as "99.00" must be parsed, for example with
     * Double.parseDouble, before it is used in sums.
     */
    private String mrp_price;
    private String skucode;
    private String drugtype;
    private String medicinetype;
    private String moq;

    public String getMoq() {
        return moq;
    }

    public void setMoq(String moq) {
        this.moq = moq;
    }

    public String getDrug_id() {
        return drug_id;
    }

    public void setDrug_id(String drug_id) {
        this.drug_id = drug_id;
    }

    public String getDrug_name() {
        return drug_name;
    }

    public void setDrug_name(String drug_name) {
        this.drug_name = drug_name;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getMrp_price() {
        return mrp_price;
    }

    public void setMrp_price(String mrp_price) {
        this.mrp_price = mrp_price;
    }

    public String getSkucode() {
        return skucode;
    }

    public void setSkucode(String skucode) {
        this.skucode = skucode;
    }

    public String getDrugtype() {
        return drugtype;
    }

    public void setDrugtype(String drugtype) {
        this.drugtype = drugtype;
    }

    public String getMedicinetype() {
        return medicinetype;
    }

    public void setMedicinetype(String medicinetype) {
        this.medicinetype = medicinetype;
    }
}
