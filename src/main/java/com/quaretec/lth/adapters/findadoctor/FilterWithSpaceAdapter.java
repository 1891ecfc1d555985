package com.quaretec.lth.adapters.findadoctor;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * An ArrayAdapter whose filter keeps the items that contain the typed text anywhere, spaces and
 * commas included, ignoring case: "chennai, ad" and "ai, ady" both find "Chennai, adyar". The
 * plain ArrayAdapter filter only matches the start of the item or of one of its words.
 */
public class FilterWithSpaceAdapter<T> extends ArrayAdapter<T> {

    private final List<T> mAllItems;
    private List<T> mShownItems;
    private Filter mFilter = null;

    public FilterWithSpaceAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
        super(context, resource, textViewResourceId, objects);
        mAllItems = new ArrayList<T>(objects);
        mShownItems = mAllItems;
    }

    @Override
    public int getCount() {
        return mShownItems.size();
    }

    @Override
    public T getItem(int position) {
        return mShownItems.get(position);
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    List<T> found = new ArrayList<T>();
                    String typed = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
                    for (T item : mAllItems) {
                        if (item.toString().toLowerCase(Locale.getDefault()).contains(typed)) {
                            found.add(item);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    mShownItems = (List<T>) results.values;
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
        }
        return mFilter;
    }
}
