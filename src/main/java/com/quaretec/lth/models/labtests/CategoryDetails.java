package com.quaretec.lth.models.labtests;

import java.util.List;

/**
 * Tests and packages arrive as two separate lists, and either can be null regardless of the other.
 */
public class CategoryDetails {
    private List<CategoryTest> test;
    private List<CategoryPackage> packages;

    /**
     * @return The test
     */
    public List<CategoryTest> getTest() {
        return test;
    }

    /**
     * @param test The test
     */
    public void setTest(List<CategoryTest> test) {
        this.test = test;
    }

    /**
     * @return The packages
     */
    public List<CategoryPackage> getPackages() {
        return packages;
    }

    /**
     * @param packages The packages
     */
    public void setPackages(List<CategoryPackage> packages) {
        this.packages = packages;
    }
}
