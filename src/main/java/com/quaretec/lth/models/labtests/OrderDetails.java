/*
 * Holds one lab test order as plain data: identifiers and status strings, five money amounts, the
 * buyer's personal details and the list of ordered items. Every accessor just reads or writes its
 * field, with no checks, conversions or defaults. Values come back exactly as set, and unset
 * fields stay null or 0.0.
 */
package com.quaretec.lth.models.labtests;

import java.util.List;

public class OrderDetails {

    /**
     * All nine string fields keep whatever text is set, including null. ordered_date is a string,
     * not a date type, so nothing here parses or validates it.
     */
    private String transcationID,orderId,paymentstatus,paidthrough,orderstatus,orderPstatus,ordered_date,name,type;

    /**
     * None of the five amounts is derived from the others here. Setting discount leaves payable
     * and netAmount unchanged, so code that edits one amount must update the related ones itself.
     * A double never reads as null, so an unset amount is 0.0.
     */
    private double grossamount,discount,deliveryCharge,payable,netAmount;

    private PersonalDetails personaldetails;
    /**
     * The list reference is stored and returned as given, so changes made through the getter's
     * result alter this order's items. It is null until setItem_details runs.
     */
    private List<OrderItemDetails> Item_details;

    public double getDeliveryCharge() {
        return deliveryCharge;
    }

    public void setDeliveryCharge(double deliveryCharge) {
        this.deliveryCharge = deliveryCharge;
    }

    public String getTranscationID() {
        return transcationID;
    }

    public void setTranscationID(String transcationID) {
        this.transcationID = transcationID;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPaymentstatus() {
        return paymentstatus;
    }

    public void setPaymentstatus(String paymentstatus) {
        this.paymentstatus = paymentstatus;
    }

    public String getPaidthrough() {
        return paidthrough;
    }

    public void setPaidthrough(String paidthrough) {
        this.paidthrough = paidthrough;
    }

    public double getGrossamount() {
        return grossamount;
    }

    public void setGrossamount(double grossamount) {
        this.grossamount = grossamount;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public String getOrdered_date() {
        return ordered_date;
    }

    public void setOrdered_date(String ordered_date) {
        this.ordered_date = ordered_date;
    }

    public double getPayable() {
        return payable;
    }

    public void setPayable(double payable) {
        this.payable = payable;
    }

    public PersonalDetails getPersonaldetails() {
        return personaldetails;
    }

    public void setPersonaldetails(PersonalDetails personaldetails) {
        this.personaldetails = personaldetails;
    }

    public List<OrderItemDetails> getItem_details() {
        return Item_details;
    }

    public void setItem_details(List<OrderItemDetails> item_details) {
        Item_details = item_details;
    }

    public String getOrderstatus() {
        return orderstatus;
    }

    public void setOrderstatus(String orderstatus) {
        this.orderstatus = orderstatus;
    }

    public String getOrderPstatus() {
        return orderPstatus;
    }

    public void setOrderPstatus(String orderPstatus) {
        this.orderPstatus = orderPstatus;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getNetAmount() {
        return netAmount;
    }

    public void setNetAmount(double netAmount) {
        this.netAmount = netAmount;
    }
}
