// Stand-in for the jaydenxiao Guide library's HighLightGuideView (not served): a mask laid over the
// activity with each target view cut out (highlighted) and its guide image drawn beside it; a tap
// removes it.
package com.jaydenxiao.guider;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder and view in one: {@code builder(activity).addHighLightGuidView(target, image).setMaskColor(maskColour)
 * .setHighLightStyle(style).show()}. The highlight is an oval, the style every caller asks for.
 */
public class HighLightGuideView extends View {
    public static final int VIEWSTYLE_OVAL = 2;

    private final Activity activity;
    private final List<View> targets = new ArrayList<>();
    private final List<Integer> images = new ArrayList<>();
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final List<Bitmap> bitmaps = new ArrayList<>();
    /** Redraws when the targets move or resize (the overlay is usually shown before layout). */
    private final ViewTreeObserver.OnGlobalLayoutListener relayout = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            invalidate();
        }
    };

    private HighLightGuideView(Activity activity) {
        super(activity);
        this.activity = activity;
        maskPaint.setColor(0xCC000000);
    }

    public static HighLightGuideView builder(Activity activity) {
        return new HighLightGuideView(activity);
    }

    /** Adds a target to highlight and the guide image shown beside it. */
    public HighLightGuideView addHighLightGuidView(View target, int imageRes) {
        if (target != null) {
            targets.add(target);
            images.add(imageRes);
        }
        return this;
    }

    /** Mask colour (with alpha). */
    public HighLightGuideView setMaskColor(int maskColor) {
        maskPaint.setColor(maskColor);
        return this;
    }

    /** Highlight shape; only the oval is drawn. */
    public HighLightGuideView setHighLightStyle(int style) {
        return this;
    }

    /** Lays the overlay over the activity's content. */
    public void show() {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null || getParent() != null) {
            return;
        }
        for (int imageRes : images) {
            bitmaps.add(BitmapFactory.decodeResource(getResources(), imageRes));
        }
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(relayout);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeGlobalOnLayoutListener(relayout);
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        bitmaps.clear();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Swallow every touch; the lift of a tap removes the overlay.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                parent.removeView(this);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int[] own = new int[2];
        getLocationInWindow(own);
        float pad = 6 * getResources().getDisplayMetrics().density;
        List<RectF> areas = new ArrayList<>();
        Path mask = new Path();
        mask.setFillType(Path.FillType.EVEN_ODD);
        mask.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        for (View target : targets) {
            int[] loc = new int[2];
            target.getLocationInWindow(loc);
            RectF area = new RectF(loc[0] - own[0] - pad, loc[1] - own[1] - pad,
                    loc[0] - own[0] + target.getWidth() + pad, loc[1] - own[1] + target.getHeight() + pad);
            areas.add(area);
            mask.addOval(area, Path.Direction.CW);
        }
        // Even-odd fill leaves the target ovals clear.
        canvas.drawPath(mask, maskPaint);
        for (int i = 0; i < areas.size(); i++) {
            drawGuide(canvas, areas.get(i), i < bitmaps.size() ? bitmaps.get(i) : null);
        }
    }

    /** Draws the guide image below the target, or above it when there is more room there. */
    private void drawGuide(Canvas canvas, RectF area, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        float width = Math.min(bitmap.getWidth(), getWidth());
        float height = bitmap.getHeight() * (width / bitmap.getWidth());
        float left = Math.max(0, Math.min(area.centerX() - width / 2, getWidth() - width));
        boolean below = getHeight() - area.bottom >= area.top;
        float top = below ? area.bottom : area.top - height;
        canvas.drawBitmap(bitmap, null, new RectF(left, top, left + width, top + height), imagePaint);
    }
}
