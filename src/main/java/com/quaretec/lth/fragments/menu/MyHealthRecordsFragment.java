package com.quaretec.lth.fragments.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaretec.lth.R;

/**
 * The user's health records. The drawer shows it; its section fills it in.
 */
public class MyHealthRecordsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu_title, container, false);
        getActivity().setTitle(getResources().getString(R.string.menu_my_health_records));
        ((TextView) view.findViewById(R.id.tv_fragment_title)).setText(R.string.menu_my_health_records);
        return view;
    }
}
