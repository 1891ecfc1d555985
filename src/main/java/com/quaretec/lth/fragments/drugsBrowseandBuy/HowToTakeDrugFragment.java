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
 * The "How to take" tab of a medicine's details: the text handed in under "HOWTOTAKE".
 */
public class HowToTakeDrugFragment extends Fragment {

    private static final String ARG_HOW_TO_TAKE = "HOWTOTAKE";

    public HowToTakeDrugFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_how_to_take_drug, container, false);
        TextView tvHowToTake = (TextView) view.findViewById(R.id.tv_how_to_take);
        if (getArguments() != null) {
            tvHowToTake.setText(getArguments().getString(ARG_HOW_TO_TAKE, ""));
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
