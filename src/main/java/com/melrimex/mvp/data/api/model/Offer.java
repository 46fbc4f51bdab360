package com.melrimex.mvp.data.api.model;

/**
 * Item of OffersResponse. Times and concierge coordinates are long integers, unlike Park's double
 * lat and lng.
 */
public class Offer {
    @c.b.c.x.c_2("id")
    public int id;

    @c.b.c.x.c_2("park_id")
    public int parkId;

    @c.b.c.x.c_2("time_create")
    public long timeCreate;

    @c.b.c.x.c_2("time_leaving")
    public long timeLeaving;

    @c.b.c.x.c_2("concierge_lat")
    public long conciergeLat;

    @c.b.c.x.c_2("concierge_lng")
    public long conciergeLng;
}
