/*
 * Wrapper for the get_places reply; places holds the decoded Place2 list.
 */
package com.melrimex.mvp.data.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlacesResponse{
    @SerializedName("places")
    public List<Place2> places;
}
