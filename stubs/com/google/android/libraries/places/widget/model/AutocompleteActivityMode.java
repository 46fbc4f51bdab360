package com.google.android.libraries.places.widget.model;

/**
 * Stand-in for the Places SDK's AutocompleteActivityMode: how the autocomplete screen shows.
 */
public enum AutocompleteActivityMode {
    FULLSCREEN, OVERLAY
}
