package com.quaretec.lth.fragments.drugsBrowseandBuy;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaretec.lth.R;

/**
 * The "Understand your drug" tab of a medicine's details: its common usage ("COMMONUSAGE") and
 * its side effects ("SIDEEFFECTS").
 */
public class UnderstandDrugFragment extends Fragment {

    private static final String ARG_SIDE_EFFECTS = "SIDEEFFECTS";
    private static final String ARG_COMMON_USAGE = "COMMONUSAGE";

    public UnderstandDrugFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_understand_drug, container, false);
        TextView tvCommonUsage = (TextView) view.findViewById(R.id.tv_common_usage);
        TextView tvSideEffects = (TextView) view.findViewById(R.id.tv_side_effects);
        if (getArguments() != null) {
            tvCommonUsage.setText(getArguments().getString(ARG_COMMON_USAGE, ""));
            tvSideEffects.setText(getArguments().getString(ARG_SIDE_EFFECTS, ""));
        }
        return view;
    }

    /**
     * What the host of the tab implements (MedicineDetailsActivity).
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
