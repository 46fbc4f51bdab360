/*
 * Holds one concierge visit read from a database row: the server id, park id, optional concierge
 * location and leaving time. fromCursor pulls each column by name, turns second-based timestamps
 * into New York calendars, and passes the values to the private constructor.
 */
package com.melrimex.mvp.data.model;

import android.database.Cursor;

import com.melrimex.mvp.data.TimeZones;
import com.melrimex.mvp.util.AppUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class ConciergeVisit {

    public int serverId;
    public int parkId;
    public LatLng conciergeLocation;
    public Calendar timeLeaving;

    /**
     * Only reachable through fromCursor.
     */
    private ConciergeVisit(int serverId, int parkId, double lat, double lng, Calendar time) {
        this.serverId = serverId;
        this.parkId = parkId;
        this.timeLeaving = time;
        // conciergeLocation is assigned only when AppUtils.isOutOfBounds(lat, 0.01) returns true,
        // otherwise it stays null, so callers must null-check it.
        if (AppUtils.isOutOfBounds(lat, 0.01)) { // Lat/lng could be NULL or bad data
            this.conciergeLocation = new LatLng(lat, lng);
        }
    }

    public static ConciergeVisit fromCursor(Cursor cursor) {
        // Creation time (not used)
        Calendar timeCreate = new GregorianCalendar(TimeZones.NEW_YORK);
        // Column values are seconds and are scaled to milliseconds, e.g. 1500 becomes 1,500,000;
        // the zone changes the calendar fields, not the instant.
        timeCreate.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("time_create"))*1000);

        // Leaving time
        Calendar timeLeaving = new GregorianCalendar(TimeZones.NEW_YORK);
        timeLeaving.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("time_leaving"))*1000);

        ConciergeVisit conciergeVisit = new ConciergeVisit(
                cursor.getInt(cursor.getColumnIndex("server_id")),
                cursor.getInt(cursor.getColumnIndex("park_id")),
                cursor.getDouble(cursor.getColumnIndex("concierge_lat")),
                cursor.getDouble(cursor.getColumnIndex("concierge_lng")),
                timeLeaving
        );
        return conciergeVisit;
    }
}
