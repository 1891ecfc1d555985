/*
 * Holds one cart's state: the nested CartData, a list of CartMerchants, subtotal, discount and
 * grand-total figures kept separately for drugs and for diagnostics, a combined total, limit
 * values, delivery charges, prescription flags and status strings. Each field has only a getter
 * and a setter, and no value is computed here. Numbers start at 0.0, flags at false and objects at
 * null.
 */
package com.quaretec.lth.models.drugsBrowseandBuy;

import com.quaretec.lth.models.labtests.CartMerchants;

import java.util.List;

public class DrugsCart {


    private CartData cartData;

    private List<CartMerchants> cartMerchents;

    /**
     * The drug figures are independent; for example, setting drugsSubTotal to 500 and
     * drugsDiscount to 50 leaves drugsGrandbTotal at its previous value, or 0.0 if it was never
     * set.
     */
    private double drugsSubTotal;
    private double drugsDiscount;
    private double drugsGrandbTotal;

    /**
     * The diagnostics figures mirror the drug ones and add diagHardCopyCharges; none of the four
     * is derived from the others inside this class.
     */
    private double diagSubTotal;
    private double diagDiscount;
    private double diagGrandbTotal;
    private double diagHardCopyCharges;

    /**
     * The combined total is stored as given; it is not summed from drugsGrandbTotal and
     * diagGrandbTotal.
     */
    private double drugAndDiagGrandbTotal;

    /**
     * Only stored here; no method compares it with diagSubTotal or with any other figure.
     */
    private double diagMinOrderValue;

    /**
     * These are two separate flags, so a cart can be marked as needing a prescription while
     * isPrescriptionsUploaded is still false.
     */
    private boolean isPrescriptionRequired;

    private boolean isPrescriptionsUploaded;

    private String paymentFor;
    private String status;
    private String tran_id;
    private String DigitizationId;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTran_id() {
        return tran_id;
    }

    public void setTran_id(String tran_id) {
        this.tran_id = tran_id;
    }

    public String getDigitizationId() {
        return DigitizationId;
    }

    public void setDigitizationId(String digitizationId) {
        DigitizationId = digitizationId;
    }

    public CartData getCartData() {
        return cartData;
    }

    public void setCartData(CartData cartData) {
        this.cartData = cartData;
    }

    /**
     * Returns the stored list reference, so changes made through it affect this cart directly.
     */
    public List<CartMerchants> getCartMerchents() {
        return cartMerchents;
    }

    public void setCartMerchents(List<CartMerchants> cartMerchents) {
        this.cartMerchents = cartMerchents;
    }

    public double getDrugsSubTotal() {
        return drugsSubTotal;
    }

    public void setDrugsSubTotal(double drugsSubTotal) {
        this.drugsSubTotal = drugsSubTotal;
    }

    public double getDrugsDiscount() {
        return drugsDiscount;
    }

    public void setDrugsDiscount(double drugsDiscount) {
        this.drugsDiscount = drugsDiscount;
    }

    public double getDrugsGrandbTotal() {
        return drugsGrandbTotal;
    }

    public void setDrugsGrandbTotal(double drugsGrandbTotal) {
        this.drugsGrandbTotal = drugsGrandbTotal;
    }

    public double getDiagSubTotal() {
        return diagSubTotal;
    }

    public void setDiagSubTotal(double diagSubTotal) {
        this.diagSubTotal = diagSubTotal;
    }

    public double getDiagDiscount() {
        return diagDiscount;
    }

    public void setDiagDiscount(double diagDiscount) {
        this.diagDiscount = diagDiscount;
    }

    public double getDiagGrandbTotal() {
        return diagGrandbTotal;
    }

    public void setDiagGrandbTotal(double diagGrandbTotal) {
        this.diagGrandbTotal = diagGrandbTotal;
    }

    public double getDiagHardCopyCharges() {
        return diagHardCopyCharges;
    }

    public void setDiagHardCopyCharges(double diagHardCopyCharges) {
        this.diagHardCopyCharges = diagHardCopyCharges;
    }

    /**
     * The boolean accessors drop the field's is prefix and follow the JavaBeans pattern, so
     * bean-style tools see the property name prescriptionRequired.
     */
    public boolean isPrescriptionRequired() {
        return isPrescriptionRequired;
    }

    public void setPrescriptionRequired(boolean prescriptionRequired) {
        isPrescriptionRequired = prescriptionRequired;
    }

    public boolean isPrescriptionsUploaded() {
        return isPrescriptionsUploaded;
    }

    public void setPrescriptionsUploaded(boolean prescriptionsUploaded) {
        isPrescriptionsUploaded = prescriptionsUploaded;
    }

    public String getPaymentFor() {
        return paymentFor;
    }

    public void setPaymentFor(String paymentFor) {
        this.paymentFor = paymentFor;
    }

    public double getDrugAndDiagGrandbTotal() {
        return drugAndDiagGrandbTotal;
    }

    public void setDrugAndDiagGrandbTotal(double drugAndDiagGrandbTotal) {
        this.drugAndDiagGrandbTotal = drugAndDiagGrandbTotal;
    }

    public double getDiagMinOrderValue() {
        return diagMinOrderValue;
    }

    public void setDiagMinOrderValue(double diagMinOrderValue) {
        this.diagMinOrderValue = diagMinOrderValue;
    }

    /**
     * These fields behave like the ones above; drugMinValue and drugMaxValue are never checked
     * against each other.
     */
    private double drugDeliveryCharge;

    private double drugMinValue;
    private double drugMaxValue;

    /**
     * This field is separate from drugDeliveryCharge and has its own accessor pair, so setting one
     * leaves the other unchanged.
     */
    private double drugsDeliveryCharges;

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

    public double getDrugsDeliveryCharges() {
        return drugsDeliveryCharges;
    }

    public void setDrugsDeliveryCharges(double drugsDeliveryCharges) {
        this.drugsDeliveryCharges = drugsDeliveryCharges;
    }
}
