/*
 * Draws a drawable divider after every item of a linearly laid out RecyclerView. getItemOffsets
 * reserves room for the divider's intrinsic height below each item, or its intrinsic width to the
 * right when horizontal. onDraw paints the drawable into that gap, choosing the vertical or
 * horizontal routine from the same orientation field. Both passes read that one field, so the
 * painted dividers line up with the reserved space.
 */
package net.synero.fzfp.widget.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A {@link android.support.v7.widget.RecyclerView.ItemDecoration} which draws a
 * divider between each items
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private int orientation;
    private Context context;

    /**
     * Creates a divider {@link android.support.v7.widget.RecyclerView.ItemDecoration}
     * that can be used with a {@link android.support.v7.widget.LinearLayoutManager}.
     * @param context Current context, it will be used to access resources.
     * @param orientation Divider orientation, horizontal or vertical.
     * @param drawableId ID of a drawable resource to use as a divider.
     */
    public DividerItemDecoration(Context context, int orientation, int drawableId) {
        this.context = context;
        // Validating first means an invalid orientation throws before the drawable is loaded.
        setOrientation(orientation);
        this.divider = this.context.getResources().getDrawable(drawableId);
    }

    public void setOrientation(int orientation) {
        // Only LinearLayoutManager.HORIZONTAL and VERTICAL are accepted. Any other value throws
        // IllegalArgumentException and leaves the stored orientation unchanged.
        if ((orientation != LinearLayoutManager.HORIZONTAL) && (orientation
                != LinearLayoutManager.VERTICAL)) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        // Dividers span the list's width minus its horizontal padding and are drawn for every
        // attached child, the last one included.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The band starts just past the child's bottom margin: a bottom of 200, a margin of 8
            // and an intrinsic height of 2 give a band from 208 to 210.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params =
                    (RecyclerView.LayoutParams) child.getLayoutParams();

            // This is the horizontal counterpart: the band starts past the child's right margin
            // and is as wide as the drawable's intrinsic width.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }
}
