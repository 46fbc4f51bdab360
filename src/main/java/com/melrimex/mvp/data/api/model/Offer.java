/*
 * Gson-mapped offer from get_my_offers: its own id, its park id, creation and leaving times as
 * long, and concierge coordinates, also read as long.
 */
package com.melrimex.mvp.data.api.model;

import com.google.gson.annotations.SerializedName;

public class Offer {
    @SerializedName("id")
    public int id;

    @SerializedName("park_id")
    public int parkId;

    @SerializedName("time_create")
    public long timeCreate;

    @SerializedName("time_leaving")
    public long timeLeaving;

    @SerializedName("concierge_lat")
    public long conciergeLat;

    @SerializedName("concierge_lng")
    public long conciergeLng;
}
