/*
 * Wraps a digitized prescription for ordering. It holds string flags and ids for cancellation,
 * cart, drug and diagnostic orders and the transaction, along with the digitized items, the order
 * limits and a drug delivery charge. All accessors read or write fields directly.
 */
package com.quaretec.lth.models.uploadprescription;

public class DigitizedPriscription {
    /**
     * isCancel and isCart are strings, not booleans, so their text must be compared. DrugOrderId
     * and DiagOrderId start with capitals, unlike the other fields.
     */
    private String isCancel,cartInfoId,DrugOrderId,DiagOrderId,transId,isCart;
    /**
     * This stays null until setDigitizeditems runs.
     */
    private DigitizedItems digitizeditems;
    /**
     * The minimum, maximum and delivery values are only stored, and unset values read 0.0. Nothing
     * here compares a total against diagMinOrderValue or the drug bounds.
     */
    private double diagMinOrderValue,drugDeliveryCharge,drugMinValue,drugMaxValue;

    public String getIsCart() {
        return isCart;
    }

    public void setIsCart(String isCart) {
        this.isCart = isCart;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public String getDrugOrderId() {
        return DrugOrderId;
    }

    public void setDrugOrderId(String drugOrderId) {
        DrugOrderId = drugOrderId;
    }

    public String getDiagOrderId() {
        return DiagOrderId;
    }

    public void setDiagOrderId(String diagOrderId) {
        DiagOrderId = diagOrderId;
    }

    public String getCartInfoId() {
        return cartInfoId;
    }

    public void setCartInfoId(String cartInfoId) {
        this.cartInfoId = cartInfoId;
    }

    public String getIsCancel() {
        return isCancel;
    }

    public void setIsCancel(String isCancel) {
        this.isCancel = isCancel;
    }

    public DigitizedItems getDigitizeditems() {
        return digitizeditems;
    }

    public void setDigitizeditems(DigitizedItems digitizeditems) {
        this.digitizeditems = digitizeditems;
    }

    public double getDiagMinOrderValue() {
        return diagMinOrderValue;
    }

    public void setDiagMinOrderValue(double diagMinOrderValue) {
        this.diagMinOrderValue = diagMinOrderValue;
    }

    public double getDrugDeliveryCharge() {
        return drugDeliveryCharge;
    }

    public void setDrugDeliveryCharge(double drugDeliveryCharge) {
        this.drugDeliveryCharge = drugDeliveryCharge;
    }

    public double getDrugMinValue() {
        return drugMinValue;
    }

    public void setDrugMinValue(double drugMinValue) {
        this.drugMinValue = drugMinValue;
    }

    public double getDrugMaxValue() {
        return drugMaxValue;
    }

    public void setDrugMaxValue(double drugMaxValue) {
        this.drugMaxValue = drugMaxValue;
    }
}
