package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Stand-in for Google Maps' CameraUpdate: a change of the camera, made by
 * {@link CameraUpdateFactory}.
 */
public abstract class CameraUpdate {

    CameraUpdate() {
    }

    /** The camera after this change is applied to current. */
    abstract CameraPosition apply(CameraPosition current);
}
