/*
 * A vertical wheel picker that draws a list of strings centred on the selected one, scaling text
 * size and alpha by distance from the middle. Dragging shifts scrollOffset, and each time it
 * passes half a row spacing (2.8 × minTextSize) the selection moves one row. In loop mode the list
 * is rotated so the selected index stays put; otherwise selectedIndex changes. On release a Timer
 * task posts every 10 ms to a Handler made in the constructor, which walks scrollOffset toward
 * zero and reports the selection once it settles. onMeasure sets the text sizes from the view
 * height, and nothing is drawn before that or while the list is empty.
 */
package net.synero.signin.widget.Calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.synero.shzh.signin.R;

public class DatePickerView extends View {
    /**
     * In loop mode the list itself is rotated as the wheel turns, so the list given to setData is
     * changed in place.
     */
    private boolean loop = true;
    private Context context;
    /**
     * Index into items of the centred entry.
     */
    private int selectedIndex;
    /**
     * Defaults only; onMeasure replaces them with height / 7 and that value / 2.2.
     */
    private float maxTextSize = 80, minTextSize = 40;
    private float maxAlpha = 255, minAlpha = 120;
    /**
     * Y of the previous touch event, so each move adds only the change since then.
     */
    private float lastTouchY;

    private List<String> items;
    private OnSelectListener onSelectListener;
    private Handler handler;
    private Timer timer;
    private SmoothScrollTask scrollTask;
    private Paint centerPaint;
    private Paint otherPaint;

    /**
     * Pixel shift of all rows from their rest positions; positive moves them down. While dragging
     * it is folded back by a full row spacing whenever it passes half of one.
     */
    private float scrollOffset = 0F;
    private int viewHeight;
    private int viewWidth;
    private boolean measured = false;
    private boolean scrollEnabled = true;


    @SuppressLint("HandlerLeak")
    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        handler = new Handler() {
            public void handleMessage(Message msg) {
                // Within 10 pixels of rest the offset snaps to 0, the task is cancelled and the
                // listener is told; otherwise it moves 10 pixels toward zero per tick, e.g. 35,
                // 25, 15, 5, then 0.
                if (Math.abs(scrollOffset) < 10) {// 停止滚动
                    scrollOffset = 0;
                    if (scrollTask != null) {
                        scrollTask.cancel();
                        scrollTask = null;
                        notifySelected();
                    }
                } else {// 减速
                    // scrollOffset / |scrollOffset| is the sign, ±1, so the step always points
                    // toward zero.
                    scrollOffset = scrollOffset - scrollOffset / Math.abs(scrollOffset) * 10;

                }
                invalidate();
            }
        };
        initPaints();
    }

    /**
     * Returns 1 - (offset/radix)² clamped at 0: 1 at the centre, 0.75 at half the radix, 0 at or
     * beyond it.
     */
    private float getScale(float radix, float offset) {
        float scale = (float) (1f - Math.pow(offset / radix, 2));
        if (scale < 0) scale = 0;
        return scale;
    }

    private void notifySelected() {
        if (onSelectListener != null)
            onSelectListener.onSelected(items.get(selectedIndex));
    }

    private void drawCenter(Canvas canvas) {
        // The fade radius is a quarter of the view height, so rows farther than that from the
        // centre use the minimum size and alpha.
        float r = viewHeight / 4F;
        float scale = getScale(r, scrollOffset);

        float size = (maxTextSize - minTextSize) * scale + minTextSize;
        centerPaint.setTextSize(size);
        centerPaint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));

        float x = (float) (viewWidth / 2.0);
        float y = (float) (viewHeight / 2.0 + scrollOffset);
        Paint.FontMetricsInt fmi = centerPaint.getFontMetricsInt();
        // Subtracting the midpoint of the top and bottom font metrics puts the text's vertical
        // centre on y rather than its baseline.
        float centerTextY = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(items.get(selectedIndex), x, centerTextY, centerPaint);
        // Draws every row above the selection, then every row below it, including rows outside the
        // view.
        for (int i = 1; selectedIndex - i >= 0; i++) {
            drawItem(canvas, i, -1);
        }
        for (int i = 1; selectedIndex + i < items.size(); i++) {
            drawItem(canvas, i, 1);
        }
    }

    private void drawItem(Canvas canvas, int i, int flag) {
        // Row i sits 2.8 × minTextSize × i from the centre, shifted by the scroll; e.g.
        // minTextSize 20, i = 1 and offset 10 put it 66 pixels below the centre, or 46 above.
        float r = 2.8F * minTextSize * i + flag * scrollOffset;
        float scale = getScale(viewHeight / 4.0F, r);

        float size = (maxTextSize - minTextSize) * scale + minTextSize;
        otherPaint.setTextSize(size);
        otherPaint.setAlpha((int) ((maxAlpha - minAlpha) * scale + minAlpha));

        float y = (float) (viewHeight / 2.0 + r * flag);
        Paint.FontMetricsInt fmi = otherPaint.getFontMetricsInt();
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(items.get(selectedIndex + flag * i), (float) (viewWidth / 2.0), baseline, otherPaint);
    }

    private void onTouchDown(MotionEvent event) {
        // A new touch stops any running settle animation, so the drag continues from the current
        // offset.
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        lastTouchY = event.getY();
    }

    // 把第一个移动到最后
    private void moveFirstToEnd() {
        // Only in loop mode; otherwise the list is left alone and onTouchEvent moves selectedIndex
        // instead.
        if (loop) {
            String s = items.get(0);
            items.remove(0);
            items.add(s);
        }
    }

    // 把最后一个移动到最前
    private void moveLastToFront() {
        if (loop) {
            String s = items.get(items.size() - 1);
            items.remove(items.size() - 1);
            items.add(0, s);
        }
    }

    private void initPaints() {
        // Also creates the timer and an empty list, so onDraw and touch handling can run before
        // setData.
        timer = new Timer();
        items = new ArrayList<>();

        centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setTextAlign(Paint.Align.CENTER);
        centerPaint.setColor(ContextCompat.getColor(context, R.color.signin_common_red));

        otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        otherPaint.setStyle(Paint.Style.FILL);
        otherPaint.setTextAlign(Paint.Align.CENTER);
        otherPaint.setColor(ContextCompat.getColor(context, R.color.signin_datepicker_text2));
    }


    class SmoothScrollTask extends TimerTask {
        Handler handler;

        public SmoothScrollTask(Handler handler) {
            this.handler = handler;
        }

        public void run() {
            // Runs on the timer thread and only posts a message; the handler does all changes to
            // the view's state.
            handler.sendMessage(handler.obtainMessage());
        }
    }

    private void startSmoothScroll() {
        // A near-zero offset just snaps to 0, with no animation and no selection callback.
        if (Math.abs(scrollOffset) < 0.0001) scrollOffset = 0F;
        else {
            if (scrollTask != null) {
                scrollTask.cancel();
                scrollTask = null;
            }
            scrollTask = new SmoothScrollTask(handler);
            // First tick at once, then every 10 ms until the handler cancels the task.
            timer.schedule(scrollTask, 0, 10);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // With scrolling turned off every touch is refused, so onTouchEvent never runs.
        if (scrollEnabled)
            return super.dispatchTouchEvent(event);
        else
            return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (measured && !items.isEmpty())
            drawCenter(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new timer is needed after a detach, because a cancelled Timer cannot schedule tasks
        // again.
        if (timer == null)
            timer = new Timer();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the timer's thread; attaching again starts a new one.
        timer.cancel();
        timer = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        // E.g. a 350 pixel high view gets maxTextSize 50 and minTextSize about 22.7, giving a row
        // spacing of about 63.6.
        maxTextSize = viewHeight / 7F;
        minTextSize = maxTextSize / 2.2F;
        measured = true;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += (y - lastTouchY);
                // Past half a row spacing downward the row above becomes selected and the offset
                // drops by a full spacing so the rows keep moving smoothly; e.g. with spacing 60,
                // offset 35 becomes -25.
                if (scrollOffset > (2.8F * minTextSize) / 2.0F) {
                    // 如果数据不允许循环
                    if (!loop && selectedIndex == 0) {
                        // At the first item without looping the offset grows but the selection
                        // stays.
                        lastTouchY = y;
                        invalidate();
                        break;
                    }
                    if (!loop) {
                        selectedIndex--;
                    }
                    moveLastToFront();
                    // 索引滚动
                    scrollOffset = scrollOffset - 2.8F * minTextSize;
                } else if (scrollOffset < (-2.8F * minTextSize) / 2.0F) {
                    // 如果已经是最后一项
                    if (selectedIndex == items.size() - 1) {
                        // At the last item the selection stays and the offset is not folded back.
                        lastTouchY = y;
                        invalidate();
                        break;
                    }
                    if (!loop) {
                        selectedIndex++;
                    }
                    moveFirstToEnd();
                    //索引滚动
                    scrollOffset = scrollOffset + 2.8F * minTextSize;
                }
                lastTouchY = y;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Release starts the settle animation from wherever the offset is.
                startSmoothScroll();
                break;
        }
        // Consumes every event so the view keeps receiving the rest of the gesture.
        return true;
    }

    public interface OnSelectListener {
        void onSelected(String text);
    }

    /**
     * 设置允许滚动
     *
     * @param scrollEnabled scrollEnabled
     */
    public void setCanScroll(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    /**
     * 设置数据
     *
     * @param items items
     */
    public void setData(List<String> items) {
        this.items = items;
        // Starts a quarter of the way down the list, e.g. 12 items select index 3; the list is
        // kept by reference.
        selectedIndex = items.size() / 4;
        invalidate();
    }

    /**
     * 是否循环，默认true
     *
     * @param loop loop
     */
    public void setIsLoop(boolean loop) {
        this.loop = loop;
    }

    /**
     * 设置选择监听
     *
     * @param onSelectListener onSelectListener
     */
    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * 选择哪项
     *
     * @param selected selected
     */
    public void setSelected(int selected) {
        selectedIndex = selected;
        if (loop) {
            // In loop mode the list is rotated until the chosen entry sits at index size / 2,
            // leaving rows on both sides; e.g. 10 items and index 8 give distance -3, so three
            // items move from the front to the end and selectedIndex ends at 5.
            int distance = items.size() / 2 - selectedIndex;
            if (distance < 0)
                for (int i = 0; i < -distance; i++) {
                    moveFirstToEnd();
                    selectedIndex--;
                }
            else if (distance > 0)
                for (int i = 0; i < distance; i++) {
                    moveLastToFront();
                    selectedIndex++;
                }
        }

        invalidate();
    }

    /**
     * 选择某项
     *
     * @param mSelectItem mSelectItem
     */
    public void setSelected(String mSelectItem) {
        // Selects the first entry equal to the text; if none matches, nothing changes.
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).equals(mSelectItem)) {
                setSelected(i);
                break;
            }
    }

}
