package com.quaretec.lth.models.labtests;

import java.util.List;

public class DiagnosticsFilterData {

    private List<FilteredTests> tests;

    /**
     * @return The tests
     */
    public List<FilteredTests> getTests() {
        return tests;
    }

    /**
     * @param tests The tests
     */
    public void setTests(List<FilteredTests> tests) {
        this.tests = tests;
    }

    /**
     * @return The merchents
     */
    public List<FilteredMerchents> getMerchents() {
        return merchents;
    }

    /**
     * @param merchents The merchents
     */
    public void setMerchents(List<FilteredMerchents> merchents) {
        this.merchents = merchents;
    }

    /**
     * Declared after its accessors, which changes nothing. The tests and merchants lists are
     * independent; one can be null while the other is set.
     */
    private List<FilteredMerchents> merchents;
}
