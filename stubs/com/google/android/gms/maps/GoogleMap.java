package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Maps' GoogleMap. It draws nothing: it keeps the camera, the markers, the
 * ground and tile overlays and the my-location flag, and works out its projection from the camera
 * and its view's size. A tap on the view becomes a marker click (on a marker's icon), else a
 * ground overlay click (inside a clickable overlay), else a map click; a drag pans the camera.
 * Camera moves happen at once; the camera-idle listener is told afterwards on the main thread.
 * Marker icons are hit-tested upright (a rotation is not applied).
 */
public class GoogleMap {

    /** Size of the default marker pin in dp. */
    private static final float PIN_WIDTH_DP = 27f;
    private static final float PIN_HEIGHT_DP = 43f;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private View view;

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private float minZoom = 2f;
    private float maxZoom = 21f;
    private final int[] padding = new int[4];
    private final UiSettings uiSettings = new UiSettings();
    private boolean myLocationEnabled;
    private boolean idlePending;

    private final List<Marker> markers = new ArrayList<>();
    private final List<GroundOverlay> groundOverlays = new ArrayList<>();
    private final List<TileOverlay> tileOverlays = new ArrayList<>();

    private OnCameraIdleListener cameraIdleListener;
    private OnGroundOverlayClickListener groundOverlayClickListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;

    GoogleMap(Context context) {
        this.context = context;
    }

    void setView(View view) {
        this.view = view;
    }

    // camera

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** For the current camera and view size. */
    public Projection getProjection() {
        int w = view != null ? view.getWidth() : 0;
        int h = view != null ? view.getHeight() : 0;
        return new Projection(camera, w, h, padding, context.getResources().getDisplayMetrics().density);
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.apply(camera);
        camera = new CameraPosition(next.target, Math.max(minZoom, Math.min(maxZoom, next.zoom)));
        cameraMoved();
    }

    /** Moves the camera at once (no animation is shown) and then tells the callback it finished. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            main.post(callback::onFinish);
        }
    }

    public void setMaxZoomPreference(float zoom) {
        maxZoom = Math.max(2f, Math.min(21f, zoom));
        minZoom = Math.min(minZoom, maxZoom);
        moveCamera(CameraUpdateFactory.newLatLng(camera.target));
    }

    public void setMinZoomPreference(float zoom) {
        minZoom = Math.max(2f, Math.min(21f, zoom));
        maxZoom = Math.max(maxZoom, minZoom);
        moveCamera(CameraUpdateFactory.newLatLng(camera.target));
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
    }

    /** Tells the camera-idle listener once, after what is now running. */
    void cameraMoved() {
        if (!idlePending) {
            idlePending = true;
            main.post(() -> {
                idlePending = false;
                if (cameraIdleListener != null) {
                    cameraIdleListener.onCameraIdle();
                }
            });
        }
    }

    // settings

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Needs a location permission, as on a device. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled
                && context.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED
                && context.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** Checks the style (not kept: nothing is drawn); false when its JSON cannot be read. */
    public boolean setMapStyle(MapStyleOptions options) {
        if (options != null) {
            try {
                new JSONArray(options.getJson());
            } catch (JSONException e) {
                return false;
            }
        }
        return true;
    }

    // shapes

    public Marker addMarker(MarkerOptions options) {
        Marker[] made = new Marker[1];
        made[0] = new Marker(options, () -> markers.remove(made[0]));
        markers.add(made[0]);
        return made[0];
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay[] made = new GroundOverlay[1];
        made[0] = new GroundOverlay(options, () -> groundOverlays.remove(made[0]));
        groundOverlays.add(made[0]);
        return made[0];
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay[] made = new TileOverlay[1];
        made[0] = new TileOverlay(options, () -> tileOverlays.remove(made[0]));
        tileOverlays.add(made[0]);
        return made[0];
    }

    /** The markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    /** The ground overlays on the map, oldest first. */
    public List<GroundOverlay> getGroundOverlays() {
        return Collections.unmodifiableList(groundOverlays);
    }

    public List<TileOverlay> getTileOverlays() {
        return Collections.unmodifiableList(tileOverlays);
    }

    // listeners

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnGroundOverlayClickListener(OnGroundOverlayClickListener listener) {
        groundOverlayClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    // touches on the view

    /** A tap at (x, y) in view pixels: the topmost marker hit, else clickable overlay, else the map. */
    void tap(float x, float y) {
        Projection projection = getProjection();
        float density = context.getResources().getDisplayMetrics().density;
        Marker marker = null;
        for (Marker m : markers) {
            Bitmap b = m.getIcon() != null ? m.getIcon().getBitmap() : null;
            float w = b != null ? b.getWidth() : PIN_WIDTH_DP * density;
            float h = b != null ? b.getHeight() : PIN_HEIGHT_DP * density;
            Point p = projection.toScreenLocation(m.getPosition());
            float left = p.x - m.getAnchorU() * w;
            float top = p.y - m.getAnchorV() * h;
            if (x >= left && x <= left + w && y >= top && y <= top + h
                    && (marker == null || m.getZIndex() >= marker.getZIndex())) {
                marker = m;
            }
        }
        if (marker != null) {
            if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                // default: bring the marker to the centre
                animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()), 250, null);
            }
            return;
        }
        LatLng point = projection.fromScreen(x, y);
        GroundOverlay overlay = null;
        for (GroundOverlay o : groundOverlays) {
            if (o.isClickable() && o.contains(point) && (overlay == null || o.getZIndex() >= overlay.getZIndex())) {
                overlay = o;
            }
        }
        if (overlay != null) {
            if (groundOverlayClickListener != null) {
                groundOverlayClickListener.onGroundOverlayClick(overlay);
            }
            return;
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    /** A drag by (dx, dy) pixels: the map follows the finger. */
    void pan(float dx, float dy) {
        int w = view != null ? view.getWidth() : 0;
        int h = view != null ? view.getHeight() : 0;
        float cx = (padding[0] + w - padding[2]) / 2f;
        float cy = (padding[1] + h - padding[3]) / 2f;
        camera = new CameraPosition(getProjection().fromScreen(cx - dx, cy - dy), camera.zoom);
    }

    /** Told when an animated camera move ends. */
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    /** Told when the camera stops moving. */
    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    /** Told of a tap on a clickable ground overlay. */
    public interface OnGroundOverlayClickListener {
        void onGroundOverlayClick(GroundOverlay groundOverlay);
    }

    /** Told of a tap on the map that hit no marker or clickable overlay. */
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    /** Told of a tap on a marker; returning false also centres the camera on it. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
