/*
 * Supplies a grid widget with cells that pair a title from one array with an image resource from
 * another, matched by index. The number of cells comes from the title array, so the image array
 * must be at least as long. getView inflates a fresh cell layout on each call and fills it
 * straight from the two arrays.
 */
package com.quaretec.lth.adapters.findadoctor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaretec.lth.R;

public class GridViewAdapter extends BaseAdapter {
    private Context context = null;
    private int[] imageIds = null;
    /**
     * Each adapter holds its own inflater, obtained from its context.
     */
    private LayoutInflater inflater = null;
    private String[] imgTitles = null;

    public GridViewAdapter(Context mainActivity, String[] imgTitles, int[] imageIds) {
        this.imgTitles = imgTitles;
        context = mainActivity;
        this.imageIds = imageIds;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return imgTitles.length;
    }

    @Override
    public Object getItem(int position) {
        // The position itself serves as both item and id; no other data object backs a cell.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        View rowView;

        rowView = inflater.inflate(R.layout.grid_image_view, null);

        holder.title = (TextView) rowView.findViewById(R.id.imgTitle);
        holder.image = (ImageView) rowView.findViewById(R.id.imgView);

        holder.title.setText(imgTitles[position]);
        holder.image.setImageResource(imageIds[position]);

        return rowView;
    }

    /**
     * Groups the two views found in getView; it is filled for each cell and not stored on the cell
     * view.
     */
    public class Holder {
        TextView title;
        ImageView image;
    }
}
