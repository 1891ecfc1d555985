/*
 * Describes one sub-package with the same shape as PackageDetailedtest, except that its int id
 * field is pk_globalPackage_id. Every accessor simply reads or writes a field.
 */
package com.quaretec.lth.models.labtests;

public class SubPackages {

    /**
     * Left unset, the id stays 0 and the strings stay null, since nothing here initialises them.
     */
    private int pk_globalPackage_id;

    private String happ_sku_code,sku_name,slug,long_description;

    public int getPk_globalPackage_id() {
        return pk_globalPackage_id;
    }

    public void setPk_globalPackage_id(int pk_globalPackage_id) {
        this.pk_globalPackage_id = pk_globalPackage_id;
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
