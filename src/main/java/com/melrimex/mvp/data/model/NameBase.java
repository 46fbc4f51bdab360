/*
 * Base name value that holds a required first and last name and defines value equality, hashing
 * and text for every PersonName built through it.
 */
package com.melrimex.mvp.data.model;

abstract class NameBase extends PersonName {
    NameBase(String first, String last) {
        // Either null part throws NullPointerException, so getFirst and getLast never return null.
        if (first == null) {
            throw new NullPointerException("Null first");
        }

        this.first = first;

        if (last == null) {
            throw new NullPointerException("Null last");
        }

        this.last = last;
    }

    private final String first;
    private final String last;

    @Override public String getFirst() {
        return first;
    }

    @Override public String getLast() {
        return last;
    }

    @Override public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        // Matches any PersonName by its getters, not only this class, so names from other
        // subclasses with the same parts are equal.
        if (o instanceof PersonName) {
            PersonName that = (PersonName) o;
            return this.first.equals(that.getFirst()) && this.last.equals(that.getLast());
        }

        return false;
    }

    @Override public int hashCode() {
        // Mixes first and then last with the multiplier 1000003, so swapping first and last
        // usually changes the hash.
        int h = 1;
        h *= 1000003;
        h ^= first.hashCode();
        h *= 1000003;
        h ^= last.hashCode();
        return h;
    }

    @Override public String toString() {
        return "Name{"
                + "first=" + first
                + ", last=" + last
                + "}";
    }
}
