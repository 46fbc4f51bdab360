/*
 * The concrete Ribot class behind Ribot.create and the Gson adapter, which stores its profile in a
 * Parcel as a nested Parcelable.
 */
package com.melrimex.mvp.data.model;

import android.os.Parcel;

final class ParcelableRibot extends RibotValue {

    public static final Creator<ParcelableRibot> CREATOR = new Creator<ParcelableRibot>() {
        public ParcelableRibot createFromParcel(Parcel source) {
            // Uses Ribot's class loader to rebuild the nested Profile. A null profile read back
            // throws in the RibotBase constructor.
            Profile profile = source.readParcelable(Ribot.class.getClassLoader());
            return new ParcelableRibot(profile);
        }

        public ParcelableRibot[] newArray(int size) {
            return new ParcelableRibot[size];
        }
    };

    ParcelableRibot(Profile profile) {
        super(profile);
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        // Passes the same flags on to the nested profile; createFromParcel reads it back with
        // readParcelable.
        out.writeParcelable(getProfile(), i);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
