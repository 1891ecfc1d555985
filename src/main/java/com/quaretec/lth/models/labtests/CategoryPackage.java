/*
 * Base row for a category's items: name, a numeric item_id, sku_type, slug and type, each with a
 * getter and setter. CategoryTest extends this class and adds only the headerShow flag, so test
 * rows and package rows share this shape.
 */
package com.quaretec.lth.models.labtests;

/**
 * A package of a category.
 */
public class CategoryPackage {

    private String name;
    /**
     * A primitive int, so an unset id reads 0 rather than null.
     */
    private int item_id;
    private String sku_type;
    private String slug;
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getItem_id() {
        return item_id;
    }

    public void setItem_id(int item_id) {
        this.item_id = item_id;
    }

    public String getSku_type() {
        return sku_type;
    }

    public void setSku_type(String sku_type) {
        this.sku_type = sku_type;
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
