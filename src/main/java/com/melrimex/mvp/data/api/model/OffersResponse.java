/*
 * Wrapper for the get_my_offers reply; offers holds the decoded Offer list.
 */
package com.melrimex.mvp.data.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OffersResponse {
    @SerializedName("offers")
    public List<Offer> offers;
}
