/*
 * Makes the profile Parcelable on top of ProfileBase so it can travel in intents and bundles;
 * CREATOR is what Android's Parcel machinery uses to rebuild it.
 */
package com.melrimex.mvp.data.model;

import android.os.Parcel;

import java.util.Date;

/**
 * The Parcelable profile. Writes the name, then email, hexColor, the birth date as epoch
 * milliseconds, bio and avatar; reads them back in the same order.
 */
final class ProfileValueImpl extends ProfileValue {

    public static final Creator<ProfileValueImpl> CREATOR = new Creator<ProfileValueImpl>() {
        // Must read in exactly the order writeToParcel writes; a swapped pair would silently put,
        // say, the email into hexColor. The rebuilt object still passes through the ProfileBase
        // null checks.
        public ProfileValueImpl createFromParcel(Parcel source) {
            PersonName name = source.readParcelable(PersonName.class.getClassLoader());
            String email = source.readString();
            String hexColor = source.readString();
            Date dateOfBirth = new Date(source.readLong());
            String bio = source.readString();
            String avatar = source.readString();
            return new ProfileValueImpl(name, email, hexColor, dateOfBirth, bio, avatar);
        }

        public ProfileValueImpl[] newArray(int size) {
            return new ProfileValueImpl[size];
        }
    };

    ProfileValueImpl(PersonName name, String email, String hexColor, Date dateOfBirth, String bio, String avatar) {
        super(name, email, hexColor, dateOfBirth, bio, avatar);
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeParcelable(getName(), i);
        out.writeString(getEmail());
        out.writeString(getHexColor());
        // The date travels as a long, so only its millisecond instant survives.
        out.writeLong(getDateOfBirth().getTime());
        out.writeString(getBio());
        out.writeString(getAvatar());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
