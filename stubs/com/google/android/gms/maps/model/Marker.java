package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' Marker: a pin kept by the map; a tap on its icon is a marker click.
 */
public final class Marker {

    private final MarkerOptions options;
    private final Runnable onRemove;
    private boolean removed;

    /** Made by GoogleMap.addMarker; onRemove takes it off the map. */
    public Marker(MarkerOptions options, Runnable onRemove) {
        this.options = options;
        this.onRemove = onRemove;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public BitmapDescriptor getIcon() {
        return options.icon;
    }

    public float getAnchorU() {
        return options.anchorU;
    }

    public float getAnchorV() {
        return options.anchorV;
    }

    public float getZIndex() {
        return options.zIndex;
    }

    /** Takes the marker off the map; later calls do nothing. */
    public void remove() {
        if (!removed) {
            removed = true;
            onRemove.run();
        }
    }
}
