/*
 * Holds one merchant's result for a test and package search: the merchant, lists of tests,
 * packages and tSugPackages, two price totals and three counts. Every accessor reads or writes its
 * field directly.
 */
package com.quaretec.lth.models.labtests;

import java.util.List;

public class TestPackageSearchResultList {

    private Merchant merchant;
    private  List<TestPackageTests> tests;
    private List<TestPackagepackages> packages;
    private List<TestPackagetSugPackages> tSugPackages;
    /**
     * mrpTotal and spTotal are only stored. Nothing here sums them from the lists, so they match
     * the lists only if whoever fills this object sets them together.
     */
    private double mrpTotal,spTotal;
    /**
     * The counts are also independent fields, and totalCount is not computed from testCount and
     * packageCount. With 3 tests and 2 packages, totalCount stays 0 unless it is set to 5.
     */
    private int testCount,packageCount,totalCount;


    public Merchant getMerchant() {
        return merchant;
    }

    public void setMerchant(Merchant merchant) {
        this.merchant = merchant;
    }

    public List<TestPackageTests> getTests() {
        return tests;
    }

    public void setTests(List<TestPackageTests> tests) {
        this.tests = tests;
    }

    public List<TestPackagepackages> getPackages() {
        return packages;
    }

    public void setPackages(List<TestPackagepackages> packages) {
        this.packages = packages;
    }

    public List<TestPackagetSugPackages> gettSugPackages() {
        return tSugPackages;
    }

    public void settSugPackages(List<TestPackagetSugPackages> tSugPackages) {
        this.tSugPackages = tSugPackages;
    }

    public double getMrpTotal() {
        return mrpTotal;
    }

    public void setMrpTotal(double mrpTotal) {
        this.mrpTotal = mrpTotal;
    }

    public double getSpTotal() {
        return spTotal;
    }

    public void setSpTotal(double spTotal) {
        this.spTotal = spTotal;
    }

    public int getTestCount() {
        return testCount;
    }

    public void setTestCount(int testCount) {
        this.testCount = testCount;
    }

    public int getPackageCount() {
        return packageCount;
    }

    public void setPackageCount(int packageCount) {
        this.packageCount = packageCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
