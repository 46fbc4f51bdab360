package com.melrimex.mvp.data.api.model;

/**
 * Where a Car is parked. Coordinates are doubles and time is a long.
 */
public class Park {
    @c.b.c.x.c_2("id")
    public int id;

    @c.b.c.x.c_2("lat")
    public double lat;

    @c.b.c.x.c_2("lng")
    public double lng;

    @c.b.c.x.c_2("time")
    public long time;

    @c.b.c.x.c_2("sign_id")
    public int signId;

}
