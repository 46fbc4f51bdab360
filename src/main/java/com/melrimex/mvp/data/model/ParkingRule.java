/*
 * A parking rule built from a database row whose "data" column holds a JSON object with short
 * keys. fromCursor maps those keys to constructor arguments, and the constructor rounds the
 * duration up to even and derives the location and the single-time flag. An optional nested object
 * fills in nextPeriod.
 */
package com.melrimex.mvp.data.model;

import android.database.Cursor;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

public class ParkingRule {
	public int id;
	public int squareId;
	public String signCode;

	/**
	 * Always even after the constructor, see below.
	 */
	public int duration;
	public double lat;
	public double lng;

	public int dayStart;
	public String dayName;

	public String timeStart;
	public String timeEnd;
	public int weeks;

	public String street;

	public LatLng location;

    public int type;

    /** True when the start and end times are equal */
	public boolean isSingleTime;

	public NextPeriod nextPeriod;

	/**
	 * Inner (non-static) class, so each instance needs an enclosing ParkingRule, which is why
	 * fromCursor uses spot.new.
	 */
	public class NextPeriod {
		public int day;
		public String start;
		public String startTime;
		public String endTime;
		public boolean isSameTime;

		public NextPeriod(int day, String start, String startTime, String endTime) {
			this.day = day;
			this.start = start;
			this.startTime = startTime;
            this.endTime = endTime;
            // Throws NullPointerException if startTime is null.
            isSameTime = startTime.equals(endTime);
		}
	}

	/**
	 * Odd values go up by one: 5 becomes 6, 4 stays 4, and -3 becomes -2 because -3 % 2 is -1.
	 * Math.round on an int does not change it.
	 */
	public ParkingRule(int id, int squareId, String signCode, int duration, double lat, double lng, int dayStart, String dayName, String timeStart, String timeEnd, int weeks, String message, String type, int typeCode) {
        // Round odd durations up to even
        int roundedDuration = (int)Math.round(duration);
        if (roundedDuration % 2 != 0) { roundedDuration++; }

		this.id = id;
		this.squareId = squareId;
		this.duration = roundedDuration;
		this.lat = lat;
		this.lng = lng;
		this.dayStart = dayStart;
		this.dayName = dayName;
		this.timeStart = timeStart;
		this.timeEnd = timeEnd;
		this.weeks = weeks;
		
		location = new LatLng(lat, lng);
		// street is filled from the message argument, the "ms" key in fromCursor.
		this.street = message;
		
		// signCode is filled from the type argument (the "se" key), and type from typeCode (the
		// "ty" key).
		this.signCode = type;
		this.type = typeCode;

        // Throws NullPointerException if timeStart is null.
        isSingleTime = timeStart.equals(timeEnd);
	}


	public static ParkingRule fromCursor(Cursor cursor) throws JSONException {
		// Every key except "ms" and "np" is required; a missing one or a wrong type throws
		// JSONException.
		JSONObject spotDetail = new JSONObject(cursor.getString(cursor.getColumnIndex("data")));
		ParkingRule spot	= new ParkingRule(
				cursor.getInt(cursor.getColumnIndex("id")),
				cursor.getInt(cursor.getColumnIndex("square_id")),
				spotDetail.getString("t"),
				spotDetail.getInt("a"),
				spotDetail.getDouble("lt"),
				spotDetail.getDouble("lg"),
				spotDetail.getInt("ds"),
				spotDetail.getString("dn"),
				spotDetail.getString("ts"),
				spotDetail.getString("te"),
				spotDetail.getInt("w"),
				(spotDetail.has("ms")) ? spotDetail.getString("ms") : "",
				spotDetail.getString("se"),
				spotDetail.getInt("ty")
		);

		// Without "np", nextPeriod stays null.
		if (spotDetail.has("np")) {
			JSONObject np = spotDetail.getJSONObject("np");
			spot.nextPeriod = spot.new NextPeriod(np.getInt("d"), np.getString("s"), np.getString("ts"), np.getString("te"));
		}

		return spot;
	}
}
