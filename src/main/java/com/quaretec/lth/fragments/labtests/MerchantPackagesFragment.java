package com.quaretec.lth.fragments.labtests;

/**
 * The packages tab of a lab's details: the tests tab's list, of the packages the lab offers.
 */
public class MerchantPackagesFragment extends MerchantTestsFragment {

    public MerchantPackagesFragment() {
    }

    @Override
    protected boolean listsTests() {
        return false;
    }
}
