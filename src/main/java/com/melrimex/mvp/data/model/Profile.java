/*
 * Public face of a user profile with a name, contact, colour, birth date and two optional strings.
 * Instances come from the ProfileBase builder, and Gson uses the ProfileValue adapter returned by
 * typeAdapter.
 */
package com.melrimex.mvp.data.model;

import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.util.Date;

public abstract class Profile implements Parcelable {
    public abstract PersonName getName();

    public abstract String getEmail();

    public abstract String getHexColor();

    public abstract Date getDateOfBirth();

    // May be null
    public abstract String getBio();

    // May be null
    public abstract String getAvatar();

    /**
     * Each call returns a new ProfileBase.Builder; set the fields on it, then call build.
     */
    public static ProfileBuilder builder() {
        return new ProfileBase.Builder();
    }

    /**
     * Setters return the builder so calls can be chained before build.
     */
    public abstract static class ProfileBuilder {

        public abstract ProfileBuilder setName(PersonName name);

        public abstract ProfileBuilder setEmail(String email);

        public abstract ProfileBuilder setHexColor(String hexColor);

        public abstract ProfileBuilder setDateOfBirth(Date dateOfBirth);

        public abstract ProfileBuilder setBio(String bio);

        public abstract ProfileBuilder setAvatar(String avatar);

        public abstract Profile build();
    }

    /**
     * Returns a new adapter, which looks up its field adapters from the given Gson once.
     */
    public static TypeAdapter<Profile> typeAdapter(Gson gson) {
        return new ProfileValue.ProfileTypeAdapter(gson);
    }
}
