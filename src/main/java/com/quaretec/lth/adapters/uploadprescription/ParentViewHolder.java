package com.quaretec.lth.adapters.uploadprescription;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder of a parent row of an ExpandableRecyclerAdapter. A tap on the row expands it (its child
 * rows are shown under it) or collapses it again.
 */
public class ParentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Told by the holder when its row is tapped, with the row's adapter position.
     */
    interface ParentListItemExpandCollapseListener {
        void onParentListItemExpanded(int position);

        void onParentListItemCollapsed(int position);
    }

    private ParentListItemExpandCollapseListener mListener;
    private boolean mExpanded;

    public ParentViewHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    void setParentListItemExpandCollapseListener(ParentListItemExpandCollapseListener listener) {
        mListener = listener;
    }

    /**
     * Sets the row's state, when it is bound and when it is toggled.
     */
    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    /**
     * Called after a tap toggled the row, with the state it had before the tap.
     */
    public void onExpansionToggled(boolean expanded) {
    }

    @Override
    public void onClick(View v) {
        int position = getAdapterPosition();
        if (position == RecyclerView.NO_POSITION || mListener == null) {
            return;
        }
        boolean wasExpanded = mExpanded;
        setExpanded(!wasExpanded);
        onExpansionToggled(wasExpanded);
        if (wasExpanded) {
            mListener.onParentListItemCollapsed(position);
        } else {
            mListener.onParentListItemExpanded(position);
        }
    }
}
