// Stand-in for the AMap map SDK (com.amap.api.maps, not served; its renderer is native): the plain
// map view. It draws the tile grid, the markers' icons at their projected points and a scale bar,
// holds the info window above its marker, pans on a drag and reports taps.
package com.amap.api.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;

import java.util.List;

@SuppressLint("ViewConstructor")
class MapSurface extends FrameLayout {
    private static final int LAND_COLOR = 0xFFF2EFE9;
    private static final int GRID_COLOR = 0xFFDDD8CE;

    private final AMap map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final float density;
    private final int touchSlop;
    private View infoWindow;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean dragging;

    MapSurface(Context context, AMap map) {
        super(context);
        this.map = map;
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
        setBackgroundColor(LAND_COLOR);
        map.attach(this);
    }

    /** Shows the view as the info window, or none for null. Main thread only. */
    void setInfoWindow(View window) {
        if (infoWindow != null) {
            removeView(infoWindow);
        }
        infoWindow = window;
        if (window != null) {
            ViewParent parent = window.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(window);
            }
            addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /** Main thread only. */
    void cameraMoved() {
        if (infoWindow != null) {
            requestLayout();
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        map.setViewSize(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Marker marker = map.getInfoWindowMarker();
        if (infoWindow != null && marker != null) {
            // Centred over the top edge of the marker's icon.
            Rect icon = iconRect(marker, map.getProjection());
            int w = infoWindow.getMeasuredWidth();
            int h = infoWindow.getMeasuredHeight();
            int x = icon.centerX() - w / 2;
            infoWindow.layout(x, icon.top - h, x + w, icon.top);
        }
        if (getWidth() > 0 && getHeight() > 0) {
            map.onLaidOut();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = map.getProjection();
        // No map imagery is drawn, unlike the SDK, whose view renders map tiles; only this grid,
        // the markers and the scale bar show.
        drawGrid(canvas, map.getCamera());
        for (Marker marker : map.markers()) {
            Rect rect = iconRect(marker, projection);
            paint.setAlpha(Math.round(255 * Math.max(0f, Math.min(1f, marker.getAlpha()))));
            Bitmap bitmap = bitmapOf(marker);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, rect, paint);
            } else {
                // A marker without a usable icon is a plain dot here, where the SDK draws its
                // default pin image.
                paint.setColor(0xFF3F8EF7);
                paint.setAlpha(Math.round(255 * marker.getAlpha()));
                canvas.drawCircle(rect.exactCenterX(), rect.exactCenterY(), rect.width() / 2f, paint);
            }
        }
        if (map.getUiSettings().isScaleControlsEnabled()) {
            drawScaleBar(canvas);
        }
    }

    /**
     * Only a one-finger drag pans here; there is no pinch or double-tap zoom and no rotate or tilt
     * gesture, all of which the SDK's map view has.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (infoWindow != null && x >= infoWindow.getLeft() && x < infoWindow.getRight()
                        && y >= infoWindow.getTop() && y < infoWindow.getBottom()) {
                    return false; // a touch on the info window is not a touch on the map
                }
                downX = lastX = x;
                downY = lastY = y;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && map.getUiSettings().isScrollGesturesEnabled()
                        && Math.hypot(x - downX, y - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    map.panBy(lastX - x, lastY - y, false);
                    lastX = x;
                    lastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    map.panBy(lastX - x, lastY - y, true);
                } else if (Math.hypot(x - downX, y - downY) <= touchSlop) {
                    tap(x, y);
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    map.panBy(0, 0, true);
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    /** The top-most marker under the point gets the tap, else the map. */
    private void tap(float x, float y) {
        Projection projection = map.getProjection();
        List<Marker> markers = map.markers();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (iconRect(marker, projection).contains(Math.round(x), Math.round(y))) {
                map.markerTapped(marker);
                return;
            }
        }
        map.mapTapped(projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
    }

    private static Bitmap bitmapOf(Marker marker) {
        Bitmap bitmap = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
        // Icons recycled by their owner are not drawn.
        return bitmap == null || bitmap.isRecycled() ? null : bitmap;
    }

    /** Where the marker's icon is drawn: its anchor point on the marker's position. */
    private Rect iconRect(Marker marker, Projection projection) {
        Point point = projection.toScreenLocation(marker.getPosition());
        Bitmap bitmap = bitmapOf(marker);
        int w = bitmap != null ? bitmap.getWidth() : Math.round(16 * density);
        int h = bitmap != null ? bitmap.getHeight() : Math.round(16 * density);
        int left = Math.round(point.x - marker.getAnchorU() * w);
        int top = Math.round(point.y - marker.getAnchorV() * h);
        return new Rect(left, top, left + w, top + h);
    }

    /** Lines along the 256-pixel tile edges, so a pan is visible. */
    private void drawGrid(Canvas canvas, CameraPosition camera) {
        double size = Projection.worldSize(camera.zoom);
        double left = Projection.worldX(camera.target.longitude) * size - getWidth() / 2.0;
        double top = Projection.worldY(camera.target.latitude) * size - getHeight() / 2.0;
        double tile = Projection.TILE_SIZE;
        paint.setColor(GRID_COLOR);
        paint.setStrokeWidth(1);
        for (double x = Math.ceil(left / tile) * tile - left; x < getWidth(); x += tile) {
            canvas.drawLine((float) x, 0, (float) x, getHeight(), paint);
        }
        for (double y = Math.ceil(top / tile) * tile - top; y < getHeight(); y += tile) {
            canvas.drawLine(0, (float) y, getWidth(), (float) y, paint);
        }
    }

    /** A bar of a round length (1, 2 or 5 times a power of ten metres), at most 100 dp long. */
    private void drawScaleBar(Canvas canvas) {
        double metresPerPixel = map.getScalePerPixel();
        double longest = 100 * density * metresPerPixel;
        double step = Math.pow(10, Math.floor(Math.log10(longest)));
        double metres = longest >= 5 * step ? 5 * step : longest >= 2 * step ? 2 * step : step;
        float length = (float) (metres / metresPerPixel);
        float x = 12 * density;
        float y = getHeight() - 12 * density;
        paint.setColor(Color.DKGRAY);
        paint.setStrokeWidth(2 * density);
        canvas.drawLine(x, y, x + length, y, paint);
        paint.setTextSize(11 * density);
        String label = metres >= 1000 ? Math.round(metres / 1000) + "公里" : Math.round(metres) + "米";
        canvas.drawText(label, x, y - 4 * density, paint);
    }
}
