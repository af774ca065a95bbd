// Stand-in for the AMap map SDK (com.amap.api.maps, not served; its renderer is native): the map
// controller. It keeps the camera (target, zoom) and the markers, calls the listeners, and is drawn
// by a plain view (MapSurface) that SupportMapFragment creates.
package com.amap.api.maps;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Markers may be added, changed and removed from any thread; listeners are called on the main
 * thread, camera-change listeners after each move. Camera changes apply at once (animateCamera
 * does not animate). One info window is open at a time.
 */
public class AMap {
    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 19f;
    /** View size assumed until the map view has been laid out. */
    static final int DEFAULT_WIDTH = 1080;
    static final int DEFAULT_HEIGHT = 1920;

    public interface InfoWindowAdapter {
        /** The whole window shown above the marker, or null to try getInfoContents. */
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        /** True when handled; false lets the map show the marker's info window. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    /** Callback of a camera move; no caller passes one. */
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings(this);
    private final List<Marker> markers = new ArrayList<>();
    private final Marker.Owner markerOwner = new MarkerOwner();
    // Like the SDK, the camera starts over Beijing.
    private volatile CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);
    private volatile int width;
    private volatile int height;
    private volatile MapSurface view;
    private boolean loaded;
    private Marker infoWindowMarker;
    /** Camera moves waiting for the map view's first size. */
    private final List<CameraUpdate> pendingMoves = new ArrayList<>();

    private volatile InfoWindowAdapter infoWindowAdapter;
    private volatile OnMapClickListener mapClickListener;
    private volatile OnMarkerClickListener markerClickListener;
    private volatile OnCameraChangeListener cameraChangeListener;
    private volatile OnMapLoadedListener mapLoadedListener;

    AMap() {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    /** Called once, after the map view's first layout. */
    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        mapLoadedListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        synchronized (pendingMoves) {
            // Like the SDK, a move asked for before the map view has its size waits for it.
            if (view != null && (width <= 0 || height <= 0)) {
                pendingMoves.add(update);
                return;
            }
        }
        changeCamera(update.apply(camera, viewWidth(), viewHeight()), true);
    }

    /**
     * Only this one-argument form exists here; the SDK also has overloads that take a
     * CancelableCallback and a duration in milliseconds.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        return new Projection(camera, viewWidth(), viewHeight());
    }

    /**
     * Metres per pixel at the camera's target and zoom (Web Mercator, 256-pixel tiles).
     */
    public float getScalePerPixel() {
        CameraPosition position = camera;
        return (float) (156543.03392 * Math.cos(Math.toRadians(position.target.latitude))
                / Math.pow(2, position.zoom));
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markerOwner, options);
        synchronized (markers) {
            markers.add(marker);
        }
        invalidate();
        return marker;
    }

    /** Removes every marker and the info window. */
    public void clear() {
        synchronized (markers) {
            markers.clear();
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                closeInfoWindow();
            }
        });
        invalidate();
    }

    /** The markers inside the visible region, in the order they were added. */
    public List<Marker> getMapScreenMarkers() {
        LatLngBounds visible = getProjection().getVisibleRegion().latLngBounds;
        List<Marker> result = new ArrayList<>();
        for (Marker marker : markers()) {
            if (visible.contains(marker.getPosition())) {
                result.add(marker);
            }
        }
        return result;
    }

    // ---- used by MapSurface ----

    void attach(MapSurface surface) {
        view = surface;
    }

    void detach(MapSurface surface) {
        if (view == surface) {
            view = null;
            infoWindowMarker = null;
        }
    }

    void setViewSize(int w, int h) {
        width = w;
        height = h;
        List<CameraUpdate> moves;
        synchronized (pendingMoves) {
            moves = new ArrayList<>(pendingMoves);
            pendingMoves.clear();
        }
        for (CameraUpdate move : moves) {
            moveCamera(move);
        }
    }

    CameraPosition getCamera() {
        return camera;
    }

    List<Marker> markers() {
        synchronized (markers) {
            return new ArrayList<>(markers);
        }
    }

    Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    void onLaidOut() {
        if (loaded) {
            return;
        }
        loaded = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnMapLoadedListener listener = mapLoadedListener;
                if (listener != null) {
                    listener.onMapLoaded();
                }
            }
        });
    }

    void markerTapped(Marker marker) {
        OnMarkerClickListener listener = markerClickListener;
        if (listener == null || !listener.onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
    }

    void mapTapped(LatLng latLng) {
        OnMapClickListener listener = mapClickListener;
        if (listener != null) {
            listener.onMapClick(latLng);
        }
    }

    /** Moves the target by a drag of (dx, dy) pixels; finished at the end of the drag. */
    void panBy(float dx, float dy, boolean finished) {
        CameraPosition position = camera;
        Projection projection = getProjection();
        Point center = projection.toScreenLocation(position.target);
        LatLng target = projection.fromScreenLocation(
                new Point(Math.round(center.x + dx), Math.round(center.y + dy)));
        changeCamera(new CameraPosition(target, position.zoom, position.tilt, position.bearing), finished);
    }

    void invalidate() {
        MapSurface surface = view;
        if (surface != null) {
            surface.postInvalidate();
        }
    }

    private int viewWidth() {
        return width > 0 ? width : DEFAULT_WIDTH;
    }

    private int viewHeight() {
        return height > 0 ? height : DEFAULT_HEIGHT;
    }

    private void changeCamera(CameraPosition position, final boolean finished) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom));
        final CameraPosition moved = new CameraPosition(position.target, zoom, position.tilt, position.bearing);
        camera = moved;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                MapSurface surface = view;
                if (surface != null) {
                    surface.cameraMoved();
                }
                OnCameraChangeListener listener = cameraChangeListener;
                if (listener != null) {
                    listener.onCameraChange(moved);
                    if (finished) {
                        listener.onCameraChangeFinish(moved);
                    }
                }
            }
        });
    }

    private void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    /** Main thread only. */
    private void openInfoWindow(Marker marker) {
        MapSurface surface = view;
        synchronized (markers) {
            if (surface == null || !markers.contains(marker)) {
                return;
            }
        }
        InfoWindowAdapter adapter = infoWindowAdapter;
        View window = null;
        if (adapter != null) {
            window = adapter.getInfoWindow(marker);
            if (window == null) {
                window = adapter.getInfoContents(marker);
            }
        }
        if (window == null && !TextUtils.isEmpty(marker.getTitle())) {
            // The SDK's own window: title, and the snippet under it.
            TextView text = new TextView(surface.getContext());
            text.setBackgroundColor(0xFFFFFFFF);
            text.setPadding(16, 8, 16, 8);
            text.setText(TextUtils.isEmpty(marker.getSnippet())
                    ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
            window = text;
        }
        if (window == null) {
            return;
        }
        infoWindowMarker = marker;
        surface.setInfoWindow(window);
    }

    /** Main thread only. */
    private void closeInfoWindow() {
        infoWindowMarker = null;
        MapSurface surface = view;
        if (surface != null) {
            surface.setInfoWindow(null);
        }
    }

    private class MarkerOwner implements Marker.Owner {
        @Override
        public void showInfoWindow(final Marker marker) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    openInfoWindow(marker);
                }
            });
        }

        @Override
        public void hideInfoWindow(final Marker marker) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (infoWindowMarker == marker) {
                        closeInfoWindow();
                    }
                }
            });
        }

        @Override
        public void removeMarker(Marker marker) {
            // An open info window stays where the marker was until it is hidden, another one
            // opens or the map is cleared (ClusterManager replaces the tapped marker on the move
            // that follows the tap).
            synchronized (markers) {
                markers.remove(marker);
            }
            AMap.this.invalidate();
        }

        @Override
        public void invalidate() {
            AMap.this.invalidate();
        }

        @Override
        public void postToMain(Runnable task, long delayMillis) {
            mainHandler.postDelayed(task, delayMillis);
        }
    }
}
