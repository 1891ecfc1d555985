/*
 * Groups the lists that make up one package view: package rows, merchants, the package's tests,
 * other merchants and sub-packages. Each list is held by reference and handed back unchanged, so
 * callers share it with this object.
 */
package com.quaretec.lth.models.labtests;

import java.util.List;

public class PackageDetails {
    /**
     * The fields are package-private, so classes in this package can read them without the
     * accessors. Each list is null until set, so callers must check for null before iterating.
     */
    List<TestPackageDetail> packageDetails;
    List<Merchant> merchant;
    List<PackageDetailedtest> tests;
    List<OtherMerchants> otherMerchants;
    List<SubPackages> subPackages;



    public List<TestPackageDetail> getPackageDetails() {
        return packageDetails;
    }

    public void setPackageDetails(List<TestPackageDetail> packageDetails) {
        this.packageDetails = packageDetails;
    }

    public List<Merchant> getMerchant() {
        return merchant;
    }

    public void setMerchant(List<Merchant> merchant) {
        this.merchant = merchant;
    }

    public List<PackageDetailedtest> getTests() {
        return tests;
    }

    public void setTests(List<PackageDetailedtest> tests) {
        this.tests = tests;
    }

    public List<OtherMerchants> getOtherMerchants() {
        return otherMerchants;
    }

    public void setOtherMerchants(List<OtherMerchants> otherMerchants) {
        this.otherMerchants = otherMerchants;
    }

    public List<SubPackages> getSubPackages() {
        return subPackages;
    }

    public void setSubPackages(List<SubPackages> subPackages) {
        this.subPackages = subPackages;
    }
}
