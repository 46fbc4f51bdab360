/*
 * Keeps small app settings and state in one private SharedPreferences file, with getters and
 * setters that share the same string keys. Objects such as the login data and the map position are
 * stored as JSON text through one shared Gson instance and parsed back on read; the getters return
 * null when the key was never written. Each setter opens an editor, writes one or two keys and
 * calls apply. Getters fall back to a fixed default when a key is missing, and that default is
 * what callers see on a fresh install.
 */
package com.melrimex.mvp.data.local;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.core.util.Pair;

import com.melrimex.mvp.data.model.MapPosition;
import com.melrimex.mvp.data.api.model.LoginResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class AppPreferences {
    private final Gson gson;
    private final SharedPreferences prefs;

    public AppPreferences(Context context) {
        this.prefs = context.getSharedPreferences("melrimex_pref_file", Context.MODE_PRIVATE);
        GsonBuilder builder = new GsonBuilder();
        // The pattern applies to Date fields on both write and read, so changing it can stop JSON
        // that is already stored from parsing.
        builder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSz");
        gson = builder.create();
    }

    // holidays
    public void setHolidaysVersion(int version) {
        SharedPreferences.Editor Ed = prefs.edit();
        Ed.putInt("holidays_version", version);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter called next already sees the new value.
        Ed.apply();
    }

    public void setMapPosition(MapPosition mapPosition) {
        SharedPreferences.Editor Ed = prefs.edit();
        Ed.putString("map_position_data", gson.toJson(mapPosition));
        Ed.apply();
    }

    public void setSharePromptCount(int counter) {
        SharedPreferences.Editor Ed = prefs.edit();
        Ed.putInt("sharing_panel_counter", counter);
        Ed.apply();
    }

    public void setFollowDisabled(boolean isShown) {
        SharedPreferences.Editor Ed = prefs.edit();
        // Stores the negation of the argument under the key that isSharePromptDisabled reads:
        // passing true makes that getter return false, and passing false makes it return true.
        Ed.putBoolean("hide_sharing_panel", !isShown);
        Ed.apply();
    }

    public void setSignsVersion(int version) {
        SharedPreferences.Editor Ed = prefs.edit();
        Ed.putInt("signs_version", version);
        Ed.apply();
    }

    public void setSquares(String squares) {
        SharedPreferences.Editor Ed = prefs.edit();
        Ed.putString("squares", squares);
        Ed.apply();
    }

    public void setUserName(String name) {
        SharedPreferences.Editor Ed = prefs.edit();
        Ed.putString("user_name", name);
        Ed.apply();
    }

    public boolean isLocationPermissionAsked() {
        return prefs.getBoolean("permission_location", false);
    }

    public String getEmailForReset() {
        return prefs.getString("email_for_reset", "");
    }

    public String getFcmToken() {
        return prefs.getString("fcm_token", null);
    }

    public boolean hasParkedBefore() {
        return prefs.getBoolean("has_parks", false);
    }

    public boolean isSharePromptDisabled() {
        return prefs.getBoolean("hide_sharing_panel", false);
    }

    public Long getLastSyncTime() {
        // Returns 0 until recordHolidaysSyncTime has run once; after that it holds milliseconds
        // since the epoch.
        return prefs.getLong("holidays_sync_last_time", 0L);
    }

    public int getHolidaysVersion() {
        return prefs.getInt("holidays_version", 0);
    }

    public LoginResponse getIdData() {
        // A missing key yields null without parsing, so a logged-out state reaches callers as
        // null.
        String idData = prefs.getString("id_data", null);
        if (idData != null) {
            return gson.fromJson(idData, LoginResponse.class);
        } else {
            return null;
        }
    }

    /**
     * Stays true until setFirstLaunchDone is called.
     */
    public boolean isFirstLaunch() {
        return prefs.getBoolean("first_launch", true);
    }

    public MapPosition getMapPosition() {
        String json = prefs.getString("map_position_data", null);
        if (json != null) {
            return gson.fromJson(json, MapPosition.class);
        } else {
            return null;
        }
    }

    public boolean isNotificationsEnabled() {
        // Notifications count as enabled until false is stored through setNotificationsEnabled.
        return prefs.getBoolean("settings_notifications", true);
    }

    public Pair<Integer, String> getPendingSharedCar() {
        // The result depends on id_data being stored, not on the shared car keys: with id_data
        // present but setPendingSharedCar never called, this returns the pair (0, "").
        if (prefs.getString("id_data", null) != null) {
            return new Pair<>(prefs.getInt("shared_car_info_id", 0), prefs.getString("shared_car_info_token", ""));
        } else {
            return null;
        }
    }

    public int getSharePromptCount() {
        return prefs.getInt("sharing_panel_counter", 0);
    }

    public int getSignsVersion() {
        return prefs.getInt("signs_version", 0);
    }

    public String getSquaresJson() {
        // Returns an empty string, not null, when nothing was stored.
        return prefs.getString("squares", "");
    }

    public String getUserName() {
        return prefs.getString("user_name", "");
    }

    public void setFcmToken(String fcmToken) {
        SharedPreferences.Editor Ed = prefs.edit();
        Ed.putString("fcm_token", fcmToken);
        Ed.apply();
    }

    public void setIdData(LoginResponse idData) {
        SharedPreferences.Editor Ed = prefs.edit();
        // Gson writes null as the text "null". getIdData reads that back as null, but
        // getPendingSharedCar still treats the key as present.
        Ed.putString("id_data", gson.toJson(idData));
        Ed.apply();
    }

    public void setFirstLaunchDone() {
        SharedPreferences.Editor Ed = prefs.edit();
        Ed.putBoolean("first_launch", false);
        Ed.apply();
    }

    public void setNotificationsEnabled(boolean isNotificationsEnabled) {
        SharedPreferences.Editor Ed = prefs.edit();
        Ed.putBoolean("settings_notifications", isNotificationsEnabled);
        Ed.apply();
    }

    public void setPendingSharedCar(int id, String token) {
        SharedPreferences.Editor Ed = prefs.edit();
        Ed.putInt("shared_car_info_id", id);
        Ed.putString("shared_car_info_token", token);
        Ed.apply();
    }

    /**
     * Unlike setIdData(null), removing the key makes both getIdData and getPendingSharedCar return
     * null.
     */
    public void clearIdData() {
        SharedPreferences.Editor Ed = prefs.edit();
        Ed.remove("id_data");
        Ed.apply();
    }

    public void setLocationPermissionAsked() {
        SharedPreferences.Editor Ed = prefs.edit();
        Ed.putBoolean("permission_location", true);
        Ed.apply();
    }

    public void setEmailForReset(String email) {
        SharedPreferences.Editor Ed = prefs.edit();
        Ed.putString("email_for_reset", email);
        Ed.apply();
    }

    public void setParkedBefore() {
        SharedPreferences.Editor Ed = prefs.edit();
        Ed.putBoolean("has_parks", true);
        Ed.apply();
    }

    public void recordHolidaysSyncTime() {
        SharedPreferences.Editor Ed = prefs.edit();
        Ed.putLong("holidays_sync_last_time", System.currentTimeMillis());
        Ed.apply();
    }
}
