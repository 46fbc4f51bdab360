package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;

import java.util.ArrayList;

/**
 * Stand-in for the Places SDK's autocomplete screen. There is no place search here: the place the
 * user picks is the one the run or test set with {@link #setPickedPlace}. The screen finishes at
 * once: RESULT_OK with the place's requested fields when it lies inside the location
 * restriction, RESULT_ERROR when it lies outside, RESULT_CANCELED when none was set.
 */
public class AutocompleteActivity extends Activity {

    public static final int RESULT_ERROR = 2;

    private static Place picked;

    /** The place the user picks on the next autocomplete screens; null cancels them. */
    public static synchronized void setPickedPlace(Place place) {
        picked = place;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Place place;
        synchronized (AutocompleteActivity.class) {
            place = picked;
        }
        ArrayList<String> fields = getIntent().getStringArrayListExtra(Autocomplete.EXTRA_FIELDS);
        double[] bounds = getIntent().getDoubleArrayExtra(Autocomplete.EXTRA_BOUNDS);
        Intent data = new Intent();
        if (place == null) {
            setResult(RESULT_CANCELED, data);
        } else if (bounds != null && place.getLatLng() != null && !RectangularBounds.newInstance(
                new LatLng(bounds[0], bounds[1]), new LatLng(bounds[2], bounds[3])).contains(place.getLatLng())) {
            data.putExtra(Autocomplete.EXTRA_STATUS_CODE, 9012);
            data.putExtra(Autocomplete.EXTRA_STATUS_MESSAGE, "The place lies outside the location restriction.");
            setResult(RESULT_ERROR, data);
        } else {
            if (fields != null && fields.contains(Place.Field.NAME.name())) {
                data.putExtra(Autocomplete.EXTRA_NAME, place.getName());
            }
            if (fields != null && fields.contains(Place.Field.LAT_LNG.name()) && place.getLatLng() != null) {
                data.putExtra(Autocomplete.EXTRA_LAT, place.getLatLng().latitude);
                data.putExtra(Autocomplete.EXTRA_LNG, place.getLatLng().longitude);
            }
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
