/*
 * Represents one drug line of a digitized prescription: int ids and a maximum quantity, strings
 * for dosage, acceptance and SKU details, and two money amounts. Every accessor reads or writes
 * its field with no checks.
 */
package com.quaretec.lth.models.uploadprescription;

public class Drugs {

    /**
     * max_quantity is an int but quantity is a string, so comparing them needs parsing outside
     * this class, and an unset max_quantity reads 0. fk_cpresc_id is an int here, while
     * Diagnostics keeps its field of this name as a string.
     */
    private int pk_digitizedDrugs_id,fk_ci_id,fk_cpresc_id,max_quantity;
    /**
     * frequency, whenTo and is_accepted are free text, and nothing here limits them to a fixed set
     * of values.
     */
    private  String prescription_id,frequency,whenTo,is_accepted,happ_sku_code,sku_name,quantity;
    /**
     * item_total_price is stored apart from mrp and quantity and is not recomputed when either
     * changes. With mrp 50.0 and quantity "2", it keeps whatever value was last set.
     */
    private double mrp,item_total_price;

    public int getPk_digitizedDrugs_id() {
        return pk_digitizedDrugs_id;
    }

    public void setPk_digitizedDrugs_id(int pk_digitizedDrugs_id) {
        this.pk_digitizedDrugs_id = pk_digitizedDrugs_id;
    }

    public int getFk_ci_id() {
        return fk_ci_id;
    }

    public void setFk_ci_id(int fk_ci_id) {
        this.fk_ci_id = fk_ci_id;
    }

    public int getFk_cpresc_id() {
        return fk_cpresc_id;
    }

    public void setFk_cpresc_id(int fk_cpresc_id) {
        this.fk_cpresc_id = fk_cpresc_id;
    }

    public String getIs_accepted() {
        return is_accepted;
    }

    public void setIs_accepted(String is_accepted) {
        this.is_accepted = is_accepted;
    }

    public String getHapp_sku_code() {
        return happ_sku_code;
    }

    public void setHapp_sku_code(String happ_sku_code) {
        this.happ_sku_code = happ_sku_code;
    }

    public String getSku_name() {
        return sku_name;
    }

    public void setSku_name(String sku_name) {
        this.sku_name = sku_name;
    }

    public String getPrescription_id() {
        return prescription_id;
    }

    public void setPrescription_id(String prescription_id) {
        this.prescription_id = prescription_id;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getWhenTo() {
        return whenTo;
    }

    public void setWhenTo(String whenTo) {
        this.whenTo = whenTo;
    }

    public double getMrp() {
        return mrp;
    }

    public void setMrp(double mrp) {
        this.mrp = mrp;
    }

    public double getItem_total_price() {
        return item_total_price;
    }

    public void setItem_total_price(double item_total_price) {
        this.item_total_price = item_total_price;
    }

    public int getMax_quantity() {
        return max_quantity;
    }

    public void setMax_quantity(int max_quantity) {
        this.max_quantity = max_quantity;
    }
}
