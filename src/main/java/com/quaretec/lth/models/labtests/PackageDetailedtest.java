/*
 * Describes one test inside a package detail: an int id plus SKU code, name, slug and long
 * description strings, each with a plain getter and setter that do no checks.
 */
package com.quaretec.lth.models.labtests;

public class PackageDetailedtest {

    /**
     * An int id reads 0 when never set, so a zero id cannot be told apart from a missing one.
     */
    private int pk_globalDiag_id;

    private String happ_sku_code,sku_name,slug,long_description;

    public int getPk_globalDiag_id() {
        return pk_globalDiag_id;
    }

    public void setPk_globalDiag_id(int pk_globalDiag_id) {
        this.pk_globalDiag_id = pk_globalDiag_id;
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

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getLong_description() {
        return long_description;
    }

    public void setLong_description(String long_description) {
        this.long_description = long_description;
    }
}
