/*
 * Pairs a target amount with a discount percentage for diagnostics, as two plain fields with
 * accessors.
 */
package com.quaretec.lth.models.uploadprescription;

public class MasterDiagnosticsDiscounts {

    private double target_amount;

    /**
     * The percentage is a float, so in arithmetic with the double target_amount it widens and
     * carries its float rounding.
     */
    private float discount_perecentage;

    public double getTarget_amount() {
        return target_amount;
    }

    public void setTarget_amount(double target_amount) {
        this.target_amount = target_amount;
    }

    public float getDiscount_perecentage() {
        return discount_perecentage;
    }

    public void setDiscount_perecentage(float discount_perecentage) {
        this.discount_perecentage = discount_perecentage;
    }
}
