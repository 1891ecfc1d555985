package com.quaretec.lth.models.labtests;

/**
 * A test or package picked in the search, shown as a tag.
 */
public class TagsObj {

    private String name;
    private String slug;
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
