package com.quaretec.lth.models.labtests;

/**
 * A test of a category; the category screen also lists its packages in this form.
 * headerShow is the screen's own: it marks the first row of each kind.
 */
public class CategoryTest {

    private String name;
    private int item_id;
    private String sku_type;
    private String slug;
    private String type;
    private boolean headerShow;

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

    public boolean isHeaderShow() {
        return headerShow;
    }

    public void setHeaderShow(boolean headerShow) {
        this.headerShow = headerShow;
    }
}
