/*
 * Draws a one-line progress indicator: a thick reached bar from the left padding, then the "n%"
 * text, then a thin unreached bar out to the right padding. setProgress clamps the value to 0..100
 * and redraws only when the value changes. onDraw reads that value and getProgressText to place
 * the three parts, and onMeasure makes the height fit the taller of the text and the reached bar.
 * The constructor sets the paints and sizes once, and no shown code changes them afterwards.
 */
package net.synero.signin.widget.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 带百分比数字的进度条：已完成部分、"n%" 文字、未完成部分依次画在一行上。进度 0～100。
 */
public class NumberProgressBar extends View {
    private static final int MAX = 100;

    /**
     * Stays within 0..MAX, because setProgress is the only writer and it clamps.
     */
    private int progress = 0;
    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The heights and textOffset are converted from dp once in the constructor, so they scale with
     * screen density.
     */
    private final float reachedHeight;
    private final float unreachedHeight;
    /** 文字与两边进度条的间距 */
    private final float textOffset;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int color = Color.parseColor("#258AE4");
        reachedPaint.setColor(color);
        unreachedPaint.setColor(Color.parseColor("#CCCCCC"));
        textPaint.setColor(color);
        // Text size is given in sp, so it follows the user's font scale as well as the density.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        reachedHeight = dp(2f);
        unreachedHeight = dp(1.5f);
        textOffset = dp(3f);
    }

    public void setProgress(int progress) {
        // Clamps out-of-range input, e.g. 150 becomes 100 and -5 becomes 0; an unchanged value
        // skips invalidate, so repeated calls cause no redraw.
        int value = Math.max(0, Math.min(MAX, progress));
        if (value != this.progress) {
            this.progress = value;
            invalidate();
        }
    }

    /** 显示的文字，如 "42%" */
    public String getProgressText() {
        return progress + "%";
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        float textHeight = textPaint.descent() - textPaint.ascent();
        // unreachedHeight is not considered, because at 1.5dp it is thinner than the 2dp reached
        // bar.
        int wanted = (int) Math.ceil(Math.max(textHeight, reachedHeight)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = getProgressText();
        float textWidth = textPaint.measureText(text);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The length the two bars share after taking away the text and one gap on each side of it.
        float barLength = right - left - textWidth - 2 * textOffset;

        // Example: with 300px between paddings, 30px of text and 3px gaps, barLength is 264, so
        // progress 50 ends the reached bar at left+132. Math.max keeps a too-narrow view from
        // drawing leftwards.
        float reachedEnd = left + Math.max(0, barLength) * progress / MAX;
        if (progress > 0) {
            canvas.drawRect(left, centerY - reachedHeight / 2, reachedEnd, centerY + reachedHeight / 2, reachedPaint);
        }
        // At 0 no reached bar is drawn, so the text starts right at the left edge with no gap.
        float textStart = progress > 0 ? reachedEnd + textOffset : left;
        // Ascent is negative and descent positive, so subtracting half their sum centres the
        // glyphs on centerY rather than the baseline.
        float textY = centerY - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, textStart, textY, textPaint);
        float unreachedStart = textStart + textWidth + textOffset;
        // At 100, unreachedStart works out to exactly right, so the unreached bar is skipped; it
        // is also skipped when the text overflows.
        if (unreachedStart < right) {
            canvas.drawRect(unreachedStart, centerY - unreachedHeight / 2, right, centerY + unreachedHeight / 2, unreachedPaint);
        }
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
