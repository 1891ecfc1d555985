/*
 * Shows a fixed list of articles from three parallel arrays (names, descriptions and drawable
 * resource ids) in item_list rows held by ArticlesRecyclerViewHolder.
 */
package com.quaretec.lth.adapters.connectadoctor;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quaretec.lth.R;

public class ArticlesRecyclerAdapter  extends RecyclerView.Adapter<ArticlesRecyclerViewHolder> {
    String[] name,des;
    int[] img;
    LayoutInflater inflater;
    Context context;

    /**
     * The arrays are indexed together by position, and name sets the item count, so des and img
     * must be at least as long as name; a shorter one throws ArrayIndexOutOfBoundsException when
     * that row binds.
     */
    public ArticlesRecyclerAdapter(Context context, String[] name, int[] img,String[] des)
    {
        this.context = context;
        this.name=name;
        this.des = des;
        this.img=img;
        inflater = LayoutInflater.from(context);
    }
    @Override
    public ArticlesRecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = inflater.inflate(R.layout.item_list, viewGroup, false);

        ArticlesRecyclerViewHolder viewHolder = new ArticlesRecyclerViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ArticlesRecyclerViewHolder viewHolder, int position) {
        viewHolder.tv1.setText(name[position]);
        viewHolder.tv2.setText(des[position]);
        viewHolder.img.setImageResource(img[position]);

        // Stores the holder on the title view so a click handler given that view can recover the
        // holder, and with it the row position, from the tag.
        viewHolder.tv1.setTag(viewHolder);
    }

    @Override
    public int getItemCount() {
        return name.length;
    }

    /**
     * Expects v's tag to be an ArticlesRecyclerViewHolder, as tv1 gets in onBindViewHolder; a view
     * tagged with anything else fails the cast.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            //Get the item clicked in recycler view
            ArticlesRecyclerViewHolder vholder = (ArticlesRecyclerViewHolder ) v.getTag();

            vholder.getPosition();

        }
    };
}
