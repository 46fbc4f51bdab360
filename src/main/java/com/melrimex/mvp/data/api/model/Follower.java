/*
 * Follower of a car; its empty-string initializers give name and userId non-null values when built
 * through its constructor.
 */
package com.melrimex.mvp.data.api.model;

import com.google.gson.annotations.SerializedName;

public class Follower {
    @SerializedName("name")
    public String name = "";

    @SerializedName("user_id")
    public String userId = "";

    @SerializedName("id")
    public int id;
}
