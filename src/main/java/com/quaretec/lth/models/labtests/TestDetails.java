/*
 * Groups the test rows, merchants and other merchants for one test view behind plain list
 * accessors, and each list is null until set.
 */
package com.quaretec.lth.models.labtests;

import java.util.List;

public class TestDetails {

    List<TestPackageDetail> TestDetails;
    List<Merchant> merchant;
    List<OtherMerchants> OtherMerchants;

    /**
     * The getter and setter are named for packageDetails, yet they read and write the TestDetails
     * field.
     */
    public List<TestPackageDetail> getPackageDetails() {
        return TestDetails;
    }

    public void setPackageDetails(List<TestPackageDetail> packageDetails) {
        this.TestDetails = packageDetails;
    }

    public List<Merchant> getMerchant() {
        return merchant;
    }

    public void setMerchant(List<Merchant> merchant) {
        this.merchant = merchant;
    }

    public List<OtherMerchants> getOtherMerchants() {
        return OtherMerchants;
    }

    public void setOtherMerchants(List<OtherMerchants> otherMerchants) {
        OtherMerchants = otherMerchants;
    }
}
