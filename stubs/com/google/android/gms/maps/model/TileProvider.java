package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' TileProvider: where a tile overlay's images come from. Nothing is
 * drawn here, so no tile is ever asked for.
 */
public interface TileProvider {
}
