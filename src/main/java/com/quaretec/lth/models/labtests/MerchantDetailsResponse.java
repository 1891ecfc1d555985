/*
 * Wraps one MerchantDetails object in a same-named field; Java resolves the name by context, and
 * the value stays null until the setter runs.
 */
package com.quaretec.lth.models.labtests;

public class MerchantDetailsResponse {

    private MerchantDetails MerchantDetails;

    /**
     * @return The MerchantDetails
     */
    public MerchantDetails getMerchantDetails() {
        return MerchantDetails;
    }

    /**
     * @param MerchantDetails The MerchantDetails
     */
    public void setMerchantDetails(MerchantDetails MerchantDetails) {
        this.MerchantDetails = MerchantDetails;
    }
}
