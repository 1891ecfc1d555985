/*
 * Binds a list of PaymentDetails to rows showing a name and a price, with a section title shown
 * only on items whose title flag is set. Rows are read by position from the list given to the
 * constructor.
 */
package com.quaretec.lth.adapters.uploadprescription;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaretec.lth.R;
import com.quaretec.lth.app.RobotoTextViewMedium;
import com.quaretec.lth.app.RobotoTextViewRegular;
import com.quaretec.lth.models.uploadprescription.PaymentDetails;

import java.util.List;

public class PaymentDetailsAdapter extends RecyclerView.Adapter<PaymentDetailsAdapter.MyViewHolder> {

	Context mContext;
	List<PaymentDetails> paymentDetailses;

	public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private RobotoTextViewMedium title;
		private RobotoTextViewRegular drugName;
		private RobotoTextViewRegular drugAmount;

		public MyViewHolder(View view) {
			super(view);
			title = (RobotoTextViewMedium) view.findViewById(R.id.title);
			drugName = (RobotoTextViewRegular) view.findViewById(R.id.drug_name);
			drugAmount = (RobotoTextViewRegular) view.findViewById(R.id.drug_amount);

		}

		/**
		 * The holder never sets itself as a click listener, so taps on the row do not reach this
		 * method.
		 */
		@Override
		public void onClick(View v) {

		}
	}


	public PaymentDetailsAdapter(Context context, List<PaymentDetails> pDetailses) {
		mContext = context;
		paymentDetailses = pDetailses;
	}

	@Override
	public PaymentDetailsAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.payment_details_recyclerview_item, parent, false);
		return new PaymentDetailsAdapter.MyViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(PaymentDetailsAdapter.MyViewHolder holder, int position) {
		PaymentDetails pDetails = paymentDetailses.get(position);
		// Both branches set the visibility because holders are recycled; a row that hides its
		// title would otherwise leave it hidden for the next item bound there.
		if(pDetails.isTitleShow()) {
			holder.title.setVisibility(View.VISIBLE);
			holder.title.setText(pDetails.getTitle());
		} else {
			// GONE rather than INVISIBLE, so the title takes no space and the row collapses to the
			// name and price.
			holder.title.setVisibility(View.GONE);
		}
		holder.drugName.setText(pDetails.getName());
		holder.drugAmount.setText(pDetails.getPrice());
	}

	@Override
	public int getItemCount() {
		return paymentDetailses.size();
	}
}
