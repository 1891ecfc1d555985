package com.quaretec.lth.models.labtests;

/**
 * A test the labs can be filtered by, and whether it is ticked, with the fields of a lab filter.
 */
public class FilteredTests extends FilteredMerchents {
}
