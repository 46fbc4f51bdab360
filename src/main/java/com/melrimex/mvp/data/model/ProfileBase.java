/*
 * Stores the six profile values immutably behind the Profile getters and gives the profile value
 * semantics. The constructor rejects a null name, email, hexColor or dateOfBirth with a
 * NullPointerException, so those four getters never return null while bio and avatar may, and
 * equals and hashCode rely on that rule. The nested Builder gathers the values in any order and
 * hands them all to ProfileValueImpl, so the null checks run only when build() is called.
 */
package com.melrimex.mvp.data.model;

import java.util.Date;

/**
 * Holds the profile values. name, email, hexColor and dateOfBirth are required; bio and avatar
 * may be null. Equality and hashing use every value.
 */
abstract class ProfileBase extends Profile {
    private final PersonName name;
    private final String email;
    private final String hexColor;
    private final Date dateOfBirth;
    private final String bio;
    private final String avatar;

    ProfileBase(PersonName name, String email, String hexColor, Date dateOfBirth, String bio, String avatar) {
        if (name == null) {
            throw new NullPointerException("Null name");
        }
        if (email == null) {
            throw new NullPointerException("Null email");
        }
        if (hexColor == null) {
            throw new NullPointerException("Null hexColor");
        }
        if (dateOfBirth == null) {
            throw new NullPointerException("Null dateOfBirth");
        }
        this.name = name;
        this.email = email;
        this.hexColor = hexColor;
        this.dateOfBirth = dateOfBirth;
        this.bio = bio;
        this.avatar = avatar;
    }

    @Override public PersonName getName() {
        return name;
    }

    @Override public String getEmail() {
        return email;
    }

    @Override public String getHexColor() {
        return hexColor;
    }

    @Override public Date getDateOfBirth() {
        return dateOfBirth;
    }

    @Override public String getBio() {
        return bio;
    }

    @Override public String getAvatar() {
        return avatar;
    }

    /**
     * Accepts any Profile, not only this class, and compares through its getters; the four
     * required fields are dereferenced directly because the constructor guarantees they are not
     * null, while bio and avatar count as equal when both are null.
     */
    @Override public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Profile)) {
            return false;
        }
        Profile that = (Profile) o;
        return name.equals(that.getName()) && email.equals(that.getEmail())
                && hexColor.equals(that.getHexColor()) && dateOfBirth.equals(that.getDateOfBirth())
                && (bio == null ? that.getBio() == null : bio.equals(that.getBio()))
                && (avatar == null ? that.getAvatar() == null : avatar.equals(that.getAvatar()));
    }

    /**
     * Mixes the values in the same order equals compares them, so equal profiles hash alike, and a
     * null bio or avatar counts as 0. Starting from 1, the first step gives 1000003 ^
     * name.hashCode(); each later step multiplies by 1000003, wrapping silently on int overflow,
     * before XORing in the next value.
     */
    @Override public int hashCode() {
        int h = 1;
        h = h * 1000003 ^ name.hashCode();
        h = h * 1000003 ^ email.hashCode();
        h = h * 1000003 ^ hexColor.hashCode();
        h = h * 1000003 ^ dateOfBirth.hashCode();
        h = h * 1000003 ^ (bio == null ? 0 : bio.hashCode());
        h = h * 1000003 ^ (avatar == null ? 0 : avatar.hashCode());
        return h;
    }

    @Override public String toString() {
        return "Profile{name=" + name + ", email=" + email + ", hexColor=" + hexColor
                + ", dateOfBirth=" + dateOfBirth + ", bio=" + bio + ", avatar=" + avatar + "}";
    }

    /**
     * Collects the values one by one; build() makes the profile.
     */
    static final class Builder extends Profile.ProfileBuilder {
        private PersonName name;
        private String email;
        private String hexColor;
        private Date dateOfBirth;
        private String bio;
        private String avatar;

        @Override public Profile.ProfileBuilder setName(PersonName name) {
            this.name = name;
            return this;
        }

        @Override public Profile.ProfileBuilder setEmail(String email) {
            this.email = email;
            return this;
        }

        @Override public Profile.ProfileBuilder setHexColor(String hexColor) {
            this.hexColor = hexColor;
            return this;
        }

        @Override public Profile.ProfileBuilder setDateOfBirth(Date dateOfBirth) {
            this.dateOfBirth = dateOfBirth;
            return this;
        }

        @Override public Profile.ProfileBuilder setBio(String bio) {
            this.bio = bio;
            return this;
        }

        @Override public Profile.ProfileBuilder setAvatar(String avatar) {
            this.avatar = avatar;
            return this;
        }

        /**
         * Fields never set are passed on as null, so building without a name, email, hexColor or
         * date of birth throws from the ProfileBase constructor.
         */
        @Override public Profile build() {
            return new ProfileValueImpl(name, email, hexColor, dateOfBirth, bio, avatar);
        }
    }
}
