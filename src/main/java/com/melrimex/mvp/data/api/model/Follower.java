package com.melrimex.mvp.data.api.model;

public class Follower {
    /**
     * Both strings start empty rather than null, so reading them needs no null check unless
     * something assigns null.
     */
    @c.b.c.x.c_2("name")
    public String name = "";

    @c.b.c.x.c_2("user_id")
    public String userId = "";

    @c.b.c.x.c_2("id")
    public int id;
}
