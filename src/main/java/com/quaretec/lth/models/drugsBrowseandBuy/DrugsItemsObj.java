/*
 * Wraps a single list of DrugsItems, held by reference and null until setDrugs runs.
 */
package com.quaretec.lth.models.drugsBrowseandBuy;

import java.util.List;

public class DrugsItemsObj {

    List<DrugsItems> Drugs;

    public List<DrugsItems> getDrugs() {
        return Drugs;
    }

    public void setDrugs(List<DrugsItems> drugs) {
        Drugs = drugs;
    }
}
