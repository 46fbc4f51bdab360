package com.melrimex.mvp.data.api.model;

import java.util.List;

/**
 * Reply to getPlaces. The list has no default, so it may be null.
 */
public class PlacesResponse{
    @c.b.c.x.c_2("places")
    public List<Place2> places;
}
