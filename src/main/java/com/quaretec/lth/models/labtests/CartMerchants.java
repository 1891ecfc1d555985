/*
 * Groups a cart's tests for one merchant id with the chosen date and slot, pickup type, city
 * served, an order id, hard-copy flags and several money amounts. The amounts TotalAmount,
 * subTotal, item_price and hardcopychargesAmount are independent doubles. No method here derives
 * one from another, so whoever fills the object must keep them consistent. The test list is held
 * by reference exactly as given.
 */
package com.quaretec.lth.models.labtests;

import java.util.List;

public class CartMerchants {


    private String Transation;
    private String samplePickupType;
    /**
     * isHardCopyUnchecked and isHardCopyChargeApplicable are separate flags; setting one never
     * changes the other, and both start false.
     */
    private boolean isHardCopyUnchecked;
    private boolean isHardCopyChargeApplicable;
    private double TotalAmount;
    /**
     * The explicit 0 matches a double's default, so with no hard-copy charge set the amount reads
     * 0.0.
     */
    private double hardcopychargesAmount = 0;



    public double getTotalAmount() {
        return TotalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        TotalAmount = totalAmount;
    }
    public double getHardcopychargesAmount() {
        return hardcopychargesAmount;
    }

    public void setHardcopychargesAmount(double hardcopychargesAmount) {
        this.hardcopychargesAmount = hardcopychargesAmount;
    }


    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    /**
     * order_id stays null until set, while merchantId, an int, starts at 0 instead.
     */
    private String order_id;



    private int merchantId;
    private List<Carttests> tests;

    public int getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(int merchantId) {
        this.merchantId = merchantId;
    }

    /**
     * Returns the stored list itself, so edits made through it change this cart entry's tests.
     */
    public List<Carttests> getTests() {
        return tests;
    }

    public void setTests(List<Carttests> tests) {
        this.tests = tests;
    }

    public String getSelectedDate() {
        return selectedDate;
    }

    public void setSelectedDate(String selectedDate) {
        this.selectedDate = selectedDate;
    }

    public String getSelectedSlot() {
        return selectedSlot;
    }

    public void setSelectedSlot(String selectedSlot) {
        this.selectedSlot = selectedSlot;
    }

    /**
     * selectedDate and selectedSlot are free text; no check ties the slot to the date.
     */
    private String selectedDate;
    private String selectedSlot;


    public String getTransation() {
        return Transation;
    }

    public void setTransation(String transation) {
        this.Transation = transation;
    }

    public double getItem_price() {
        return item_price;
    }

    public void setItem_price(double item_price) {
        this.item_price = item_price;
    }

    private double item_price;

    public boolean isHardCopyChargeApplicable() {
        return isHardCopyChargeApplicable;
    }

    public void setHardCopyChargeApplicable(boolean hardCopyChargeApplicable) {
        isHardCopyChargeApplicable = hardCopyChargeApplicable;
    }

    public boolean isHardCopyUnchecked() {
        return isHardCopyUnchecked;
    }

    public void setHardCopyUnchecked(boolean hardCopyUnchecked) {
        isHardCopyUnchecked = hardCopyUnchecked;
    }

    public String getSamplePickupType() {
        return samplePickupType;
    }

    public void setSamplePickupType(String samplePickupType) {
        this.samplePickupType = samplePickupType;
    }

    public String getCity_served() {
        return city_served;
    }

    public void setCity_served(String city_served) {
        this.city_served = city_served;
    }

    private String city_served;



    public double getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(double subTotal) {
        this.subTotal = subTotal;
    }

    private double subTotal;
}
