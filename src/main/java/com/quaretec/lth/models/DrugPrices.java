package com.quaretec.lth.models;

/**
 * The medicine totals of a digitized cart.
 */
public class DrugPrices {

    private double netAmt;
    private double grossAmt;
    private double discAmt;

    public double getNetAmt() {
        return netAmt;
    }

    public void setNetAmt(double netAmt) {
        this.netAmt = netAmt;
    }

    public double getGrossAmt() {
        return grossAmt;
    }

    public void setGrossAmt(double grossAmt) {
        this.grossAmt = grossAmt;
    }

    public double getDiscAmt() {
        return discAmt;
    }

    public void setDiscAmt(double discAmt) {
        this.discAmt = discAmt;
    }
}
