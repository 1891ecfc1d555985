/*
 * Carries an order's summary: a list of OrderedData rows plus separate gross, discount and
 * grand-total amounts for diagnostics and for drugs, a diagnostics hard-copy amount, and a drug
 * delivery charge. The class only stores these values and computes none of them.
 */
package com.quaretec.lth.models.drugsBrowseandBuy;

import java.util.List;

public class OrderSuccessObj {

    /**
     * The list field has no access modifier, so classes in this package can read or replace it
     * without going through the accessors.
     */
    List<OrderedData> orderedData;
    /**
     * Each amount is an independent double that defaults to 0.0; for instance, setting a
     * diagGrossAmount of 800 and a diagDiscount of 80 leaves diagGrantotal unchanged.
     */
    private double diagGrossAmount;
    private double diagHardcopy_amount;
    private double diagDiscount;
    private double diagGrantotal;
    private double drugGrossAmount;
    private double drugDiscount;
    private double drugGrantotal;
    /**
     * Only the drug side has a delivery-charge field, and only the diagnostics side has a
     * hard-copy amount.
     */
    private double drugDeliveryCharges;

    public List<OrderedData> getOrderedData() {
        return orderedData;
    }

    public void setOrderedData(List<OrderedData> orderedData) {
        this.orderedData = orderedData;
    }

    public double getDiagGrossAmount() {
        return diagGrossAmount;
    }

    public void setDiagGrossAmount(double diagGrossAmount) {
        this.diagGrossAmount = diagGrossAmount;
    }

    public double getDiagHardcopy_amount() {
        return diagHardcopy_amount;
    }

    public void setDiagHardcopy_amount(double diagHardcopy_amount) {
        this.diagHardcopy_amount = diagHardcopy_amount;
    }

    public double getDiagDiscount() {
        return diagDiscount;
    }

    public void setDiagDiscount(double diagDiscount) {
        this.diagDiscount = diagDiscount;
    }

    public double getDiagGrantotal() {
        return diagGrantotal;
    }

    public void setDiagGrantotal(double diagGrantotal) {
        this.diagGrantotal = diagGrantotal;
    }

    public double getDrugGrossAmount() {
        return drugGrossAmount;
    }

    public void setDrugGrossAmount(double drugGrossAmount) {
        this.drugGrossAmount = drugGrossAmount;
    }

    public double getDrugDiscount() {
        return drugDiscount;
    }

    public void setDrugDiscount(double drugDiscount) {
        this.drugDiscount = drugDiscount;
    }

    public double getDrugGrantotal() {
        return drugGrantotal;
    }

    public void setDrugGrantotal(double drugGrantotal) {
        this.drugGrantotal = drugGrantotal;
    }

    public double getDrugDeliveryCharges() {
        return drugDeliveryCharges;
    }

    public void setDrugDeliveryCharges(double drugDeliveryCharges) {
        this.drugDeliveryCharges = drugDeliveryCharges;
    }
}
