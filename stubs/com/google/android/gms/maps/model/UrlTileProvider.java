package com.google.android.gms.maps.model;

import java.net.URL;

/**
 * Stand-in for Google Maps' UrlTileProvider: a tile provider giving the address of each tile
 * (x, y at a zoom), with the tiles' size in pixels.
 */
public abstract class UrlTileProvider implements TileProvider {

    private final int width;
    private final int height;

    public UrlTileProvider(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The tile's address, or null when there is no tile there. */
    public abstract URL getTileUrl(int x, int y, int zoom);
}
