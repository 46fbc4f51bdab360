package com.melrimex.mvp.data.api.model;

import java.util.List;

/**
 * Reply to getMyOffers. The list has no default, so it may be null.
 */
public class OffersResponse {
    @c.b.c.x.c_2("offers")
    public List<Offer> offers;
}
