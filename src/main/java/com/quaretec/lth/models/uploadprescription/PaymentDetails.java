package com.quaretec.lth.models.uploadprescription;

/**
 * One row of the payment breakdown: a priced line, with the title of its section (Drugs,
 * Diagnostics) shown above the first line of each section.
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
