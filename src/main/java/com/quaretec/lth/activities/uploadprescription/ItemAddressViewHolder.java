/*
 * Fills one child row of an address list from an ItemAddressDetails. The constructor looks up both
 * text views once, and bind then writes the city name into the first view and the area into the
 * second.
 */
package com.quaretec.lth.activities.uploadprescription;

import android.view.View;
import android.widget.TextView;

import com.quaretec.lth.R;
import com.quaretec.lth.adapters.uploadprescription.ChildViewHolder;
import com.quaretec.lth.models.uploadprescription.ItemAddressDetails;

public class ItemAddressViewHolder extends ChildViewHolder {

    private TextView mIngredientTextView;

    private TextView mIngredientTextView1;

    public ItemAddressViewHolder(View itemView) {
        super(itemView);

        mIngredientTextView = (TextView) itemView.findViewById(R.id.ingredient_textview);
        mIngredientTextView1 = (TextView) itemView.findViewById(R.id.ingredient_textview1);
    }

    public void bind(ItemAddressDetails itemAddressDetails) {

        mIngredientTextView.setText(itemAddressDetails.getCityname());
        mIngredientTextView1.setText(itemAddressDetails.getArea());

    }
}
