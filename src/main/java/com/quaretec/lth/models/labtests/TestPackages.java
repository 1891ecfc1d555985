/*
 * Pairs two result lists, Tests and Packages, both stored and returned by reference. Either list
 * stays null until it is set, so code that iterates them meets null when a reply has none.
 */
package com.quaretec.lth.models.labtests;

import java.util.List;

/**
 * The tests and packages whose names match a search.
 */
public class TestPackages {

    private List<Tests> tests;
    private List<Packages> packages;

    public List<Tests> getTests() {
        return tests;
    }

    public void setTests(List<Tests> tests) {
        this.tests = tests;
    }

    public List<Packages> getPackages() {
        return packages;
    }

    public void setPackages(List<Packages> packages) {
        this.packages = packages;
    }
}
