package com.melrimex.mvp.data.api.model;

/**
 * Reply to addCar, carrying the new car's id, name and token.
 */
public class AddCarResponse {
    @c.b.c.x.c_2("id")
    public int id;

    @c.b.c.x.c_2("name")
    public String name;

    @c.b.c.x.c_2("token")
    public String token;
}
