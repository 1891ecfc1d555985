package com.quaretec.lth.models.drugsBrowseandBuy;

/**
 * The answer to adding (or taking away) a medicine in the cart: status "success" when done.
 */
public class DrugsAddCartResponse {

    private String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
