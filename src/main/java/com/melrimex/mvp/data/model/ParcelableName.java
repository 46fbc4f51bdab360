/*
 * The concrete name class behind PersonName.create and the Gson name adapter, adding Parcel
 * support to the NameBase value.
 */
package com.melrimex.mvp.data.model;

import android.os.Parcel;

final class ParcelableName extends NameValue {

    public static final Creator<ParcelableName> CREATOR = new Creator<ParcelableName>() {
        public ParcelableName createFromParcel(Parcel source) {
            // Must read in the same order writeToParcel writes: first, then last. A null string
            // read back fails the NameBase null check.
            String first = source.readString();
            String last = source.readString();
            return new ParcelableName(first, last);
        }

        public ParcelableName[] newArray(int size) {
            return new ParcelableName[size];
        }
    };

    ParcelableName(String first, String last) {
        super(first, last);
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        // Writes first, then last; createFromParcel depends on this order.
        out.writeString(this.getFirst());
        out.writeString(this.getLast());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
