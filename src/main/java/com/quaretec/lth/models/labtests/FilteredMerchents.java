package com.quaretec.lth.models.labtests;

/**
 * A lab the results can be filtered by, and whether it is ticked.
 */
public class FilteredMerchents {

    private String name;
    private boolean filtered;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isFiltered() {
        return filtered;
    }

    public void setFiltered(boolean filtered) {
        this.filtered = filtered;
    }
}
