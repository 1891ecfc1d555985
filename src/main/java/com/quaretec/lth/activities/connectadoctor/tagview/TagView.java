/*
 * Lays out chips built from Tag objects in rows that wrap at the available width, and reports taps
 * on their delete marks. addTags and remove change the list and then rebuild every child through
 * drawTags, so a child's index always equals its tag's position. onMeasure and onLayout apply the
 * same wrap rule, first to size the view and then to place the chips. A tap on a delete mark does
 * not remove anything here; the listener decides, and may call remove(position).
 */
package com.quaretec.lth.activities.connectadoctor.tagview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows tags as rounded labels that flow from line to line. A deletable tag has a delete mark
 * ("×"); tapping it tells the OnTagDeleteListener, which removes the tag with remove(position).
 */
public class TagView extends ViewGroup {

    /**
     * The tags in display order; drawTags builds one child per entry in this same order.
     */
    private final List<Tag> mTags = new ArrayList<>();
    private OnTagDeleteListener mDeleteListener;
    /**
     * Gap in pixels, used both between chips on a line and between lines.
     */
    private final int mSpacing;

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpacing = dp(6);
    }

    /**
     * Shows the given tags in place of those shown before.
     */
    public void addTags(List<Tag> tags) {
        // The tags are copied into this list, so later changes to the caller's list do not show
        // until addTags is called again.
        mTags.clear();
        mTags.addAll(tags);
        drawTags();
    }

    public void remove(int position) {
        // Out-of-range positions are ignored. Rebuilding after a removal renumbers the captured
        // positions, so the next delete tap reports the new index.
        if (position >= 0 && position < mTags.size()) {
            mTags.remove(position);
            drawTags();
        }
    }

    public void setOnTagDeleteListener(OnTagDeleteListener deleteListener) {
        mDeleteListener = deleteListener;
    }

    private void drawTags() {
        // Every chip is recreated from scratch, and the old views' listeners go away with them.
        removeAllViews();
        for (int i = 0; i < mTags.size(); i++) {
            final Tag tag = mTags.get(i);
            // Captured per chip for the delete callback; it stays valid only until the next
            // rebuild.
            final int position = i;
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(LinearLayout.HORIZONTAL);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding(dp(10), dp(4), dp(10), dp(4));
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.parseColor("#1E88E5"));
            background.setCornerRadius(dp(14));
            item.setBackground(background);

            TextView text = new TextView(getContext());
            text.setText(tag.text);
            text.setTextColor(Color.WHITE);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            item.addView(text);

            if (tag.isDeletable) {
                TextView delete = new TextView(getContext());
                delete.setText("\u00D7");
                delete.setContentDescription("delete " + tag.text);
                delete.setTextColor(Color.WHITE);
                delete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                delete.setPadding(dp(8), 0, 0, 0);
                delete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener set, tapping the mark does nothing.
                        if (mDeleteListener != null) {
                            mDeleteListener.onTagDeleted(TagView.this, tag, position);
                        }
                    }
                });
                item.addView(delete);
            }
            addView(item);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // An UNSPECIFIED width means no limit, so nothing wraps and the view takes the width of
        // its single line.
        boolean bounded = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
        int maxWidth = bounded ? widthSize - getPaddingLeft() - getPaddingRight() : Integer.MAX_VALUE;
        int x = 0, lineHeight = 0, height = 0, usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each chip may be at most one line wide (AT_MOST maxWidth) and gets whatever height
            // it needs.
            child.measure(MeasureSpec.makeMeasureSpec(maxWidth == Integer.MAX_VALUE ? 0 : maxWidth,
                    maxWidth == Integer.MAX_VALUE ? MeasureSpec.UNSPECIFIED : MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Wrap when the chip would pass the line end, but never before the first chip of a
            // line, so a chip as wide as the line sits alone. Example: with maxWidth 300, spacing
            // 6 and chips 120, 120 and 100, x goes to 126, then 252, and since 252+100 > 300 the
            // third chip starts a new line.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                height += lineHeight + mSpacing;
                x = 0;
                lineHeight = 0;
            }
            // x includes a trailing gap after each chip; usedWidth subtracts it again so the last
            // gap is not counted.
            x += child.getMeasuredWidth() + mSpacing;
            usedWidth = Math.max(usedWidth, x - mSpacing);
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
        // The total is every line's tallest chip plus the gaps between lines and the vertical
        // padding; resolveSize then fits it to the parent's height limit.
        height += lineHeight + getPaddingTop() + getPaddingBottom();
        // A bounded width is taken whole rather than shrunk to the contents.
        int width = bounded ? widthSize : usedWidth + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // This gives the same breaks as onMeasure: x here is offset by the left padding, and
        // maxRight minus that padding equals the measured maxWidth when the view gets the width it
        // measured.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + mSpacing;
                lineHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + mSpacing;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    private int dp(int value) {
        // Converts density-independent pixels to pixels, rounded to the nearest whole pixel.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics()));
    }
}
