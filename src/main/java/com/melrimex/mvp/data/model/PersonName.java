/*
 * Public face of a two-part name. create and typeAdapter both hand out ParcelableName-based
 * instances, so callers never touch the package-private classes.
 */
package com.melrimex.mvp.data.model;

import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

public abstract class PersonName implements Parcelable {
    public abstract String getFirst();

    public abstract String getLast();

    /**
     * Throws NullPointerException if either part is null.
     */
    public static PersonName create(String first, String last) {
        return new ParcelableName(first, last);
    }

    public static TypeAdapter<PersonName> typeAdapter(Gson gson) {
        return new NameValue.NameTypeAdapter(gson);
    }
}
