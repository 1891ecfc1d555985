/*
 * Drives an expandable list of saved delivery addresses: each parent row is a CustomerAddress
 * showing its nickname with a checkbox and an expand arrow, and its child rows show address fields
 * from ItemAddressDetails. The base ExpandableRecyclerAdapter maps positions to parents and
 * children and calls the create and bind pairs here. Only one address can be chosen at a time; the
 * choice is kept as a delivery address id in mCheckedAddress, with -1 for none, so rows rebuilt
 * while scrolling re-derive their checked state from it. The host reads the choice back through
 * the three getters.
 */
package com.quaretec.lth.adapters.uploadprescription;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaretec.lth.R;
import com.quaretec.lth.models.uploadprescription.CustomerAddress;
import com.quaretec.lth.models.uploadprescription.ItemAddressDetails;
import com.quaretec.lth.models.uploadprescription.ParentListItem;

import java.util.List;

public class AddressRecylerAdapter extends ExpandableRecyclerAdapter<AddressRecylerAdapter.AddressTypeViewHolder, AddressRecylerAdapter.ItemAddressViewHolder> {

    private LayoutInflater mInflator;
    /**
     * The same list the base adapter was given, cast to CustomerAddress.
     */
    public  List<CustomerAddress> addresslist;
    private Context mcontext;
    /**
     * Delivery address id of the chosen parent, or -1 when nothing is chosen; bind compares it
     * with equals.
     */
    private Integer mCheckedAddress = -1;
    /**
     * The highlighted row, held by this adapter instance only.
     */
    private LinearLayout LastLinearLayout = null;
    /**
     * Comma-joined address text of the last tapped address, built in the checkbox listener.
     */
    private String maddresschecked;
    /**
     * City name of the last tapped address.
     */
    private String selectedCity;

    /**
     * Per instance, like LastLinearLayout, and always cleared or replaced together with it.
     */
    private CheckBox lastCheckedCheckBox = null;


    /**
     * parentItemList must hold only CustomerAddress items: the cast on the list is unchecked, so a
     * wrong element type fails only when that parent is bound.
     */
    public AddressRecylerAdapter(Context context, @NonNull List<? extends ParentListItem> parentItemList) {
        super(parentItemList);
        mcontext=context;
        mInflator = LayoutInflater.from(context);
        addresslist= (List<CustomerAddress>)parentItemList;
    }

    @Override
    public AddressTypeViewHolder onCreateParentViewHolder(ViewGroup parentViewGroup) {
        View recipeView = mInflator.inflate(R.layout.addresstypeviewholder, parentViewGroup, false);
        return new AddressTypeViewHolder(recipeView);
    }

    @Override
    public ItemAddressViewHolder onCreateChildViewHolder(ViewGroup childViewGroup) {
        View ingredientView = mInflator.inflate(R.layout.itemaddressviewholder, childViewGroup, false);
        return new ItemAddressViewHolder(ingredientView);
    }

    @Override
    public void onBindParentViewHolder(
            AddressTypeViewHolder addressTypeViewHolder, int position, ParentListItem parentListItem) {
        CustomerAddress customerAddress = (CustomerAddress) parentListItem;
        addressTypeViewHolder.bind(customerAddress,position);
    }

    @Override
    public void onBindChildViewHolder(ItemAddressViewHolder itemAddressViewHolder, int position, Object childListItem) {
        ItemAddressDetails itemAddressDetails = (ItemAddressDetails) childListItem;
        itemAddressViewHolder.bind(itemAddressDetails);
    }

    /**
     * Returns -1 when no address is chosen.
     */
    public int getCheckedItemId() {
        return mCheckedAddress;
    }
    /**
     * Null until an address checkbox has been tapped.
     */
    public String getCheckedaddress(){
     return  maddresschecked;
    }
    public String getCityName(){
        return  selectedCity;
    }

    /**
     * Parent row: nickname, a selection checkbox inside a larger tappable area, and an arrow that
     * turns 180 degrees when the row is expanded.
     */
    public class AddressTypeViewHolder extends ParentViewHolder {

        private static final float INITIAL_POSITION = 0.0f;
        private static final float ROTATED_POSITION = 180f;

        private TextView mRecipeTextView;
        private final ImageView mArrowExpandImageView;
        private CheckBox checkBox;
        private LinearLayout linearLayout;
        private LinearLayout checkLayout;

        public AddressTypeViewHolder(View itemView) {
            super(itemView);
            mRecipeTextView = (TextView) itemView.findViewById(R.id.recipe_textview);
            mArrowExpandImageView = (ImageView) itemView.findViewById(R.id.arrow_expand_imageview);
            linearLayout=(LinearLayout)itemView.findViewById(R.id.li_cart_item);
            checkBox = (CheckBox) itemView.findViewById(R.id.check);
            checkLayout = (LinearLayout) itemView.findViewById(R.id.check_layout);
        }

        public void bind(final CustomerAddress customerAddress, final int position) {
            mRecipeTextView.setText(customerAddress.getNick_name());
            // Checked state comes from the stored id, not from the view, because a reused holder
            // may still show a previous address's state.
            boolean selected = mCheckedAddress.equals(customerAddress.getDeliveryaddressid());
            checkBox.setChecked(selected);
            linearLayout.setBackgroundResource(selected ? R.drawable.shippingaddress_cart_bg : R.drawable.itemaddress_bg);
            // Remembering the checked row's views lets a later tap on another address uncheck it
            // and restore its background.
            if (selected) {
                lastCheckedCheckBox = checkBox;
                LastLinearLayout = linearLayout;
            }
            checkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // performClick toggles the box and then runs its listener below, so a tap
                    // anywhere on this area acts like a tap on the box.
                    checkBox.performClick();
                }
            });

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        CheckBox currentCheckBox = (CheckBox) v;
                        LinearLayout currentLinearLayOut=linearLayout;
                        // The id, address text and city are recorded before the checked state is
                        // read, so they come from the tapped address on both check and uncheck.
                        mCheckedAddress = customerAddress.getDeliveryaddressid();
                        // Fields join as state, city, area and landmark with no separator between
                        // those two, then pincode: StateA, CityB, AreaC, LandmarkD and 123456 give
                        // "StateA,CityB,AreaCLandmarkD,123456".
                        maddresschecked=customerAddress.getState()+","+customerAddress.getCityname()+","+customerAddress.getArea()+customerAddress.getLandmark()+","+customerAddress.getPincode();
                        selectedCity= customerAddress.getCityname();
                        // The box has already toggled when this listener runs, so isChecked gives
                        // the new state.
                        if (currentCheckBox.isChecked()) {
                            // Another box was checked: uncheck it, return its row to the plain
                            // background, then make this row the highlighted one.
                            if (lastCheckedCheckBox != null) {
                                lastCheckedCheckBox.setChecked(false);
                                lastCheckedCheckBox = currentCheckBox;
                                LastLinearLayout.setBackgroundResource(R.drawable.itemaddress_bg);
                                LastLinearLayout=currentLinearLayOut;
                                LastLinearLayout.setBackgroundResource(R.drawable.shippingaddress_cart_bg);
                            } else {
                                // First selection: nothing to clear, so only this row is
                                // highlighted.
                                lastCheckedCheckBox = currentCheckBox;
                                LastLinearLayout=currentLinearLayOut;
                                LastLinearLayout.setBackgroundResource(R.drawable.shippingaddress_cart_bg);
                            }
                        } else if(!currentCheckBox.isChecked()){
                            // Unchecking clears the chosen id, so getCheckedItemId returns -1
                            // until another box is checked.
                            mCheckedAddress = -1;
                            lastCheckedCheckBox = null;
                            LastLinearLayout=null;
                            currentLinearLayOut.setBackgroundResource(R.drawable.itemaddress_bg);
                        }

                    } catch (Exception e) {
                        // Any failure here is only logged, and the selection may be partly updated.
                        e.printStackTrace();
                    }
                }});
        }

        /**
         * Sets the arrow straight to its end angle with no animation, 180 degrees when expanded
         * and 0 when collapsed; View.setRotation exists only from API 11, hence the version check.
         */
        @SuppressLint("NewApi")
        @Override
        public void setExpanded(boolean expanded) {
            super.setExpanded(expanded);
            if (Build.VERSION.SDK_INT >= 11) {
                if (expanded) {
                    mArrowExpandImageView.setRotation(ROTATED_POSITION);
                } else {
                    mArrowExpandImageView.setRotation(INITIAL_POSITION);
                }
            }
        }

        /**
         * Animates the arrow when the user toggles the row; the pivot at 0.5, 0.5 of the image's
         * own size turns it about its centre.
         */
        @Override
        public void onExpansionToggled(boolean expanded) {
            super.onExpansionToggled(expanded);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                RotateAnimation rotateAnimation;
                if (expanded) { // rotate clockwise
                    rotateAnimation = new RotateAnimation(ROTATED_POSITION,
                            INITIAL_POSITION,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                } else { // rotate counterclockwise
                    rotateAnimation = new RotateAnimation(-1 * ROTATED_POSITION,
                            INITIAL_POSITION,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                            RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                }

                // The turn lasts 200 ms, and fill-after keeps its last frame applied once it ends.
                rotateAnimation.setDuration(200);
                rotateAnimation.setFillAfter(true);
                mArrowExpandImageView.startAnimation(rotateAnimation);
            }
        }
    }

    /**
     * Child row showing one address's details under an expanded parent.
     */
    public class ItemAddressViewHolder extends ChildViewHolder {

        private TextView mcityName;
        private TextView mstaeName;
        private TextView mareaName;
        private TextView mplotNumber;
        private TextView mpincodeNumber;
        private TextView mlandmark;

        public ItemAddressViewHolder(View itemView) {
            super(itemView);
            mstaeName = (TextView) itemView.findViewById(R.id.sate_name);
            mcityName = (TextView) itemView.findViewById(R.id.cityname);
            mareaName = (TextView) itemView.findViewById(R.id.area);
            mplotNumber = (TextView) itemView.findViewById(R.id.plot_no);
            mpincodeNumber = (TextView) itemView.findViewById(R.id.pincode);
            mlandmark = (TextView) itemView.findViewById(R.id.landmark);
        }

        public void bind(ItemAddressDetails itemAddressDetails) {
            try {
                mplotNumber.setText(itemAddressDetails.getArea());
                mareaName.setText(itemAddressDetails.getLocation());
                mlandmark.setText(itemAddressDetails.getLandmark());
                // The landmark is hidden when it is empty or the literal text "null", compared
                // ignoring case. A null landmark is hidden as well.
                if (itemAddressDetails.getLandmark() != null && !itemAddressDetails.getLandmark().equalsIgnoreCase("") && !itemAddressDetails.getLandmark().equalsIgnoreCase("null")) {
                    mlandmark.setVisibility(View.VISIBLE);
                } else {
                    mlandmark.setVisibility(View.GONE);
                }
                mcityName.setText(itemAddressDetails.getCityname());
                mpincodeNumber.setText(itemAddressDetails.getPincode());
                mstaeName.setText(itemAddressDetails.getState());
            }catch (Exception e){
                // On a failure, fields not yet set keep the text from whichever address this
                // reused holder showed before.
                e.printStackTrace();
            }
        }
    }
}
