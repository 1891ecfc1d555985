/*
 * Shows the user's pending and rejected prescriptions in one RecyclerView under two tabs. Two
 * lists and two adapters are built once per view. showList swaps in the adapter of the selected
 * tab and picks the matching empty-state text, so a tab change needs no reload. onResume queues a
 * GET for the stored user id, and its callback clears and refills both lists, notifies both
 * adapters and calls showList again for whichever tab is selected. The only argument read is the
 * rejected flag, which picks the starting tab.
 */
package com.quaretec.lth.fragments.uploadprescription;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.gson.Gson;
import com.quaretec.lth.R;
import com.quaretec.lth.adapters.uploadprescription.MyCartPendingAdapter;
import com.quaretec.lth.adapters.uploadprescription.MyCartRejectedAdapter;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.models.uploadprescription.MyCartPrescriptions;
import com.quaretec.lth.models.uploadprescription.PendingMyCart;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.JsonGetRequest;
import com.quaretec.lth.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * My Orders: the user's uploaded prescriptions, in two tabs. Pending ones have a digitized cart:
 * one still to be reviewed opens the cart, a confirmed one opens its payment. Rejected ones are
 * those the service could not digitize, shown with their images. newInstance(true, ...) opens it
 * on the rejected prescriptions. The lists are reloaded on every resume.
 */
public class MyCartFragment extends Fragment {

    /**
     * Bundle key for the flag; onCreateView reads it to pick the starting tab.
     */
    private static final String ARG_REJECTED = "isRejected";
    private static String S_TAG = "MY ORDERS";

    private TabLayout mTabs;
    private RecyclerView mRecyclerView;
    private TextView tvEmptyViewText;
    /**
     * Each list belongs to one adapter below; both are refilled in place, so the adapters keep
     * their lists.
     */
    private final List<PendingMyCart> mPending = new ArrayList<>();
    private final List<PendingMyCart> mRejected = new ArrayList<>();
    private MyCartPendingAdapter mPendingAdapter;
    private MyCartRejectedAdapter mRejectedAdapter;

    public static MyCartFragment newInstance(boolean isRejected, String prescriptionId) {
        MyCartFragment fragment = new MyCartFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_REJECTED, isRejected);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_cart, container, false);
        getActivity().setTitle(getResources().getString(R.string.menu_my_orders));
        tvEmptyViewText = (TextView) view.findViewById(R.id.tv_empty_view_text);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.my_cart_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mPendingAdapter = new MyCartPendingAdapter(getActivity(), mPending);
        mRejectedAdapter = new MyCartRejectedAdapter(getActivity(), mRejected);

        mTabs = (TabLayout) view.findViewById(R.id.my_cart_tabs);
        mTabs.addTab(mTabs.newTab().setText(R.string.upload_pending_tab));
        mTabs.addTab(mTabs.newTab().setText(R.string.upload_rejected_tab));
        // With no arguments, as with a plain constructor, the pending tab is used.
        boolean rejected = getArguments() != null && getArguments().getBoolean(ARG_REJECTED, false);
        if (rejected) {
            // The first addTab already selected tab 0. Tab 1 is selected here before the listener
            // is added, so no callback fires, and the explicit showList call below applies the
            // choice.
            mTabs.getTabAt(1).select();
        }
        mTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showList();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Needed because no listener ran for the starting tab; before any response both lists are
        // empty, so this shows that tab's empty text.
        showList();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Utility.isNetworkAvailable(getActivity())) {
            makePrescriptionsReq();
        } else {
            Utility.showDialog(getActivity(), getString(R.string.no_network));
        }
    }

    /** Shows the list of the selected tab. */
    private void showList() {
        // Index 1 is the rejected tab, by the order the tabs were added in onCreateView.
        boolean rejected = mTabs.getSelectedTabPosition() == 1;
        List<PendingMyCart> shown = rejected ? mRejected : mPending;
        // setAdapter runs on each switch; the other adapter keeps its data and is bound again when
        // its tab comes back.
        mRecyclerView.setAdapter(rejected ? mRejectedAdapter : mPendingAdapter);
        mRecyclerView.setVisibility(shown.isEmpty() ? View.GONE : View.VISIBLE);
        tvEmptyViewText.setText(rejected ? R.string.upload_no_rejected_txt : R.string.upload_no_pending_txt);
        tvEmptyViewText.setVisibility(shown.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void makePrescriptionsReq() {
        String url = Const.MY_CART_PRESCRIPTIONS + AppPreferences.getInstance(getActivity()).getInt("user_id", -1);
        JsonGetRequest jsonObjReq = new JsonGetRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(S_TAG, "My Orders Response :: " + response);
                        if (!isAdded()) {
                            return;
                        }
                        MyCartPrescriptions prescriptions = new Gson().fromJson(response.toString(), MyCartPrescriptions.class);
                        // Both lists are cleared before the status test, so a non-success status
                        // empties both tabs instead of keeping old rows.
                        mPending.clear();
                        mRejected.clear();
                        if ("success".equalsIgnoreCase(prescriptions.getStatus())) {
                            mPending.addAll(prescriptions.getPending());
                            mRejected.addAll(prescriptions.getRejected());
                        }
                        // showList then recomputes visibility for the selected tab: with 3 pending
                        // and 0 rejected rows, the pending tab shows its list and the rejected tab
                        // its no-rejected text.
                        mPendingAdapter.notifyDataSetChanged();
                        mRejectedAdapter.notifyDataSetChanged();
                        showList();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged, and the lists keep their last content.
                VolleyLog.d(S_TAG, "Error: " + error.getMessage());
            }
        });
        AppController.getInstance().addToRequestQueue(jsonObjReq, S_TAG);
    }
}
