/*
 * Built from a database row by fromCursor, which reads the ids, coordinates and a second-based
 * event time. The constructor sets the ids, time and location, and leaves zone, date and rule for
 * callers to set.
 */
package com.melrimex.mvp.data.model;

import android.database.Cursor;

import com.melrimex.mvp.data.TimeZones;
import com.melrimex.mvp.util.AppUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Pairs a car, a sign and a location with the time of the event.
 */
public class ParkingEvent {

    public int id;
    public int carId;
    public int signId;
    public int serverId;

    /**
     * Not set by the constructor or fromCursor; null until a caller assigns it.
     */
    public Car zone;
	public LatLng location;
    public Date date;

	public ParkingRule rule;
	public Calendar time;

    public ParkingEvent(int id, int carId, int signId, int serverId, double lat, double lng, Calendar time) {
        this.id = id;
        this.carId = carId;
        this.signId = signId;
        this.serverId = serverId;
        this.time = time;
        // location is set only when AppUtils.isOutOfBounds(lat, 0.01) returns true, otherwise it
        // stays null.
        if (AppUtils.isOutOfBounds(lat, 0.01)) { // Lat/lng could be NULL or bad data
            this.location = new LatLng(lat, lng);
        }
    }

    public static ParkingEvent fromCursor(Cursor cursor) {
        // Event time
        Calendar time = new GregorianCalendar(TimeZones.NEW_YORK);
        // The time column is in seconds, so it is scaled to milliseconds, e.g. 60 becomes 60,000.
        time.setTimeInMillis(cursor.getLong(cursor.getColumnIndex("time"))*1000);

        ParkingEvent parkingEvent = new ParkingEvent(
                cursor.getInt(cursor.getColumnIndex("id")),
                cursor.getInt(cursor.getColumnIndex("car_id")),
                cursor.getInt(cursor.getColumnIndex("sign_id")),
                cursor.getInt(cursor.getColumnIndex("server_id")), // Different from id
                cursor.getDouble(cursor.getColumnIndex("lat")),
                cursor.getDouble(cursor.getColumnIndex("lng")),
                time
        );
        return parkingEvent;
    }
}
