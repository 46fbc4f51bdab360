package com.google.android.libraries.places.api.model;

/**
 * Stand-in for the Places SDK's LocationRestriction: an area autocomplete results must lie in.
 */
public interface LocationRestriction {
}
