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
 * The "Instructions" tab of a medicine's details: the text handed in under "INSTRUCTIONS".
 */
public class InstructionsFragment extends Fragment {

    private static final String ARG_INSTRUCTIONS = "INSTRUCTIONS";

    public InstructionsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_instructions, container, false);
        TextView tvInstructions = (TextView) view.findViewById(R.id.tv_instructions);
        if (getArguments() != null) {
            tvInstructions.setText(getArguments().getString(ARG_INSTRUCTIONS, ""));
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
