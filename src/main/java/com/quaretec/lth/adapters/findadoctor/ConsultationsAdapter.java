/*
 * Binds a list of appointment records into RecyclerView rows that show the doctor's photo, name,
 * speciality, experience, qualification, languages, appointment date and time, a status label and,
 * when coordinates exist, the hospital address and distance. The constructor keeps the caller's
 * list and takes the shared image loader from AppController. onCreateViewHolder inflates the row
 * layout, and MyViewHolder looks up its views once; onBindViewHolder then fills them for each
 * position. The row count is read from the same list on every call.
 */
package com.quaretec.lth.adapters.findadoctor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.quaretec.lth.R;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.app.RobotoTextViewMedium;
import com.quaretec.lth.app.RobotoTextViewRegular;
import com.quaretec.lth.models.findadoctor.AppnList;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.NetworkImageViewRounded;
import com.quaretec.lth.utils.Utility;

import java.util.List;

public class ConsultationsAdapter extends RecyclerView.Adapter<ConsultationsAdapter.MyViewHolder> {
    Context mContext;
    /**
     * Shared image loader from the application singleton, handed to each photo view so every row's
     * download goes through one loader.
     */
    public ImageLoader mImageLoader;
    List<AppnList> appnList;


    public ConsultationsAdapter(Context mContext, List<AppnList> appnListAdapter) {
        this.mContext = mContext;
        this.appnList = appnListAdapter;
        mImageLoader = AppController.getInstance().getImageLoader();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.consultations_recyclerview_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final AppnList appnList1 = appnList.get(position);
        // The default image is set before the URL so a picture shows until the network image
        // arrives. The photo path is stored as the view's tag and read back to build the full
        // address, so the tag holds the relative path of the record bound last.
        holder.ivDoc.setDefaultImageResId(R.drawable.icon_default_doc);
        holder.ivDoc.setTag(appnList1.getImageUrl());
        holder.ivDoc.setImageUrl(Const.BASE_IMAGE_URL+holder.ivDoc.getTag(), mImageLoader);
        Log.d("ImgUrL",Const.BASE_IMAGE_URL+holder.ivDoc.getTag());
        holder.tvDocname.setText(appnList1.getDoctorName());
        holder.tvSpeciality.setText(appnList1.getSpeciality());
        // Experience counts as given only when it is non-null and not the text "null", empty or
        // "0". For example "5" shows "Exp: 5 Yrs", while "0" shows "Not specified.".
        if(appnList1.getExperiance()!= null && !appnList1.getExperiance().equals("null") && !appnList1.getExperiance().equals("")
                && !appnList1.getExperiance().equals("0") )
        {
            holder.tvExp.setText("Exp: " + appnList1.getExperiance() + " Yrs");
        }
        else{
            holder.tvExp.setText("Not specified.");
        }

        holder.tvQualification.setText(appnList1.getQualification());
        holder.tvLanguages.setText(appnList1.getLanguages());
        holder.tvTime.setText(appnList1.getAppointmentTime());
        holder.tvDate.setText(appnList1.getAppointmentDate());
        // Status codes 1 and 4 both show the pending text, 2 shows completed and 3 shows
        // cancelled; any other code sets no status text here.
        if (appnList1.getAppointmentStatus() == 1) {
            holder.tvStatus.setText(mContext.getResources().getString(R.string.pending_txt));
        } else if (appnList1.getAppointmentStatus() == 2) {
            holder.tvStatus.setText(mContext.getResources().getString(R.string.completed_txt));
        } else if (appnList1.getAppointmentStatus() == 3) {
            holder.tvStatus.setText(mContext.getResources().getString(R.string.cancelled_txt));
        } else if (appnList1.getAppointmentStatus() == 4) {
            holder.tvStatus.setText(mContext.getResources().getString(R.string.pending_txt));
        }

        // Address and distance are filled only when both coordinates are non-zero. A record with
        // either value at 0.0 gets empty texts, so a reused row does not keep the previous
        // record's address and distance.
        if((appnList1.getLat()!= 0.0) && (appnList1.getLan() != 0.0)){
            holder.tvAddress.setText(appnList1.getHospitalAddr());
            // The distance runs from the location that Utility returns for this context to the
            // hospital's coordinates.
            double distance = Utility.calculateDistance(
                    Utility.getLattitude(mContext),
                    Utility.getLongitude(mContext),
                    appnList1.getLat(),
                    appnList1.getLan() );
            // Distances below 1 show "< 1 km". Others print the one-decimal value, so 3.5 shows "3.5
            // km".
            if (distance < 1) {
                holder.tvDistance.setText("< 1 km");
            } else {
                holder.tvDistance.setText(String.valueOf(distance) + " km");
            }
        }
        else{
            holder.tvAddress.setText("");
            holder.tvDistance.setText("");
            }



    }

    @Override
    public int getItemCount() {
        // Reading the size on each call keeps the row count in step with the caller's list once
        // the adapter is notified of changes.
        return appnList.size();
    }

    /**
     * Looks up every view of the row once, when the holder is created, so binding only has to set
     * content.
     */
    public static final class MyViewHolder extends RecyclerView.ViewHolder {
        private NetworkImageViewRounded ivDoc;
        private RobotoTextViewMedium tvDocname, tvDistance;
        private RobotoTextViewRegular tvSpeciality, tvExp, tvQualification, tvLanguages, tvTime, tvDate, tvStatus, tvAddress;

        public MyViewHolder(View itemView) {
            super(itemView);
            ivDoc = itemView.findViewById(R.id.iv_doc);
            tvDocname = itemView.findViewById(R.id.tv_docname);
            tvSpeciality = itemView.findViewById(R.id.tv_speciality);
            tvExp = itemView.findViewById(R.id.tv_exp);
            tvQualification = itemView.findViewById(R.id.tv_qualification);
            tvLanguages = itemView.findViewById(R.id.tv_languages);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvDate = itemView.findViewById(R.id.tv_date);
            tvStatus = itemView.findViewById(R.id.tv_status);
            tvDistance = itemView.findViewById(R.id.tv_distance);
            tvAddress = itemView.findViewById(R.id.tv_address);
        }
    }
}
