/*
 * Turns a list of expandable parents into one flat row list for a RecyclerView. A parent's
 * children are inserted right after it when it expands and removed when it collapses. Parent view
 * holders report taps back through the expand/collapse listener, which edits the flat list and
 * sends the matching insert or remove notification. getItemViewType and onBindViewHolder tell the
 * two row kinds apart by whether an entry is a ParentRow, and hand each kind to the subclass's
 * abstract create and bind methods. Expanded parents can be saved to and restored from a Bundle by
 * their index among the parents.
 */
package com.quaretec.lth.adapters.uploadprescription;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.quaretec.lth.models.uploadprescription.ParentListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter of parent rows (ParentListItem), each of which can be expanded to show its
 * child rows (getChildItemList()) right under it. The shown rows are kept in one flat list: a
 * parent, then its children while it is expanded. Subclasses create and bind the two kinds of rows.
 */
public abstract class ExpandableRecyclerAdapter<PVH extends ParentViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ParentViewHolder.ParentListItemExpandCollapseListener {

    /**
     * Row view types: each ParentRow entry is TYPE_PARENT and every other entry is a child.
     */
    private static final int TYPE_PARENT = 0;
    private static final int TYPE_CHILD = 1;
    /**
     * Bundle key for the list of expanded parent indices.
     */
    private static final String EXPANDED_STATE = "ExpandableRecyclerAdapter.expanded";

    /**
     * A parent row and whether it is expanded.
     */
    private static class ParentRow {
        final ParentListItem item;
        /**
         * False until expanded; while it is true, exactly the children of item follow this row in
         * mItemList.
         */
        boolean expanded;

        ParentRow(ParentListItem item) {
            this.item = item;
        }
    }

    /**
     * The shown rows: ParentRow entries and the child objects of the expanded ones.
     */
    private final List<Object> mItemList = new ArrayList<>();

    public ExpandableRecyclerAdapter(List<? extends ParentListItem> parentItemList) {
        for (ParentListItem item : parentItemList) {
            ParentRow row = new ParentRow(item);
            mItemList.add(row);
            if (item.isInitiallyExpanded()) {
                row.expanded = true;
                // Initially expanded parents get their children inserted at once, so the flat list
                // is already consistent before the first bind.
                mItemList.addAll(children(item));
            }
        }
    }

    public abstract PVH onCreateParentViewHolder(ViewGroup parentViewGroup);

    public abstract CVH onCreateChildViewHolder(ViewGroup childViewGroup);

    public abstract void onBindParentViewHolder(PVH parentViewHolder, int position, ParentListItem parentListItem);

    public abstract void onBindChildViewHolder(CVH childViewHolder, int position, Object childListItem);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == TYPE_PARENT) {
            PVH holder = onCreateParentViewHolder(viewGroup);
            // Only parent holders get the listener; child rows cannot expand or collapse anything.
            holder.setParentListItemExpandCollapseListener(this);
            return holder;
        }
        return onCreateChildViewHolder(viewGroup);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object item = mItemList.get(position);
        if (item instanceof ParentRow) {
            PVH parentHolder = (PVH) holder;
            // The expanded flag is pushed on every bind because a recycled holder may still show
            // another parent's state.
            parentHolder.setExpanded(((ParentRow) item).expanded);
            // The position passed on is the flat row position, not the index among parents.
            onBindParentViewHolder(parentHolder, position, ((ParentRow) item).item);
        } else {
            onBindChildViewHolder((CVH) holder, position, item);
        }
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mItemList.get(position) instanceof ParentRow ? TYPE_PARENT : TYPE_CHILD;
    }

    @Override
    public void onParentListItemExpanded(int position) {
        ParentRow row = (ParentRow) mItemList.get(position);
        // The flag check turns a repeated expand call into a no-op instead of inserting the
        // children twice.
        if (!row.expanded) {
            row.expanded = true;
            List<?> children = children(row.item);
            // Example: parents A (2 children, expanded) and B (3 children) give [A, a1, a2, B];
            // expanding B at position 3 inserts at 4 and notifies the range (4, 3).
            mItemList.addAll(position + 1, children);
            notifyItemRangeInserted(position + 1, children.size());
        }
    }

    @Override
    public void onParentListItemCollapsed(int position) {
        ParentRow row = (ParentRow) mItemList.get(position);
        if (row.expanded) {
            row.expanded = false;
            // The count is read from the child list again, so that list must keep its size while
            // the parent is expanded; otherwise the wrong rows are removed.
            int count = children(row.item).size();
            for (int i = 0; i < count; i++) {
                // Removing the same index repeatedly works because each removal shifts the next
                // child into it; collapsing A at 0 in [A, a1, a2, B] removes index 1 twice and
                // notifies the range (1, 2).
                mItemList.remove(position + 1);
            }
            notifyItemRangeRemoved(position + 1, count);
        }
    }

    /**
     * Keeps which parents are expanded (by their index among the parents).
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        ArrayList<Integer> expanded = new ArrayList<>();
        // Parent indices are stored rather than flat positions, because flat positions shift as
        // parents expand.
        int parentIndex = 0;
        for (Object item : mItemList) {
            if (item instanceof ParentRow) {
                if (((ParentRow) item).expanded) {
                    expanded.add(parentIndex);
                }
                parentIndex++;
            }
        }
        savedInstanceState.putIntegerArrayList(EXPANDED_STATE, expanded);
    }

    /**
     * Expands again the parents that were expanded when the state was saved.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        ArrayList<Integer> expanded = savedInstanceState == null ? null
                : savedInstanceState.getIntegerArrayList(EXPANDED_STATE);
        if (expanded == null) {
            return;
        }
        int parentIndex = 0;
        // The size is read on every pass because expanding or collapsing changes the list while it
        // is walked; the inserted children are not ParentRow entries and are skipped.
        for (int position = 0; position < mItemList.size(); position++) {
            if (mItemList.get(position) instanceof ParentRow) {
                ParentRow row = (ParentRow) mItemList.get(position);
                // contains boxes parentIndex to an Integer and compares values; since parents are
                // matched by order, the adapter must hold the same parents in the same order as
                // when the state was saved.
                if (expanded.contains(parentIndex) && !row.expanded) {
                    onParentListItemExpanded(position);
                } else if (!expanded.contains(parentIndex) && row.expanded) {
                    // Parents that started expanded but were not expanded in the saved state are
                    // collapsed.
                    onParentListItemCollapsed(position);
                }
                parentIndex++;
            }
        }
    }

    private static List<?> children(ParentListItem item) {
        List<?> children = item.getChildItemList();
        // A null child list is treated as empty, so such a parent expands to no rows and notifies
        // a range of zero.
        return children == null ? new ArrayList<>() : children;
    }
}
