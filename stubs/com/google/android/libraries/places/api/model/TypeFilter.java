package com.google.android.libraries.places.api.model;

/**
 * Stand-in for the Places SDK's TypeFilter: the kind of places autocomplete offers.
 */
public enum TypeFilter {
    ADDRESS, CITIES, ESTABLISHMENT, GEOCODE, REGIONS
}
