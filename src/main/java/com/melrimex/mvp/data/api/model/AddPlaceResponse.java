/*
 * Gson-mapped reply to add_place; carries only the new place's id.
 */
package com.melrimex.mvp.data.api.model;

import com.google.gson.annotations.SerializedName;

public class AddPlaceResponse {
    @SerializedName("id")
    public int id;
}
