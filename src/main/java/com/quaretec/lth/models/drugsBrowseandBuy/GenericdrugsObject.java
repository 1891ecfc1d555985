/*
 * Wraps a list of GenericdrugsItems together with a status string and a remainingCount string. The
 * count is text, so a caller must parse it before comparing it with zero.
 */
package com.quaretec.lth.models.drugsBrowseandBuy;

import java.util.List;

public class GenericdrugsObject {

    private String remainingCount;

    private String status;

    private List<GenericdrugsItems> Genericdrugs;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRemainingCount() {
        return remainingCount;
    }

    public void setRemainingCount(String remainingCount) {
        this.remainingCount = remainingCount;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<GenericdrugsItems> getGenericdrugs() {
        return Genericdrugs;
    }

    public void setGenericdrugs(List<GenericdrugsItems> genericdrugs) {
        Genericdrugs = genericdrugs;
    }


}
