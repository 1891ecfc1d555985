/*
 * Describes a test found by name with test_id, test_name, slug and type, each with a getter and
 * setter. It mirrors Packages field for field, using test_ prefixes where Packages uses package_.
 */
package com.quaretec.lth.models.labtests;

/**
 * A test found by name; the search list also holds packages in this form.
 */
public class Tests {

    /**
     * A primitive int, so an unset id reads 0.
     */
    private int test_id;
    private String test_name;
    private String slug;
    private String type;

    public int getTest_id() {
        return test_id;
    }

    public void setTest_id(int test_id) {
        this.test_id = test_id;
    }

    public String getTest_name() {
        return test_name;
    }

    public void setTest_name(String test_name) {
        this.test_name = test_name;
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
