package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' TileOverlay: a tile layer kept by the map with its provider.
 */
public final class TileOverlay {

    private final TileOverlayOptions options;
    private final Runnable onRemove;

    /** Made by GoogleMap.addTileOverlay; onRemove takes it off the map. */
    public TileOverlay(TileOverlayOptions options, Runnable onRemove) {
        this.options = options;
        this.onRemove = onRemove;
    }

    public TileProvider getTileProvider() {
        return options.tileProvider;
    }

    public void remove() {
        onRemove.run();
    }
}
