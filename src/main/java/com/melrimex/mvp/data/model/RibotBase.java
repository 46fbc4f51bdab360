/*
 * Base Ribot value that keeps a required profile and bases equality, hash and text on it alone.
 */
package com.melrimex.mvp.data.model;

abstract class RibotBase extends Ribot {
    RibotBase(Profile profile) {
      if (profile == null) {
        throw new NullPointerException("Null profile");
      }
      this.profile = profile;
    }

    private final Profile profile;

    @Override public Profile getProfile() {
      return profile;
    }

    @Override public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        // Matches any Ribot by getProfile, so equality depends on the profile's own equals.
        if (o instanceof Ribot) {
            Ribot that = (Ribot) o;
            return this.profile.equals(that.getProfile());
        }

        return false;
    }

    @Override public int hashCode() {
        // Computes (1 * 1000003) ^ profile.hashCode().
        int h = 1;
        h *= 1000003;
        h ^= profile.hashCode();
        return h;
    }

    @Override public String toString() {
      return "Ribot{"
          + "profile=" + profile
          + "}";
    }
  }
