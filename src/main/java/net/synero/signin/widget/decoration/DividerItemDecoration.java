/*
 * Paints a drawable divider after each child a RecyclerView currently shows: below each child in a
 * vertical list, to its right in a horizontal one. getItemOffsets reserves a gap after each item
 * equal to the drawable's intrinsic height or width. onDraw then picks the matching draw method to
 * paint into that gap, so both depend on the same orientation and drawable.
 */
package net.synero.signin.widget.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
	
	private Context context;
	private Drawable divider;
	private int orientation;
	
	/**
	 * setOrientation runs first, so an invalid orientation throws before the drawable resource is
	 * loaded.
	 */
	public DividerItemDecoration(Context context, int orientation, int resTopDecorate) {
		this.context = context;
		setOrientation(orientation);
		divider = this.context.getResources().getDrawable(resTopDecorate);
	}
	
	public void setOrientation(int orientation) {
		if(orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL)
			throw new IllegalArgumentException("invalid orientation");
		this.orientation = orientation;
	}
	
	/**
	 * Each divider spans the padded width and starts below the child's bottom margin. For example,
	 * a child ending at 200 px with an 8 px margin and a 2 px drawable gets a divider from 208 to
	 * 210.
	 */
	public void drawVertical(Canvas c, RecyclerView parent) {
		final int left = parent.getPaddingLeft();
		final int right = parent.getWidth() - parent.getPaddingRight();
		final int childCount = parent.getChildCount();
		for(int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			final int top = child.getBottom() + params.bottomMargin;
			final int bottom = divider.getIntrinsicHeight() + top;
			divider.setBounds(left, top, right, bottom);
			divider.draw(c);
		}
	}
	
	/**
	 * This mirrors drawVertical. The divider spans the padded height, starts right of the child's
	 * right margin and is as wide as the drawable's intrinsic width.
	 */
	public void drawHorizontal(Canvas c, RecyclerView parent) {
		final int top = parent.getPaddingTop();
		final int bottom = parent.getHeight() - parent.getPaddingBottom();
		final int childCount = parent.getChildCount();
		for(int i = 0; i < childCount; i++) {
			final View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
			final int left = child.getRight() + params.rightMargin;
			final int right = left + divider.getIntrinsicWidth();
			divider.setBounds(left, top, right, bottom);
			divider.draw(c);
		}
	}
	
	@Override
	public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
		if(orientation == LinearLayoutManager.VERTICAL) outRect.set(0, 0, 0, divider.getIntrinsicHeight());
		else outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent) {
		if(orientation == LinearLayoutManager.VERTICAL) drawVertical(c, parent);
		else drawHorizontal(c, parent);
	}

}
