/*
 * Feeds a RecyclerView with wellness posts, one wellness_post_items row per PostDatObj, showing
 * the short description rendered from HTML, a cover image, the name and the add date. The list is
 * held by reference, so the caller must notify the adapter after changing it. Tapping the text
 * area opens WellnessDescriptionActivity for that post. The symptom tag is hidden on every row but
 * still carries a listener that opens SymtomBasedPosts for the post's symptom.
 */
package com.quaretec.lth.adapters.Wellness;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.wellness.SymtomBasedPosts;
import com.quaretec.lth.activities.wellness.WellnessDescriptionActivity;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.models.wellness.PostDatObj;

import java.util.List;

public class SymtomsAdapter extends RecyclerView.Adapter<SymtomsAdapter.MyViewHolder> {
    Context mContext;
    List<PostDatObj> genericdrugsItemses;
    ImageLoader mImageLoader = null;

    public SymtomsAdapter(Context context, List<PostDatObj> genericdrugsItemseslist) {
        mContext = context;
        genericdrugsItemses = genericdrugsItemseslist;
        // Taken once from the application-wide AppController, so every row's NetworkImageView
        // loads through the same Volley loader.
        mImageLoader = AppController.getInstance().getImageLoader();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.wellness_post_items, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Captured as final so the click listeners created below read the post bound at this
        // moment; a recycled holder gets fresh listeners on its next bind.
        final PostDatObj postDatObj = genericdrugsItemses.get(position);

        // Html.fromHtml turns any markup in the short description into styled text before it is
        // shown.
        holder.tv_item_name.setText(Html.fromHtml(postDatObj.getDescription_short()));
        // Volley fetches the cover asynchronously; rebinding a recycled holder with a different
        // URL replaces the earlier image request for that view.
        holder.img.setImageUrl(postDatObj.getCover(), mImageLoader);
        holder.tv_title_name.setText(postDatObj.getName());
        holder.tv_date.setText("Date "+postDatObj.getDate_add());
        // Hidden on every bind, so no row in this adapter shows the tag, whatever the post's
        // symptom is.
        holder.msymtom_tag.setVisibility(View.GONE);

        holder.textLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, WellnessDescriptionActivity.class);
                // The post id is passed under the extra key "DES", so the receiving activity must
                // look it up by that exact key.
                intent.putExtra("DES", postDatObj.getId_zblog_post());
                mContext.startActivity(intent);
            }
        });


        holder.msymtom_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, SymtomBasedPosts.class);
                // The symptom text itself travels under "SYM", so the target screen receives the
                // same string the post holds.
                intent.putExtra("SYM", postDatObj.getSymtom());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return genericdrugsItemses.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout textLay;
        private TextView tv_item_name;
        private NetworkImageView img;
        private TextView tv_title_name;
        private TextView tv_date;
        private TextView msymtom_tag;

        public MyViewHolder(View view) {
            super(view);

            tv_item_name = (TextView) view.findViewById(R.id.tv_item_name);
            img = (NetworkImageView) view.findViewById(R.id.img);
            tv_title_name = (TextView) view.findViewById(R.id.list_title);
            tv_date = (TextView) view.findViewById(R.id.datetime);
            msymtom_tag = (TextView) view.findViewById(R.id.symtom_tag);
            textLay=(LinearLayout) view.findViewById(R.id.textLay);
        }
    }
}
