package com.quaretec.lth.models.labtests;

/**
 * The answer to a coupon: status, info (what happened) and cost (the discount).
 */
public class CouponSuccess {

    private String status;
    private String info;
    private String cost;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getInfo() {
        return info;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }
}
