package com.quaretec.lth.models.labtests;

/**
 * A test of a category; the category screen also lists its packages in this form.
 * headerShow is the screen's own: it marks the first row of each kind.
 */
public class CategoryTest extends CategoryPackage {

    private boolean headerShow;

    public boolean isHeaderShow() {
        return headerShow;
    }

    public void setHeaderShow(boolean headerShow) {
        this.headerShow = headerShow;
    }
}
