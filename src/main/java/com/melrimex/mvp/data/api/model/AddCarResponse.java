/*
 * Gson-mapped reply to adding a car, carrying the new car's id, name and token.
 */
package com.melrimex.mvp.data.api.model;

import com.google.gson.annotations.SerializedName;

public class AddCarResponse {
    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    @SerializedName("token")
    public String token;
}
