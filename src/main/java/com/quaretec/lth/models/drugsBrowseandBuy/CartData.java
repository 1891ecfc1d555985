/*
 * Pairs one DrugsObj with one DiagnosticsObj; no constructor sets them, so either getter returns
 * null until the matching setter is called.
 */
package com.quaretec.lth.models.drugsBrowseandBuy;

public class CartData {

    private DrugsObj Drugs;

    private DiagnosticsObj Diagnostics;

    public DrugsObj getDrugs() {
        return Drugs;
    }

    public void setDrugs(DrugsObj drugs) {
        this.Drugs = drugs;
    }

    public DiagnosticsObj getDiagnostics() {
        return Diagnostics;
    }

    public void setDiagnostics(DiagnosticsObj diagnostics) {
        this.Diagnostics = diagnostics;
    }
}
