package com.quaretec.lth.fragments.uploadprescription;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaretec.lth.R;

/**
 * My Orders: the user's prescription carts. newInstance(true, ...) opens it on the rejected
 * prescriptions. The drawer shows it; the upload-a-prescription section fills it in.
 */
public class MyCartFragment extends Fragment {

    private static final String ARG_REJECTED = "isRejected";
    private static final String ARG_PRESCRIPTION_ID = "prescriptionId";

    public static MyCartFragment newInstance(boolean isRejected, String prescriptionId) {
        MyCartFragment fragment = new MyCartFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_REJECTED, isRejected);
        args.putString(ARG_PRESCRIPTION_ID, prescriptionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_title, container, false);
        getActivity().setTitle(getResources().getString(R.string.menu_my_orders));
        boolean rejected = getArguments() != null && getArguments().getBoolean(ARG_REJECTED, false);
        ((TextView) view.findViewById(R.id.tv_fragment_title)).setText(rejected ? R.string.menu_rejected_prescriptions : R.string.menu_my_orders);
        return view;
    }
}
