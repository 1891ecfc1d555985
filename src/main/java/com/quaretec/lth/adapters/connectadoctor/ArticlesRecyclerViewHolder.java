package com.quaretec.lth.adapters.connectadoctor;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaretec.lth.R;

/**
 * One article card of the queue screen (item_list): its title, its short text and its picture.
 */
public class ArticlesRecyclerViewHolder extends RecyclerView.ViewHolder {
    public TextView tv1, tv2;
    public ImageView img;

    public ArticlesRecyclerViewHolder(View itemView) {
        super(itemView);
        tv1 = (TextView) itemView.findViewById(R.id.article_title);
        tv2 = (TextView) itemView.findViewById(R.id.article_description);
        img = (ImageView) itemView.findViewById(R.id.article_image);
    }
}
