/*
 * Carries the totals and rates for a digitized prescription's drugs and diagnostics, as plain
 * fields with getters and setters.
 */
package com.quaretec.lth.models.uploadprescription;

public class AmountDetails {

    private  double drugsTotal,diagnosticsTotal;

    /**
     * The rates are float while the totals are double, so mixing them widens the float and shows
     * its rounding. For example, 0.1f becomes 0.10000000149011612 as a double.
     */
    private float drugsDiscount,diagnosticsPercentage;

    public double getDrugsTotal() {
        return drugsTotal;
    }

    public void setDrugsTotal(double drugsTotal) {
        this.drugsTotal = drugsTotal;
    }

    public double getDiagnosticsTotal() {
        return diagnosticsTotal;
    }

    public void setDiagnosticsTotal(double diagnosticsTotal) {
        this.diagnosticsTotal = diagnosticsTotal;
    }

    public float getDrugsDiscount() {
        return drugsDiscount;
    }

    public void setDrugsDiscount(float drugsDiscount) {
        this.drugsDiscount = drugsDiscount;
    }

    public float getDiagnosticsPercentage() {
        return diagnosticsPercentage;
    }

    public void setDiagnosticsPercentage(float diagnosticsPercentage) {
        this.diagnosticsPercentage = diagnosticsPercentage;
    }
}
