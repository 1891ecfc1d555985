/*
 * Lists the lab tests or packages of a category, with an optional heading in each row, and opens a
 * diagnostics search for an item when its name is tapped. onBindViewHolder shows the heading only
 * on items whose isHeaderShow flag is set and picks its text from the item's sku type. Clicks are
 * registered on the name view alone, so tapping elsewhere in the row does nothing. The handler
 * passes the item's slug, name and type to DiagnosticsSearchActivity, then logs an analytics event
 * whose category depends on that type.
 */
package com.quaretec.lth.adapters.labtests;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.quaretec.lth.R;
import com.quaretec.lth.activities.labtests.DiagnosticsSearchActivity;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.app.RobotoTextViewMedium;
import com.quaretec.lth.app.RobotoTextViewRegular;
import com.quaretec.lth.models.labtests.CategoryTest;

import java.util.List;

public class CategoryDetailsAdapter extends RecyclerView.Adapter<CategoryDetailsAdapter.MyViewHolder> {

    private static final String TAG = "All Categories";
    Context mContext;

    List<CategoryTest> tests;
    TextView tvCartCount;

    private Tracker mTracker = null;
    private int mpositionga;
    /**
     * The context is cast to an Activity to get the tracker, and is kept so the click handler can
     * start activities from it.
     */
    public CategoryDetailsAdapter(Context mContext, List<CategoryTest> cTests) {
        this.mContext = mContext;
        this.tests = cTests;
        AppController application = (AppController) ((Activity)mContext).getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_details_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        CategoryTest cTest = tests.get(position);
        mpositionga = position;
        holder.tvItemName.setText(cTest.getName());
        // An sku type equal to "Test" ignoring case, such as "TEST", gives "List of Tests"; any
        // other value gives "List of Packages".
        if(cTest.isHeaderShow()){
            holder.tvHeading.setVisibility(View.VISIBLE);
            if(cTest.getSku_type().equalsIgnoreCase("Test"))
                holder.tvHeading.setText("List of Tests");
            else
                holder.tvHeading.setText("List of Packages");

        }else {
            // Hiding the heading here matters because holders are reused: a row bound earlier with
            // a heading would otherwise keep it. GONE also frees the space the heading took.
            holder.tvHeading.setVisibility(View.GONE);
        }

    }
    @Override
    public int getItemCount() {
        return tests.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private RobotoTextViewRegular tvItemName;
        private RobotoTextViewMedium tvHeading;

    public MyViewHolder(View view) {
        super(view);

        tvItemName = (RobotoTextViewRegular) view.findViewById(R.id.tv_item_name);
        tvHeading = (RobotoTextViewMedium) view.findViewById(R.id.tv_heading_name);
        tvItemName.setOnClickListener(this);
    }

        @Override
        public void onClick(View v) {

            if (v.getId() == tvItemName.getId()) {
                Intent i=new Intent(mContext, DiagnosticsSearchActivity.class);
                i.putExtra("isSlugAvailable", true);
                i.putExtra("slug", tests.get(getAdapterPosition()).getSlug());
                i.putExtra("itemName", tests.get(getAdapterPosition()).getName());
                i.putExtra("itemType", tests.get(getAdapterPosition()).getSku_type());
                mContext.startActivity(i);
                CategoryTest cTest = tests.get(getAdapterPosition());
                // Events use "Test Categories" for items whose type is "Test" ignoring case and
                // "package Categories" for all others, matching the heading rule, with the item
                // name as the label.
                if(cTest.getSku_type().equalsIgnoreCase("Test")){
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("Test Categories")
                            .setAction("Test Category Icon")
                            .setLabel(cTest.getName())
                            .build());
                }else{
                    mTracker.send(new HitBuilders.EventBuilder()
                            .setCategory("package Categories")
                            .setAction("package Category Icon")
                            .setLabel(cTest.getName())
                            .build());
                }
            }
        }

    }
}
