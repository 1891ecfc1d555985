/*
 * The day range has getters only, while the hours and the delivery charge can also be set. A
 * caller can therefore adjust hours and charge but not days.
 */
package com.quaretec.lth.models.labtests;

/**
 * A lab's working days ("MONDAY" to "SATURDAY"), hours ("HH:mm") and hard-copy delivery charge.
 */
public class MerchentWorkingTimes {

    private String from_day;
    private String to_day;
    /**
     * Times are plain zero-padded text, so string comparison orders them correctly: "09:30" sorts
     * before "18:00". An unpadded "9:30" would sort after "18:00".
     */
    private String from_time;
    private String to_time;
    /**
     * A primitive double, so an unset charge reads 0.0, the same as no charge.
     */
    private double hard_copy_delivery_charge;

    public String getFrom_day() {
        return from_day;
    }

    public String getTo_day() {
        return to_day;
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

    public double getHard_copy_delivery_charge() {
        return hard_copy_delivery_charge;
    }

    public void setHard_copy_delivery_charge(double hard_copy_delivery_charge) {
        this.hard_copy_delivery_charge = hard_copy_delivery_charge;
    }
}
