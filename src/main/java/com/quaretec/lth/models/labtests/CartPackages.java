/*
 * Describes one package in a cart: its int id, name and double price, plus merchant and scheduling
 * details such as sub-order id, pickup and delivery type, hours, hard-copy terms, city served and
 * two nested timing objects. Apart from the id and price, every value is a String. Times and
 * charges therefore stay as text and need parsing before any arithmetic or comparison. The object
 * performs no checks; unset fields read as null, 0 or 0.0.
 */
package com.quaretec.lth.models.labtests;

public class CartPackages {

    /**
     * package_id is an int, so when never set it reads 0 rather than null.
     */
    private int package_id;

    public int getPackage_id() {
        return package_id;
    }

    public void setPackage_id(int package_id) {
        this.package_id = package_id;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public double getPackage_price() {
        return package_price;
    }

    public void setPackage_price(double package_price) {
        this.package_price = package_price;
    }

    private String package_name;
    /**
     * package_price is a double, unlike hard_copy_delivery_charge, which is text; adding the two
     * requires parsing the charge first.
     */
    private double package_price;

    public String getSub_order_id() {
        return sub_order_id;
    }

    public void setSub_order_id(String sub_order_id) {
        this.sub_order_id = sub_order_id;
    }

    private String sub_order_id;
    /**
     * merchant_id is a String here, while CartMerchants keeps merchantId as an int; matching the
     * two needs a conversion on one side.
     */
    private String merchant_id;
    private String diagnostic_type;
    private String happ_sku_code;
    private String sample_pickup_type;
    private String delivery_timings_type;
    /**
     * from_time with to_time, and operational_from with operational_to, are separate strings;
     * nothing here checks that a start comes before its end.
     */
    private String from_time;
    private String to_time;
    private String merchant_name;
    /**
     * hard_copy_available is text, not a boolean, so callers test it by comparing its string
     * value.
     */
    private String hard_copy_available;
    private String hard_copy_delivery_charge;
    private String operational_from;
    private String operational_to;
    /**
     * working_times and sample_times are held by reference and stay null when not set, so callers
     * reading into them must allow for that.
     */
    private MerchentWorkingTimes working_times;
    private MerchentSampleTimes sample_times;
    private String city_served;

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
    public String getCity_served() {
        return city_served;
    }

    public void setCity_served(String city_served) {
        this.city_served = city_served;
    }
}
