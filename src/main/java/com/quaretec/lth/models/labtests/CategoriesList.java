/*
 * Wraps a list of Categoriesitems; the setter stores the given list by reference, and the getter
 * returns that same list, null included.
 */
package com.quaretec.lth.models.labtests;

import java.util.List;

public class CategoriesList {

    private List<Categoriesitems> categories;

    /**
     * @return The categories
     */
    public List<Categoriesitems> getCategories() {
        return categories;
    }

    /**
     * @param categories The categories
     */
    public void setCategories(List<Categoriesitems> categories) {
        this.categories = categories;
    }

}
