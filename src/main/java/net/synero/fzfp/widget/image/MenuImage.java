package net.synero.fzfp.widget.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 菜单图标，高度与宽度相同的正方形ImageView
 */
public class MenuImage extends ImageView {

    public MenuImage(Context context) {
        super(context);
    }

    public MenuImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = getMeasuredWidth();
        setMeasuredDimension(size, size);
    }
}
