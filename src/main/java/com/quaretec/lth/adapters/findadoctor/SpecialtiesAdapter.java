/*
 * Shows doctor specialities as cards, each with a name, a description and an icon loaded over the
 * network, and opens the doctor list for a speciality when its card is tapped. onCreateViewHolder
 * inflates a row, and the holder registers itself as that row's click listener. onBindViewHolder
 * fills the row from the Speciality at that position. A tap reads the same list at the holder's
 * current adapter position, sends an analytics event and starts DoctorsListActivity with the
 * speciality name and its super-speciality flag.
 */
package com.quaretec.lth.adapters.findadoctor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.findadoctor.DoctorsListActivity;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.models.findadoctor.Speciality;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.NetworkImageViewRounded;

import java.util.List;

public class SpecialtiesAdapter extends RecyclerView.Adapter<SpecialtiesAdapter.MyViewHolder> {

    Context mContext;
    public List<Speciality> specialtiesList;
    public ImageLoader mImageLoader;
    private Tracker mTracker = null;
    /**
     * The context must be an Activity because it is cast to one to reach the AppController that
     * supplies the analytics tracker. The image loader is taken once from the shared AppController
     * instance.
     */
    public SpecialtiesAdapter(Context mContext, List<Speciality> specialityList) {
        this.mContext = mContext;
        this.specialtiesList = specialityList;
        mImageLoader = AppController.getInstance().getImageLoader();

        AppController application = (AppController) ((Activity)mContext).getApplication();
        mTracker = application.getDefaultTracker();
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.home_options_listitem, parent, false);


        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        Speciality speciality = specialtiesList.get(position);
        holder.tvOptionName.setText(speciality.getSpecialityName());
        // The description is set as a hint, so it shows in hint style while the view holds no
        // text.
        holder.tvOptionDescription.setHint(speciality.getSpecialityDesc());
        holder.iconLayout.setBackgroundResource(R.drawable.speciality_icon_bg);
        // Every side gets 15dp of padding, converted by dpToPx, so a density of 3 gives 45px.
        holder.iconLayout.setPadding(dpToPx(15), dpToPx(15), dpToPx(15), dpToPx(15));
        holder.ivOptionIcon.setTag(speciality.getSpecialityImage());
        // For an image name such as "x.png", the URL is BASE_HAPP_IMAGE_URL +
        // "specialities/x.png", built from the tag set just above. A null or empty name passes a
        // null URL, so no image is requested for this row.
        if (speciality.getSpecialityImage() != null  && !speciality.getSpecialityImage().equalsIgnoreCase(""))
            holder.ivOptionIcon.setImageUrl(Const.BASE_HAPP_IMAGE_URL+"specialities/"+holder.ivOptionIcon.getTag(), mImageLoader);
        else
            holder.ivOptionIcon.setImageUrl(null, mImageLoader);
    }

    @Override
    public int getItemCount() {
        return specialtiesList.size();
    }

    public final class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvOptionName;
        TextView tvOptionDescription;
        NetworkImageViewRounded ivOptionIcon;

        LinearLayout iconLayout;
        CardView cv;

        public MyViewHolder(View view) {
            super(view);

            tvOptionName = (TextView) view.findViewById(R.id.tv_option_name);
            tvOptionDescription = (TextView) view.findViewById(R.id.tv_option_description);
            ivOptionIcon = (NetworkImageViewRounded) view.findViewById(R.id.iv_option_icon);
            iconLayout = (LinearLayout) view.findViewById(R.id.icon_layout);

            view.setOnClickListener(MyViewHolder.this);
        }

        @Override
        public void onClick(View v) {
            // The name is trimmed before use. Spaces in the extra are then written as %20, so "
            // Heart Care " is sent as "Heart%20Care", while the analytics event keeps "Heart
            // Care".
            String sName = specialtiesList.get(getAdapterPosition()).getSpecialityName().trim();
            String isSuperSpeciality = specialtiesList.get(getAdapterPosition()).getIsSuperSpeciality().trim();
            String specialtyName = sName.replaceAll(" ", "%20");
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("SPECIALITY SCREEN")
                    .setAction(""+sName)
                    .setLabel(""+sName)
                    .build());
            Intent intent = new Intent(v.getContext(), DoctorsListActivity.class);
            intent.putExtra("SpecialityName", specialtyName);
            intent.putExtra("isSuperSpeciality", isSuperSpeciality);
            v.getContext().startActivity(intent);
        }
    }

    /**
     * converting dp to pixel
     */
    public int dpToPx(int dp) {
        Resources r = mContext.getResources();
        DisplayMetrics displayMetrics = r.getDisplayMetrics();
        // px = round(dp * density), e.g. 15dp with density 2 gives 30px.
        int px = Math.round(dp * displayMetrics.density);
        return px;
    }
}
