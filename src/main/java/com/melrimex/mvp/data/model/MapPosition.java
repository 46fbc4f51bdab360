/*
 * Map camera position that Gson fills from the JSON keys lat, lng and zoom.
 */
package com.melrimex.mvp.data.model;

import com.google.gson.annotations.SerializedName;

public class MapPosition {
    @SerializedName("lat")
    public double lat;
    @SerializedName("lng")
    public double lng;
    @SerializedName("zoom")
    public float zoom;
}
