/*
 * Holds a category's name, slug and image location as three independent strings with getters and
 * setters. images is a single String, not a list.
 */
package com.quaretec.lth.models.labtests;

/**
 * A lab test category: its name, slug and image URL.
 */
public class Categoriesitems {

    private String name;
    private String slug;
    private String images;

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

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }
}
