/*
 * Binds a list of Jpg entries into MyPrescriptionViewHolder rows, showing each image's id as text
 * and loading its URL through the shared Volley ImageLoader. The inflater and the loader are
 * fetched once in the constructor and reused for every row.
 */
package com.quaretec.lth.adapters.uploadprescription;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.uploadprescription.MyPrescriptionViewHolder;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.models.uploadprescription.Jpg;

import java.util.List;

public class ShowPrescriptionsAdapter extends RecyclerView.Adapter<MyPrescriptionViewHolder> {

	Context mContext;
	List<Jpg> showPrescriptionsJPGs;
	public ImageLoader mImageLoader;
	LayoutInflater inflater;



	public ShowPrescriptionsAdapter(Context context, List<Jpg> showPrescriptionsJPGs) {
		this.mContext = context;
		this.showPrescriptionsJPGs = showPrescriptionsJPGs;
		mImageLoader = AppController.getInstance().getImageLoader();
		// Created from the constructor's context and reused in every onCreateViewHolder call.
		inflater = LayoutInflater.from(context);

	}

	@Override
	public MyPrescriptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = inflater.inflate(R.layout.show_prescription_item, parent, false);
		MyPrescriptionViewHolder viewHolder = new MyPrescriptionViewHolder(v);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(MyPrescriptionViewHolder holder, int position) {

		Jpg showPrescriptions = showPrescriptionsJPGs.get(position);
		// String.valueOf turns the id into text for the label; a null value becomes the text
		// "null".
		String img_id= String.valueOf(showPrescriptions.getImg_id());
		holder.pre_id.setText(img_id);
		// The loader fetches and caches the bitmap for the view; as above, a null URL would reach
		// it as the text "null".
		holder.url.setImageUrl(String.valueOf(showPrescriptions.getUrl()), mImageLoader);

	}

	@Override
	public int getItemCount() {
		return showPrescriptionsJPGs.size();
	}


}
