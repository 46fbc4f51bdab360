package com.melrimex.mvp.data.api.model;

/**
 * Item of PlacesResponse from getPlaces. Coordinates are doubles, as in Park.
 */
public class Place2 {
    @c.b.c.x.c_2("lat")
    public double lat;

    @c.b.c.x.c_2("lng")
    public double lng;

    @c.b.c.x.c_2("id")
    public int id;

    @c.b.c.x.c_2("name")
    public String name;
}
