package com.quaretec.lth.models.labtests;

/**
 * A searched package as one lab offers it, with the fields of a searched test.
 */
public class TestPackagepackages extends TestPackageTests {
}
