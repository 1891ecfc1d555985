/*
 * Describes one test in a cart: int test_id, name and double item_price, plus the same merchant,
 * sub-order, pickup, delivery, hours, hard-copy and nested timing fields that CartPackages
 * carries, except city_served. CartMerchants holds a list of these under one merchant id. All
 * other values are Strings kept as given, with no parsing or checks, and unset fields read as
 * null, 0 or 0.0.
 */
package com.quaretec.lth.models.labtests;

public class Carttests {
    /**
     * test_id is an int and reads 0 when never set.
     */
    private int test_id;

    public int getTest_id() {
        return test_id;
    }

    public void setTest_id(int test_id) {
        this.test_id = test_id;
    }

    public String getTest_name() {
        return test_name;
    }

    public void setTest_name(String test_name) {
        this.test_name = test_name;
    }

    public double getItem_price() {
        return item_price;
    }

    public void setItem_price(double item_price) {
        this.item_price = item_price;
    }

    public String getSub_order_id() {
        return sub_order_id;
    }

    public void setSub_order_id(String sub_order_id) {
        this.sub_order_id = sub_order_id;
    }

    private String test_name;
    /**
     * item_price here is per test; CartMerchants has its own item_price field, and nothing copies
     * or sums between them.
     */
    private double item_price;
    private String sub_order_id;
    /**
     * merchant_id is text, while CartMerchants.merchantId is an int; compare them only after
     * converting one side.
     */
    private String merchant_id;
    private String diagnostic_type;
    private String happ_sku_code;
    private String sample_pickup_type;
    private String delivery_timings_type;
    /**
     * Times are plain strings in whatever format the setter received, so ordering them needs
     * parsing first, and no check ensures from_time precedes to_time.
     */
    private String from_time;
    private String to_time;
    private String merchant_name;
    private String hard_copy_available;
    /**
     * hard_copy_delivery_charge is text, whereas CartMerchants keeps hardcopychargesAmount as a
     * double; no code here converts between the two.
     */
    private String hard_copy_delivery_charge;
    private String operational_from;
    private String operational_to;
    /**
     * The nested timing objects are stored by reference, so changes made to them after setting
     * show through the getters.
     */
    private MerchentWorkingTimes working_times;
    private MerchentSampleTimes sample_times;

    public String getMerchant_id() {
        return merchant_id;
    }

    public void setMerchant_id(String merchant_id) {
        this.merchant_id = merchant_id;
    }

    public String getDiagnostic_type() {
        return diagnostic_type;
    }

    public void setDiagnostic_type(String diagnostic_type) {
        this.diagnostic_type = diagnostic_type;
    }

    public String getHapp_sku_code() {
        return happ_sku_code;
    }

    public void setHapp_sku_code(String happ_sku_code) {
        this.happ_sku_code = happ_sku_code;
    }

    public String getSample_pickup_type() {
        return sample_pickup_type;
    }

    public void setSample_pickup_type(String sample_pickup_type) {
        this.sample_pickup_type = sample_pickup_type;
    }

    public String getDelivery_timings_type() {
        return delivery_timings_type;
    }

    public void setDelivery_timings_type(String delivery_timings_type) {
        this.delivery_timings_type = delivery_timings_type;
    }

    public String getFrom_time() {
        return from_time;
    }

    public void setFrom_time(String from_time) {
        this.from_time = from_time;
    }

    public String getTo_time() {
        return to_time;
    }

    public void setTo_time(String to_time) {
        this.to_time = to_time;
    }

    public String getMerchant_name() {
        return merchant_name;
    }

    public void setMerchant_name(String merchant_name) {
        this.merchant_name = merchant_name;
    }

    public String getHard_copy_available() {
        return hard_copy_available;
    }

    public void setHard_copy_available(String hard_copy_available) {
        this.hard_copy_available = hard_copy_available;
    }

    public String getHard_copy_delivery_charge() {
        return hard_copy_delivery_charge;
    }

    public void setHard_copy_delivery_charge(String hard_copy_delivery_charge) {
        this.hard_copy_delivery_charge = hard_copy_delivery_charge;
    }

    public String getOperational_from() {
        return operational_from;
    }

    public void setOperational_from(String operational_from) {
        this.operational_from = operational_from;
    }

    public String getOperational_to() {
        return operational_to;
    }

    public void setOperational_to(String operational_to) {
        this.operational_to = operational_to;
    }

    public MerchentWorkingTimes getWorking_times() {
        return working_times;
    }

    public void setWorking_times(MerchentWorkingTimes working_times) {
        this.working_times = working_times;
    }

    public MerchentSampleTimes getSample_times() {
        return sample_times;
    }

    public void setSample_times(MerchentSampleTimes sample_times) {
        this.sample_times = sample_times;
    }
}
