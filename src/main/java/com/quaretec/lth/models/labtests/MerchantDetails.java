package com.quaretec.lth.models.labtests;

import java.util.List;

public class MerchantDetails {
    /**
     * These lists have package access, so classes in this package can read or replace them without
     * going through the accessors.
     */
    List<Merchant> merchantData;

    /**
     * Packages and tests share the TestPackageDetail type; only the list they sit in tells them
     * apart.
     */
    List<TestPackageDetail> packages;

    List<TestPackageDetail> tests;

    /**
     * @return The tests
     */
    public List<TestPackageDetail> getTests() {
        return tests;
    }

    /**
     * @param tests The tests
     */
    public void setTests(List<TestPackageDetail> tests) {
        this.tests = tests;
    }

    /**
     * @return The merchantData
     */
    public List<Merchant> getMerchantData() {
        return merchantData;
    }

    /**
     * @param merchantData The merchantData
     */
    public void setMerchantData(List<Merchant> merchantData) {
        this.merchantData = merchantData;
    }

    /**
     * @return The packages
     */
    public List<TestPackageDetail> getPackages() {
        return packages;
    }

    /**
     * @param packages The packages
     */
    public void setPackages(List<TestPackageDetail> packages) {
        this.packages = packages;
    }
}
