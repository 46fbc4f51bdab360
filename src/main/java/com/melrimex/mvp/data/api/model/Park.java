/*
 * Parking location nested in Car: id, latitude and longitude as double, time as long, and sign_id.
 */
package com.melrimex.mvp.data.api.model;

import com.google.gson.annotations.SerializedName;

public class Park {
    @SerializedName("id")
    public int id;

    @SerializedName("lat")
    public double lat;

    @SerializedName("lng")
    public double lng;

    @SerializedName("time")
    public long time;

    @SerializedName("sign_id")
    public int signId;

}
