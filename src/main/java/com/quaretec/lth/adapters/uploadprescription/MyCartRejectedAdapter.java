package com.quaretec.lth.adapters.uploadprescription;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.uploadprescription.PaymentActivity;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.app.RobotoTextViewMedium;
import com.quaretec.lth.app.RobotoTextViewRegular;
import com.quaretec.lth.models.DetailedCart;
import com.quaretec.lth.models.DiagPrices;
import com.quaretec.lth.models.DrugPrices;
import com.quaretec.lth.models.uploadprescription.PendingMyCart;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCartRejectedAdapter extends RecyclerView.Adapter<MyCartRejectedAdapter.MyViewHolder> {

	/**
	 * Used to build thumbnail views, start activities, read preferences and look up screen
	 * density, so it must stay valid for the adapter's whole life.
	 */
	Context mContext;
	/**
	 * Stored as passed in; rows are read from it by position, and its size gives the item count.
	 */
	List<PendingMyCart> pendingMyCart;
	public ImageLoader mImageLoader;
	/**
	 * Built once in the constructor and shared by every cart request.
	 */
	private ProgressDialog mProgressDialog = null;

	public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private RobotoTextViewRegular prescriptionId;
		private RobotoTextViewMedium name;
		private LinearLayout prescriptionsLayout;

		public MyViewHolder(View view) {
			super(view);
			prescriptionId = (RobotoTextViewRegular) view.findViewById(R.id.prescription_id);
			name= (RobotoTextViewMedium) view.findViewById(R.id.name);
			prescriptionsLayout = (LinearLayout) view.findViewById(R.id.prescriptions_layout);
			// The row registers itself, but its onClick body is empty, so only the thumbnails,
			// which carry their own listeners, react to taps.
			view.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
		}
	}


	public MyCartRejectedAdapter(Context context, List<PendingMyCart> pMyCart) {
		this.mContext = context;
		this.pendingMyCart = pMyCart;
		mImageLoader = AppController.getInstance().getImageLoader();
		// Initializing Progress Dialog
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage("loading...");
		mProgressDialog.setCancelable(false);
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.cart_pending_recyclerview_item, parent, false);
		return new MyViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		PendingMyCart pMyCart = pendingMyCart.get(position);
		holder.name.setText(pMyCart.getTitle());
		holder.prescriptionId.setText(pMyCart.getPrescriptionId());

		// Loading image from below url into imageView
		holder.prescriptionsLayout.removeAllViews();
		for(int i=0;i< pMyCart.getImages().size();i++){
			final NetworkImageView networkImageView = new NetworkImageView(mContext);
			// Each thumbnail is 100dp square with 3dp on each side; at density 2.0 that is 200 by
			// 200 px with 6 px margins.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dtTOPx(100), dtTOPx(100));
			layoutParams.setMargins(dtTOPx(3), 0, dtTOPx(3), 0);
			networkImageView.setLayoutParams(layoutParams);
			// The URL is kept in the view's tag, and both click listeners read it back from there
			// when tapped.
			networkImageView.setTag(pMyCart.getImages().get(i));
			// This is a case-sensitive substring test anywhere in the URL, so a URL ending in
			// ".PDF" takes the image branch.
			if(pMyCart.getImages().get(i).contains(".pdf")){
				// No image URL is set for a PDF, so only this icon is ever shown.
				networkImageView.setDefaultImageResId(R.drawable.icn_thumb_pdf);
				networkImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						// The file URL is encoded and appended as a query parameter of an online
						// document viewer, which opens as an HTML page.
						intent.setDataAndType(Uri.parse("http://docs.google.com/viewer?url=" + Uri.encode(String.valueOf(networkImageView.getTag()))), "text/html");
						mContext.startActivity(intent);
					}
				});
			} else {
				// The placeholder stays visible until the ImageLoader delivers the bitmap.
				networkImageView.setDefaultImageResId(R.drawable.prescription_loader);
				networkImageView.setImageUrl(String.valueOf(networkImageView.getTag()), mImageLoader);
				networkImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.valueOf(networkImageView.getTag())));
						// This replaces the data set in the constructor with the same URI, now
						// with an image MIME type, so the chooser offers image viewers.
						intent.setDataAndType(Uri.parse(String.valueOf(networkImageView.getTag())), "image/*");
						mContext.startActivity(intent);
					}
				});
			}
			holder.prescriptionsLayout.addView(networkImageView);
		}
	}

	@Override
	public int getItemCount() {
		return pendingMyCart.size();
	}

	/**
	 * The request body has the shape {"getCart":{"userid":..,"prescReqid":..}}; the user id falls
	 * back to -1 when the preference is missing.
	 */
	private void getCartItems(String prescriptionId) {

		// Shown before the request is queued; the success and error callbacks are the only places
		// that dismiss it.
		mProgressDialog.show();

		// Creating volley request obj
		JSONObject jsonObj = new JSONObject();

		try {
			JSONObject jObj = new JSONObject();

			jObj.put("userid",AppPreferences.getInstance(mContext).getInt("user_id",-1));
			jObj.put("prescReqid",prescriptionId);

			jsonObj.put("getCart",jObj);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		String url = Const.CART_DETAILS;

		Log.d("", "URL : " + url);
		Log.d("", "jsonObj : " + jsonObj.toString());

		JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
				url,jsonObj,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						mProgressDialog.dismiss();
						Log.d("", "Cart Items Response :: " + response);

						Gson gson = new Gson();
						try {
							// Any failure in parsing or in the getters below, such as a missing
							// list, lands in the catch block, so no activity starts, though the
							// dialog is already gone.
							DetailedCart detailedCart = gson.fromJson(response.toString(), DetailedCart.class);
							// Adds only the first drug price entry and the first diagnostic price
							// entry; for example, net amounts 120.0 and 80.0 give 200.0.
							double totAmount = 0.0;
							if(detailedCart.getGetCartItems().getDrugPrices().size()>0) {
								DrugPrices drugPrices = detailedCart.getGetCartItems().getDrugPrices().get(0);
								totAmount += drugPrices.getNetAmt();
							}

							if(detailedCart.getGetCartItems().getDiagPrices().size()>0) {
								DiagPrices diagPrices = detailedCart.getGetCartItems().getDiagPrices().get(0);
								totAmount += diagPrices.getNetAmt();
							}

							Intent i = new Intent(mContext, PaymentActivity.class);
							// The cart is serialised again from the parsed object, so reply fields
							// that DetailedCart does not map are not passed on.
							i.putExtra("detailedCartString", gson.toJson(detailedCart).toString());
							mContext.startActivity(i);

						} catch (Exception ex) {
							ex.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("", "Error: " + error.getMessage());
				// On error the dialog is dismissed and nothing else happens: no retry and no
				// message to the user.
				mProgressDialog.dismiss();
			}
		}){
			@Override
			public Priority getPriority(){
				return Priority.HIGH;
			}
		};

		// Adding request to volley request queue
		AppController.getInstance().addToRequestQueue(jsonObjReq, "");

	}

	/**
	 * Multiplies by the screen density and adds 0.5 before the int cast to round; 3dp at density
	 * 1.5 gives 4.5 + 0.5 = 5 px.
	 */
	private int dtTOPx(int dps){
		final float scale = mContext.getResources().getDisplayMetrics().density;
		int pixels = (int) (dps * scale + 0.5f);
		return pixels;
	}
}
