/*
 * Pairs a target amount with a discount percentage for drugs, with the same shape as the
 * diagnostics tier but kept as a separate type.
 */
package com.quaretec.lth.models.uploadprescription;

public class MasterDrugsDiscounts {
    private double target_amount;

    /**
     * When unset, both target_amount and the percentage read 0.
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
