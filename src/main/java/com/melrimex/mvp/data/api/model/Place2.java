/*
 * Saved place from get_places, with id, name, and double latitude and longitude keyed lat and lng.
 */
package com.melrimex.mvp.data.api.model;

import com.google.gson.annotations.SerializedName;

public class Place2 {
    @SerializedName("lat")
    public double lat;

    @SerializedName("lng")
    public double lng;

    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;
}
