package com.quaretec.lth.activities.uploadprescription;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.quaretec.lth.R;

/**
 * Row of an uploaded prescription image (show_prescription_item): the image's id and the image.
 */
public class MyPrescriptionViewHolder extends RecyclerView.ViewHolder {

    public TextView pre_id;
    public NetworkImageView url;

    public MyPrescriptionViewHolder(View itemView) {
        super(itemView);
        pre_id = (TextView) itemView.findViewById(R.id.pre_id);
        url = (NetworkImageView) itemView.findViewById(R.id.url);
    }
}
