package com.quaretec.lth.fragments.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaretec.lth.R;
import com.quaretec.lth.adapters.findadoctor.HomeOptionsAdapter;

/**
 * The home screen: a welcome line and one tile per section, from the arrays home_options_icons,
 * home_options_names and home_options_descriptios (same index in each). A section adds its tile
 * with one entry in each array and one case in onOptionClicked.
 */
public class HomeFragment extends Fragment {

    private RecyclerView mOptionsList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        getActivity().setTitle(getResources().getString(R.string.app_name));

        mOptionsList = (RecyclerView) view.findViewById(R.id.rv_home_options);
        mOptionsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mOptionsList.setAdapter(new HomeOptionsAdapter(getActivity()));
        // HomeOptionsAdapter has no click handling: each tile gets its listener when it is attached.
        mOptionsList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(final View tile) {
                tile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onOptionClicked(mOptionsList.getChildAdapterPosition(tile));
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View tile) {
                tile.setOnClickListener(null);
            }
        });
        return view;
    }

    /**
     * The position is the tile's index in the home_options arrays.
     */
    private void onOptionClicked(int position) {
        switch (position) {
            // One case per section, in the order of the home_options arrays.
            default:
                break;
        }
    }
}
