package com.quaretec.lth.models.labtests;

import java.util.List;

/**
 * The labs that offer the searched tests and packages.
 */
public class MerchentsList {

    private List<TestPackageSearchResultList> TestPackageSearchResult;

    public List<TestPackageSearchResultList> getTestPackageSearchResult() {
        return TestPackageSearchResult;
    }
}
