/*
 * Wraps one TestPackages object in a same-named field; Java resolves the name by context, so
 * signatures still refer to the class.
 */
package com.quaretec.lth.models.labtests;

public class DiagnosticsTestsPackages {

    private TestPackages TestPackages;

    /**
     * @return The TestPackages
     */
    public TestPackages getTestPackages() {
        return TestPackages;
    }

    /**
     * @param TestPackages The testPackages
     */
    public void setTestPackages(TestPackages TestPackages) {
        this.TestPackages = TestPackages;
    }
}
