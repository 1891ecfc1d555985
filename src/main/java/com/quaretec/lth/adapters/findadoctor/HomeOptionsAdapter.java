/*
 * Builds the home screen option rows from three resource arrays: icons, names and descriptions.
 * The constructor reads all three once and copies the icon resource ids into an int array before
 * the typed array is recycled. Rows are matched across the arrays by index, and the row count
 * comes from the names array, so the icon and description arrays must hold at least as many
 * entries.
 */
package com.quaretec.lth.adapters.findadoctor;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaretec.lth.R;
import com.quaretec.lth.utils.NetworkImageViewRounded;

public class HomeOptionsAdapter extends RecyclerView.Adapter<HomeOptionsAdapter.MyViewHolder> {

    Context mContext;
    /**
     * Used only inside the constructor; once recycle() has run it must not be read again.
     */
    TypedArray homeOptionsIconList;
    int[] homeOptionsIconIds;
    String[] homeOptionsNameList;
    String[] homeOptionsDescriptionList;


    public HomeOptionsAdapter(Context mContext) {
        this.mContext = mContext;
        // Icon ids are copied out once so the typed array can be recycled right away.
        homeOptionsIconList = mContext.getResources().obtainTypedArray(R.array.home_options_icons);
        homeOptionsIconIds = new int[homeOptionsIconList.length()];
        for (int i = 0; i < homeOptionsIconIds.length; i++) {
            // Each id is read while the typed array is still open, since the ids stay valid in the
            // int array after recycling.
            homeOptionsIconIds[i] = homeOptionsIconList.getResourceId(i, -1);
        }
        homeOptionsIconList.recycle();
        homeOptionsNameList = mContext.getResources().getStringArray(R.array.home_options_names);
        homeOptionsDescriptionList = mContext.getResources().getStringArray(R.array.home_options_descriptios);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but with attachToRoot false gives the row layout parameters
        // from the RecyclerView while leaving the attaching to the RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_options_listitem, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.tvOptionName.setText(homeOptionsNameList[position]);
        holder.tvOptionDescription.setText(homeOptionsDescriptionList[position]);
        // The icon is shown only as the default image and no URL is loaded. The stored id is
        // -1 when the entry is not a resource.
        holder.ivOptionIcon.setDefaultImageResId(homeOptionsIconIds[position]);
    }

    @Override
    public int getItemCount() {
        // The names array sets the count, so a shorter description or icon array would fail on
        // bind.
        return homeOptionsNameList.length;
    }

    public static final class MyViewHolder extends RecyclerView.ViewHolder {
        CardView cv;
        TextView tvOptionName;
        TextView tvOptionDescription;
        NetworkImageViewRounded ivOptionIcon;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvOptionName = (TextView) itemView.findViewById(R.id.tv_option_name);
            tvOptionDescription = (TextView) itemView.findViewById(R.id.tv_option_description);
            ivOptionIcon = (NetworkImageViewRounded) itemView.findViewById(R.id.iv_option_icon);
        }
    }
}
