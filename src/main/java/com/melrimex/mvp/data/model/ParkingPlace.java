/*
 * Holds one saved place's two ids, its name and its coordinates as plain public fields.
 */
package com.melrimex.mvp.data.model;

import android.database.Cursor;

/**
 * A place the user saved, as the local places table keeps it.
 */
public class ParkingPlace {
    public int id;
    public int serverId;
    public String name;
    public double latitude;
    public double longitude;

    public ParkingPlace(int id, int serverId, String name, double lat, double lng) {
        this.id = id;
        this.serverId = serverId;
        this.name = name;
        this.latitude = lat;
        this.longitude = lng;
    }

    /**
     * Reads the row the cursor is positioned on, by column name, so the cursor must already be
     * moved to a row before this call; the lat and lng columns land in latitude and longitude.
     */
    public static ParkingPlace fromCursor(Cursor cursor) {
        return new ParkingPlace(
                cursor.getInt(cursor.getColumnIndex("id")),
                cursor.getInt(cursor.getColumnIndex("server_id")),
                cursor.getString(cursor.getColumnIndex("name")),
                cursor.getDouble(cursor.getColumnIndex("lat")),
                cursor.getDouble(cursor.getColumnIndex("lng")));
    }
}
