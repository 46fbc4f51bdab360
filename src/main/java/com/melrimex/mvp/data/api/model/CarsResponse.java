/*
 * Wrapper for the get_cars reply; cars holds the decoded Car list.
 */
package com.melrimex.mvp.data.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CarsResponse {
    @SerializedName("cars")
    public List<Car> cars;
}
