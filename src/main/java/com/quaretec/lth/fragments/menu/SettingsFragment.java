package com.quaretec.lth.fragments.menu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaretec.lth.R;
import com.quaretec.lth.adapters.findadoctor.SettingsAdapter;

/**
 * The app's settings: SettingsAdapter's rows (health tips, rate, share, terms, privacy).
 */
public class SettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        getActivity().setTitle(getResources().getString(R.string.settings_txt));
        RecyclerView settingsList = (RecyclerView) view.findViewById(R.id.rv_settings);
        settingsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter's progress dialog needs the activity, not the application context.
        settingsList.setAdapter(new SettingsAdapter(getActivity()));
        return view;
    }
}
