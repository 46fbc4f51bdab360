/*
 * Gson-mapped car entry from get_cars, holding its id, token, name, owner name, numeric status,
 * follower list and current Park; reference fields may be null when their keys are absent.
 */
package com.melrimex.mvp.data.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Car {

    @SerializedName("id")
    public int id;

    @SerializedName("token")
    public String token;

    @SerializedName("name")
    public String name;

    @SerializedName("owner_name")
    public String ownerName;

    @SerializedName("status")
    public int status;

    @SerializedName("followers")
    public List<Follower> followers;

    @SerializedName("park")
    public Park park;

}
