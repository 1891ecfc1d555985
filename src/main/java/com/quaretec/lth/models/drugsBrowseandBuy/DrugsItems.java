/*
 * Describes one drug entry: identifiers such as slug, drug_id and skucode, name, type, prices,
 * ordering limits, status, composition, manufacture, usage and side-effect text, advice strings,
 * skutypetypeimageurl, and a faq kept as an org.json JSONArray. Every field except
 * is_special_package and faq is a String, so numeric values such as cost or mrp_price must be
 * parsed by callers before any arithmetic. Nothing is validated or derived, and each getter
 * returns the last value set.
 */
package com.quaretec.lth.models.drugsBrowseandBuy;

import org.json.JSONArray;

public class DrugsItems {

    private String slug;

    /**
     * drug_id is a String here, while Drugsdata stores drug_id as an int, so moving an id between
     * the two classes needs a conversion.
     */
    private String drug_id;
    private String drug_name;
    /**
     * minimumorderquantity and minOrderquantity are separate fields with separate accessors, so a
     * value set through one is not visible through the other.
     */
    private String minimumorderquantity;
    private String medicinetype;
    private String skucode;
    private String drugtype;
    private String cost;
    private String status;
    /**
     * drugsideeffects and side_effects are also two independent fields, and each is read only
     * through its own getter.
     */
    private String drugsideeffects;
    private String manufacture;
    private String Instructions;
    /**
     * This is the only int field; it defaults to 0 when never set, and no method limits the values
     * it may take.
     */
    private int is_special_package;
    private String mrp_price;
    private String Composition;
    private String minOrderquantity;

    private String common_usage;
    private String side_effects;

    /**
     * The faq is held as a mutable JSONArray, and getFaq returns this same instance, so adding or
     * removing entries through the returned array changes this object.
     */
    private JSONArray faq;
    /**
     * howdoitakedrug, pregnancy, lactation, food and alcohol are free-text strings that stay null
     * until set.
     */
    private String howdoitakedrug;
    private String pregnancy;
    private String lactation;
    private String food;
    private String alcohol;
    /**
     * The value is kept as plain text, and nothing here checks its form.
     */
    private String skutypetypeimageurl;

    public String getSkutypetypeimageurl() {
        return skutypetypeimageurl;
    }

    public void setSkutypetypeimageurl(String skutypetypeimageurl) {
        this.skutypetypeimageurl = skutypetypeimageurl;
    }

    public String getMinOrderquantity() {
        return minOrderquantity;
    }

    public void setMinOrderquantity(String minOrderquantity) {
        this.minOrderquantity = minOrderquantity;
    }

    public String getManufacture() {
        return manufacture;
    }

    public void setManufacture(String manufacture) {
        this.manufacture = manufacture;
    }

    public String getDrugsideeffects() {
        return drugsideeffects;
    }

    public void setDrugsideeffects(String drugsideeffects) {
        this.drugsideeffects = drugsideeffects;
    }

    public String getInstructions() {
        return Instructions;
    }

    public void setInstructions(String instructions) {
        Instructions = instructions;
    }

    public int getIs_special_package() {
        return is_special_package;
    }

    public void setIs_special_package(int is_special_package) {
        this.is_special_package = is_special_package;
    }

    public String getMrp_price() {
        return mrp_price;
    }

    public void setMrp_price(String mrp_price) {
        this.mrp_price = mrp_price;
    }

    public String getComposition() {
        return Composition;
    }

    public void setComposition(String composition) {
        Composition = composition;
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

    public String getMinimumorderquantity() {
        return minimumorderquantity;
    }

    public void setMinimumorderquantity(String minimumorderquantity) {
        this.minimumorderquantity = minimumorderquantity;
    }

    public String getMedicinetype() {
        return medicinetype;
    }

    public void setMedicinetype(String medicinetype) {
        this.medicinetype = medicinetype;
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

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLactation() {
        return lactation;
    }

    public void setLactation(String lactation) {
        this.lactation = lactation;
    }

    public String getFood() {
        return food;
    }

    public void setFood(String food) {
        this.food = food;
    }

    public String getPregnancy() {
        return pregnancy;
    }

    public void setPregnancy(String pregnancy) {
        this.pregnancy = pregnancy;
    }

    public String getAlcohol() {
        return alcohol;
    }

    public void setAlcohol(String alcohol) {
        this.alcohol = alcohol;
    }

    public String getHowdoitakedrug() {
        return howdoitakedrug;
    }

    public void setHowdoitakedrug(String howdoitakedrug) {
        this.howdoitakedrug = howdoitakedrug;
    }

    public JSONArray getFaq() {
        return faq;
    }

    public void setFaq(JSONArray faq) {
        this.faq = faq;
    }

    public String getSide_effects() {
        return side_effects;
    }

    public void setSide_effects(String side_effects) {
        this.side_effects = side_effects;
    }

    public String getCommon_usage() {
        return common_usage;
    }

    public void setCommon_usage(String common_usage) {
        this.common_usage = common_usage;
    }
}
