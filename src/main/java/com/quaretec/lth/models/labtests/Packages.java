/*
 * Describes a package found by name with package_id, package_name, slug and type, each with a
 * getter and setter. It parallels Tests field for field, using package_ prefixes where Tests uses
 * test_. TestPackages holds one list of each.
 */
package com.quaretec.lth.models.labtests;

/**
 * A package found by name.
 */
public class Packages {

    /**
     * A primitive int, so an unset id reads 0.
     */
    private int package_id;
    private String package_name;
    private String slug;
    private String type;

    public int getPackage_id() {
        return package_id;
    }

    public void setPackage_id(int package_id) {
        this.package_id = package_id;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
