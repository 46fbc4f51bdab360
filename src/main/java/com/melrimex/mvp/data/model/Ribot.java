/*
 * Public face of a team member wrapping one Profile. It sorts by first name, is built through
 * create, and is read and written as JSON by the RibotValue adapter.
 */
package com.melrimex.mvp.data.model;

import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

public abstract class Ribot implements Comparable<Ribot>, Parcelable {
    public abstract Profile getProfile();

    /**
     * Throws NullPointerException if profile is null, via RibotBase.
     */
    public static Ribot create(Profile profile) {
        return new ParcelableRibot(profile);
    }

    /**
     * Case-insensitive on first name only: "anna" sorts before "Bob", and two members named "Sam"
     * compare as 0 even if their profiles differ.
     */
    public int compareTo(Ribot that) {
        String thisString = this.getProfile().getName().getFirst();
        String thatString = that.getProfile().getName().getFirst();
        return thisString.compareToIgnoreCase(thatString);
    }

    public static TypeAdapter<Ribot> typeAdapter(Gson gson) {
        return new RibotValue.RibotTypeAdapter(gson);
    }
}
