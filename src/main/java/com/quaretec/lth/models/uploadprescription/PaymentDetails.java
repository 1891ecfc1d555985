package com.quaretec.lth.models.uploadprescription;

/*
Description : one line of the payment summary: a section title (shown on the section's first
line), the item's name and its price

 */
public class PaymentDetails {

    private boolean titleShow;
    private String title;
    private String name;
    private String price;

    public boolean isTitleShow() {
        return titleShow;
    }

    public void setTitleShow(boolean titleShow) {
        this.titleShow = titleShow;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
