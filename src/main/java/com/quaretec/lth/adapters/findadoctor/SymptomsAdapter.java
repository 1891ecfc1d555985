/*
 * Lists symptoms by name and, on a tap, opens the doctor list for the speciality tied to that
 * symptom rather than for the symptom itself. Each holder is the click listener of its own row. A
 * tap reads the Symptom at the holder's adapter position and sends an analytics event under the
 * same "SPECIALITY SCREEN" category used by the speciality list. It then starts
 * DoctorsListActivity with the same two extras, "SpecialityName" and "isSuperSpeciality".
 */
package com.quaretec.lth.adapters.findadoctor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.findadoctor.DoctorsListActivity;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.models.findadoctor.Symptom;

import java.util.List;

public class SymptomsAdapter extends RecyclerView.Adapter<SymptomsAdapter.MyViewHolder> {

    Context mContext;
    public List<Symptom> symptomsList;
    public ImageLoader mImageLoader;
    private Tracker mTracker = null;
    /**
     * The context must be an Activity, since it is cast to one to get the tracker from
     * AppController.
     */
    public SymptomsAdapter(Context context, List<Symptom> sLists) {
        this.mContext = context;
        this.symptomsList = sLists;
        AppController application = (AppController) ((Activity)mContext).getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.symptoms_listitem, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        Symptom speciality = symptomsList.get(position);
        holder.tvSymptomName.setText(speciality.getSymptomName());
    }

    @Override
    public int getItemCount() {
        return symptomsList.size();
    }

    public final class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvSymptomName;
        CardView cv;

        public MyViewHolder(View view) {
            super(view);

            tvSymptomName = (TextView) view.findViewById(R.id.tv_symptom_name);

            view.setOnClickListener(MyViewHolder.this);
        }

        @Override
        public void onClick(View v) {

            Intent intent = new Intent(v.getContext(), DoctorsListActivity.class);
            // The speciality name is trimmed and sent as the event action and label. Its spaces
            // then become %20 for the extra, so "Skin Care" is passed as "Skin%20Care".
            String sName = symptomsList.get(getAdapterPosition()).getSpecialty().trim();
            String isSuperSpeciality = symptomsList.get(getAdapterPosition()).getIsSuperSpeciality().trim();
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("SPECIALITY SCREEN")
                    .setAction("" + sName)
                    .setLabel("" + sName)
                    .build());
            String specialtyName = sName.replaceAll(" ", "%20");
            intent.putExtra("SpecialityName", specialtyName);
            intent.putExtra("isSuperSpeciality", isSuperSpeciality);

            v.getContext().startActivity(intent);
        }
    }

}
