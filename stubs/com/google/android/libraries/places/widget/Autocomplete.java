package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.LocationRestriction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Places SDK's Autocomplete: the intent that opens the autocomplete screen
 * ({@link AutocompleteActivity}) and the place or status read back from its result.
 */
public final class Autocomplete {

    static final String EXTRA_FIELDS = "places/fields";
    static final String EXTRA_MODE = "places/mode";
    static final String EXTRA_BOUNDS = "places/bounds";
    static final String EXTRA_TYPE_FILTER = "places/type_filter";
    static final String EXTRA_NAME = "places/name";
    static final String EXTRA_LAT = "places/lat";
    static final String EXTRA_LNG = "places/lng";
    static final String EXTRA_STATUS_CODE = "places/status_code";
    static final String EXTRA_STATUS_MESSAGE = "places/status_message";

    private Autocomplete() {
    }

    /** The place picked on the autocomplete screen, with the fields asked for. */
    public static Place getPlaceFromIntent(Intent intent) {
        Place.Builder builder = Place.builder();
        if (intent.hasExtra(EXTRA_NAME)) {
            builder.setName(intent.getStringExtra(EXTRA_NAME));
        }
        if (intent.hasExtra(EXTRA_LAT)) {
            builder.setLatLng(new LatLng(intent.getDoubleExtra(EXTRA_LAT, 0), intent.getDoubleExtra(EXTRA_LNG, 0)));
        }
        return builder.build();
    }

    /** Why the autocomplete screen gave no place. */
    public static Status getStatusFromIntent(Intent intent) {
        return new Status(intent.getIntExtra(EXTRA_STATUS_CODE, Status.CANCELED),
                intent.getStringExtra(EXTRA_STATUS_MESSAGE));
    }

    /** Builds the intent that opens the autocomplete screen. */
    public static class IntentBuilder {

        /**
         * Google's IntentBuilder also offers setters such as setLocationBias, setCountry, setHint
         * and setInitialQuery; this stub keeps only the mode, the fields, a location restriction
         * and a type filter.
         */
        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;
        private LocationRestriction locationRestriction;
        private TypeFilter typeFilter;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = fields;
        }

        public IntentBuilder setLocationRestriction(LocationRestriction restriction) {
            locationRestriction = restriction;
            return this;
        }

        public IntentBuilder setTypeFilter(TypeFilter filter) {
            typeFilter = filter;
            return this;
        }

        public Intent build(Context context) {
            if (!Places.isInitialized()) {
                throw new IllegalStateException("Places must be initialized first.");
            }
            ArrayList<String> names = new ArrayList<>();
            for (Place.Field f : fields) {
                names.add(f.name());
            }
            Intent intent = new Intent(context, AutocompleteActivity.class);
            if (locationRestriction instanceof RectangularBounds) {
                RectangularBounds r = (RectangularBounds) locationRestriction;
                intent.putExtra(EXTRA_BOUNDS, new double[] {r.getSouthwest().latitude, r.getSouthwest().longitude,
                        r.getNortheast().latitude, r.getNortheast().longitude});
            }
            return intent
                    .putExtra(EXTRA_MODE, mode.name())
                    .putStringArrayListExtra(EXTRA_FIELDS, names)
                    .putExtra(EXTRA_TYPE_FILTER, typeFilter != null ? typeFilter.name() : null);
        }
    }
}
