/*
 * Lists either the tests or the packages of a lab, read from the static
 * MerchantDetailsActivity.merchantDetailsResponse, which must be filled before the view is
 * created. listsTests picks the list and is also passed to the adapter. The base class returns
 * true, and a subclass overriding it reuses this screen for packages. When the response, its
 * details or the list is missing or empty, the list is hidden and the matching "no tests" or "no
 * packages" text is shown.
 */
package com.quaretec.lth.fragments.labtests;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaretec.lth.R;
import com.quaretec.lth.activities.labtests.MerchantDetailsActivity;
import com.quaretec.lth.adapters.labtests.MerchantTestsPackagesAdapter;
import com.quaretec.lth.models.labtests.MerchantDetails;
import com.quaretec.lth.models.labtests.TestPackageDetail;

import java.util.List;

/**
 * The tests tab of a lab's details: the tests the lab offers (from
 * MerchantDetailsActivity.merchantDetailsResponse), each with its price and add-to-cart and
 * buy-now buttons.
 */
public class MerchantTestsFragment extends Fragment {

    public MerchantTestsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_merchant_tests_packages, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.merchant_tests_packages_recycler_view);
        TextView emptyText = (TextView) view.findViewById(R.id.tv_no_items);
        List<TestPackageDetail> items = null;
        if (MerchantDetailsActivity.merchantDetailsResponse != null
                && MerchantDetailsActivity.merchantDetailsResponse.getMerchantDetails() != null) {
            MerchantDetails details = MerchantDetailsActivity.merchantDetailsResponse.getMerchantDetails();
            items = listsTests() ? details.getTests() : details.getPackages();
            if (items != null && items.size() > 0) {
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                // The adapter gets the first merchant data entry, so that list needs at least one
                // entry whenever there are items.
                recyclerView.setAdapter(new MerchantTestsPackagesAdapter(getActivity(), items,
                        details.getMerchantData().get(0), listsTests()));
            }
        }
        // items is still null when the response or its details are missing, so those cases share
        // the empty state with an empty list.
        if (items == null || items.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyText.setText(getString(listsTests() ? R.string.no_tests_txt : R.string.no_packages_txt));
            emptyText.setVisibility(View.VISIBLE);
        }
        return view;
    }

    /** Whether the tab lists the lab's tests; MerchantPackagesFragment lists its packages. */
    protected boolean listsTests() {
        return true;
    }
}
