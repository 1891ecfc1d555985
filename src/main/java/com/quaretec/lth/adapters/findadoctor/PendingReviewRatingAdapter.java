/*
 * Lists the appointments that still await a review and rating, one row per record, with the
 * doctor's name, photo and speciality and the appointment date and time. Each row's button starts
 * UserGiveReviewRatingForDoctorActivity and passes the appointment id and the shown doctor details
 * as extras. The list is held by reference from the caller, and the item count reads its size on
 * each call.
 */
package com.quaretec.lth.adapters.findadoctor;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.findadoctor.UserGiveReviewRatingForDoctorActivity;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.models.findadoctor.PendingDoctorReviewRatingObject;
import com.quaretec.lth.utils.Const;
import com.quaretec.lth.utils.NetworkImageViewRounded;

import java.util.List;

public class PendingReviewRatingAdapter  extends RecyclerView.Adapter<PendingReviewRatingAdapter.MyViewHolder> {

    List<PendingDoctorReviewRatingObject> pendingDoctorReviewRatingObjects;
    /**
     * Shared image loader from the application singleton, used for every row's doctor photo.
     */
    ImageLoader mImageLoader = null;
    Context mContext;

    public PendingReviewRatingAdapter(Context context, List<PendingDoctorReviewRatingObject> pendingDoctorReviewRating_Objects) {
        mContext = context;
        pendingDoctorReviewRatingObjects = pendingDoctorReviewRating_Objects;
        mImageLoader =  AppController.getInstance().getImageLoader();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pending_reviewrating_item, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // The record is final so the click listener below can capture it. Each bind sets a new
        // listener, so a reused row always opens the record now at its position.
        final   PendingDoctorReviewRatingObject pendingDoctorReviewRatingObjectdata=  pendingDoctorReviewRatingObjects.get(position);
        holder.tv_doctor_name.setText(pendingDoctorReviewRatingObjectdata.getDoctorName());
        // The full photo address is the base image URL joined with the record's relative picture
        // path; no default image is set for this view here.
        holder.imgdoc.setImageUrl(Const.BASE_IMAGE_URL +pendingDoctorReviewRatingObjectdata.getDocPicUrl() , mImageLoader);
        holder.tvSpeciality.setText(pendingDoctorReviewRatingObjectdata.getSpecialityName());
        // Date and time are joined with one space, so a time of "10:30" shows as the date followed
        // by " 10:30"; the same text is sent as the DATETIME extra.
        holder.tvappnbookdae.setText(pendingDoctorReviewRatingObjectdata.getAppnDate()+" "+pendingDoctorReviewRatingObjectdata.getAppnTime());
        holder.btn_review_rating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra keys must match exactly the keys the review screen reads, including
                // their spelling.
                Intent intent=new  Intent(mContext, UserGiveReviewRatingForDoctorActivity.class);
                intent.putExtra("APPN_ID",pendingDoctorReviewRatingObjectdata.getAppnId());
                intent.putExtra("DOCTOR_NAME",pendingDoctorReviewRatingObjectdata.getDoctorName());
                intent.putExtra("SPLECIALITY",pendingDoctorReviewRatingObjectdata.getSpecialityName());
                intent.putExtra("DATETIME",pendingDoctorReviewRatingObjectdata.getAppnDate()+" "+pendingDoctorReviewRatingObjectdata.getAppnTime());
                // The raw relative picture path is passed, not the full URL built for the row.
                intent.putExtra("DOCTOR_IMG",pendingDoctorReviewRatingObjectdata.getDocPicUrl());

                mContext.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return pendingDoctorReviewRatingObjects.size();
    }

    /**
     * Finds the row's views once when the holder is created.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView tv_doctor_name;
        private NetworkImageViewRounded imgdoc;
        private TextView tvSpeciality;
        private TextView tvappnbookdae;
        private Button btn_review_rating;


        public MyViewHolder(View view) {
            super(view);
            tv_doctor_name = (TextView) view.findViewById(R.id.tv_docname);
            imgdoc = (NetworkImageViewRounded) view.findViewById(R.id.img_doc);
            tvSpeciality = (TextView) view.findViewById(R.id.tv_speciality);
            tvappnbookdae = (TextView) view.findViewById(R.id.tv_appn_book_time);
            btn_review_rating = (Button) view.findViewById(R.id.review_rating);
        }
    }
}
