package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Stand-in for Google Maps' Projection: converts between points of the map view (pixels) and
 * places on the map, for the camera and view size it was taken with. Web-mercator: the whole
 * world is 256 dp wide at zoom 0 and doubles with each zoom level; the camera target sits at the
 * centre of the view's area inside the padding.
 */
public final class Projection {

    private static final double MAX_LATITUDE = 85.05112878;

    private final CameraPosition camera;
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;
    private final double worldSize;

    /** A view of width x height pixels with padding {left, top, right, bottom}. */
    Projection(CameraPosition camera, int width, int height, int[] padding, float density) {
        this.camera = camera;
        this.left = padding[0];
        this.top = padding[1];
        this.right = width - padding[2];
        this.bottom = height - padding[3];
        this.worldSize = 256.0 * density * Math.pow(2, camera.zoom);
    }

    private static double worldX(double lng) {
        return (lng + 180.0) / 360.0;
    }

    private static double worldY(double lat) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, lat))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private double centreX() {
        return (left + right) / 2.0;
    }

    private double centreY() {
        return (top + bottom) / 2.0;
    }

    public Point toScreenLocation(LatLng location) {
        double dx = worldX(location.longitude) - worldX(camera.target.longitude);
        // the shorter way round the world
        dx = dx - Math.floor(dx + 0.5);
        double dy = worldY(location.latitude) - worldY(camera.target.latitude);
        return new Point((int) Math.round(centreX() + dx * worldSize),
                (int) Math.round(centreY() + dy * worldSize));
    }

    LatLng fromScreen(double x, double y) {
        double wx = worldX(camera.target.longitude) + (x - centreX()) / worldSize;
        double wy = worldY(camera.target.latitude) + (y - centreY()) / worldSize;
        wy = Math.max(0.0, Math.min(1.0, wy));
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
        return new LatLng(lat, wx * 360.0 - 180.0);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng topLeft = fromScreen(left, top);
        LatLng bottomRight = fromScreen(right, bottom);
        return new VisibleRegion(new LatLngBounds(
                new LatLng(bottomRight.latitude, topLeft.longitude),
                new LatLng(topLeft.latitude, bottomRight.longitude)));
    }
}
