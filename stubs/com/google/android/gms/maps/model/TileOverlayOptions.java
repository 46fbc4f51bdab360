package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' TileOverlayOptions: a layer of tiles over the base map.
 */
public final class TileOverlayOptions {

    TileProvider tileProvider;

    public TileOverlayOptions() {
    }

    public TileOverlayOptions tileProvider(TileProvider provider) {
        tileProvider = provider;
        return this;
    }

    public TileProvider getTileProvider() {
        return tileProvider;
    }
}
