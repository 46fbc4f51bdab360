package com.melrimex.mvp.data.api.model;

/**
 * Reply to addPlace. Only the new place's id is returned.
 */
public class AddPlaceResponse {
    @c.b.c.x.c_2("id")
    public int id;
}
