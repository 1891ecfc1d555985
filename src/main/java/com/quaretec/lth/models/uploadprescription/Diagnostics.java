/*
 * Represents one diagnostic line of a digitized prescription: int ids, string codes, flags and
 * dates, and two money amounts. The accessors read or write fields directly, and one pair is
 * mapped to a field with a different name.
 */
package com.quaretec.lth.models.uploadprescription;

public class Diagnostics {

    /**
     * These int ids read 0 when absent, so a zero id cannot be told from an unset one.
     */
    private int pk_digitizedDiagnostics_id,fk_ci_id,fk_mi_id,fk_global_id;
    /**
     * fk_cpresc_id is a string here, while Drugs keeps its field of the same name as an int.
     * is_accepted is a string, not a boolean, so callers compare its text.
     */
    private  String prescription_id,fk_cpresc_id,happ_sku_code,is_accepted,sku_name,consulting_date,diagnostic_type;
    /**
     * item_total_price is kept apart from happ_mrp and is not computed from it here.
     */
    private double happ_mrp,item_total_price;

    public int getPk_digitizedDiagnostics_id() {
        return pk_digitizedDiagnostics_id;
    }

    public void setPk_digitizedDiagnostics_id(int pk_digitizedDiagnostics_id) {
        this.pk_digitizedDiagnostics_id = pk_digitizedDiagnostics_id;
    }

    public int getFk_ci_id() {
        return fk_ci_id;
    }

    public void setFk_ci_id(int fk_ci_id) {
        this.fk_ci_id = fk_ci_id;
    }

    public String getPrescription_id() {
        return prescription_id;
    }

    public void setPrescription_id(String prescription_id) {
        this.prescription_id = prescription_id;
    }

    public String getFk_cpresc_id() {
        return fk_cpresc_id;
    }

    public void setFk_cpresc_id(String fk_cpresc_id) {
        this.fk_cpresc_id = fk_cpresc_id;
    }

    public String getHapp_sku_code() {
        return happ_sku_code;
    }

    public void setHapp_sku_code(String happ_sku_code) {
        this.happ_sku_code = happ_sku_code;
    }

    public String getIs_accepted() {
        return is_accepted;
    }

    public void setIs_accepted(String is_accepted) {
        this.is_accepted = is_accepted;
    }

    public String getSku_name() {
        return sku_name;
    }

    public void setSku_name(String sku_name) {
        this.sku_name = sku_name;
    }

    public double getHapp_mrp() {
        return happ_mrp;
    }

    public void setHapp_mrp(double happ_mrp) {
        this.happ_mrp = happ_mrp;
    }

    public double getItem_total_price() {
        return item_total_price;
    }

    public void setItem_total_price(double item_total_price) {
        this.item_total_price = item_total_price;
    }


    /**
     * This returns consulting_date, so the slot date and the consulting date are one stored value,
     * and consulting_date has no accessor under its own name.
     */
    public String getSlot_date() {
        return consulting_date;
    }

    public void setSlot_date(String slot_date) {
        this.consulting_date = slot_date;
    }

    public int getFk_mi_id() {
        return fk_mi_id;
    }

    public void setFk_mi_id(int fk_mi_id) {
        this.fk_mi_id = fk_mi_id;
    }

    public String getDiagnostic_type() {
        return diagnostic_type;
    }

    public void setDiagnostic_type(String diagnostic_type) {
        this.diagnostic_type = diagnostic_type;
    }

    public int getFk_global_id() {
        return fk_global_id;
    }

    public void setFk_global_id(int fk_global_id) {
        this.fk_global_id = fk_global_id;
    }
}
