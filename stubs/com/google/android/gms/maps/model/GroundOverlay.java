package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for Google Maps' GroundOverlay: an image on the ground kept by the map; a tap inside
 * its (rotated) rectangle is an overlay click when it is clickable.
 */
public final class GroundOverlay {

    private static final double METRES_PER_DEGREE = 111320.0;

    private final GroundOverlayOptions options;
    private final Runnable onRemove;
    private boolean removed;

    /** Made by GoogleMap.addGroundOverlay; onRemove takes it off the map. */
    public GroundOverlay(GroundOverlayOptions options, Runnable onRemove) {
        if (options.image == null || options.position == null) {
            throw new IllegalArgumentException("Options need an image and a position");
        }
        this.options = options;
        this.onRemove = onRemove;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public float getWidth() {
        return options.width;
    }

    /** Height in metres: the width scaled by the image's aspect ratio. */
    public float getHeight() {
        Bitmap b = options.image.getBitmap();
        return b == null || b.getWidth() == 0 ? options.width : options.width * b.getHeight() / b.getWidth();
    }

    public float getBearing() {
        return options.bearing;
    }

    public float getZIndex() {
        return options.zIndex;
    }

    public boolean isClickable() {
        return options.clickable;
    }

    /** Whether the point lies on the image, turned by its bearing about its centre. */
    public boolean contains(LatLng point) {
        LatLng c = options.position;
        double east = (point.longitude - c.longitude) * METRES_PER_DEGREE * Math.cos(Math.toRadians(c.latitude));
        double north = (point.latitude - c.latitude) * METRES_PER_DEGREE;
        double rad = Math.toRadians(options.bearing);
        // into the image's own axes: x along its width, y along its height (up)
        double x = east * Math.cos(rad) - north * Math.sin(rad);
        double y = east * Math.sin(rad) + north * Math.cos(rad);
        return Math.abs(x) <= getWidth() / 2 && Math.abs(y) <= getHeight() / 2;
    }

    public void remove() {
        if (!removed) {
            removed = true;
            onRemove.run();
        }
    }
}
