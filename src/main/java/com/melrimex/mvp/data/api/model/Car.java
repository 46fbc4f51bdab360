package com.melrimex.mvp.data.api.model;

import java.util.List;

/**
 * One entry of CarsResponse.cars. Followers and the current park come back nested inside it.
 */
public class Car {

    @c.b.c.x.c_2("id")
    public int id;

    @c.b.c.x.c_2("token")
    public String token;

    @c.b.c.x.c_2("name")
    public String name;

    @c.b.c.x.c_2("owner_name")
    public String ownerName;

    @c.b.c.x.c_2("status")
    public int status;

    @c.b.c.x.c_2("followers")
    public List<Follower> followers;

    @c.b.c.x.c_2("park")
    public Park park;

}
