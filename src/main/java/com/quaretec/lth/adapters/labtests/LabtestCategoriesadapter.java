/*
 * Shows lab test categories as rows, each with a name and an image loaded over the network through
 * the shared Volley ImageLoader. Binding is all it does: there is no click handling.
 */
package com.quaretec.lth.adapters.labtests;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.quaretec.lth.R;
import com.quaretec.lth.app.AppController;
import com.quaretec.lth.models.labtests.Categoriesitems;

import java.util.List;

public class LabtestCategoriesadapter extends  RecyclerView.Adapter<LabtestCategoriesadapter.MyViewHolder> {

    Context context;
    List<Categoriesitems> categoriesitems;
    public ImageLoader mImageLoader;
    public int num;


    public LabtestCategoriesadapter(Context context, List<Categoriesitems> categoriesitems) {
        this.context = context;
        this.categoriesitems = categoriesitems;
        // The loader is fetched from the AppController instance once and reused for every row.
        mImageLoader = AppController.getInstance().getImageLoader();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.labtest_categories_list, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Categoriesitems citem = categoriesitems.get(position);
        holder.test_name.setText(citem.getName());
        // The image value is turned into a string with String.valueOf and passed as the URL with
        // no base prefix added, unlike the speciality icons.
        holder.test_image.setImageUrl(String.valueOf(citem.getImages()), mImageLoader);
    }

    @Override
    public int getItemCount() {
        return categoriesitems.size();
    }

    public  class MyViewHolder extends RecyclerView.ViewHolder{
        public TextView test_name;
        public NetworkImageView test_image;

        public MyViewHolder(View view) {
            super(view);
            test_name = (TextView) view.findViewById(R.id.test_name);
            test_image = (NetworkImageView) view.findViewById(R.id.test_image);

        }
    }
}
