/*
 * A dated period with a description, short name and two flags, parsed from a database row.
 * Ordering uses only the start date, while equality also checks the end date and both strings.
 */
package com.melrimex.mvp.data.model;

import android.database.Cursor;

import com.melrimex.mvp.data.TimeZones;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ParkingPeriod implements Comparable {
    public Date dateFrom;
    public Date dateTo;

    public String description;
    public String shortName;
    public boolean isApi;
    public boolean isMajor;


    /**
     * Both dates are parsed as "yyyy-MM-dd" at midnight New York time; any other format throws
     * ParseException from the constructor.
     */
    public ParkingPeriod(String dateFrom, String dateTo, String description, String shortName, boolean isApi, boolean isMajor) throws ParseException {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        sdf.setTimeZone(TimeZones.NEW_YORK);

        this.dateFrom = sdf.parse(dateFrom);
        this.dateTo = sdf.parse(dateTo);

        this.description = description;
        this.shortName = shortName;

        this.isApi = isApi;
        this.isMajor = isMajor;
    }


    /**
     * Orders by dateFrom alone and throws ClassCastException for a non-ParkingPeriod; two periods
     * with the same start compare as 0 even when equals returns false.
     */
    public int compareTo(Object o) {
        ParkingPeriod other = (ParkingPeriod) o;
        return this.dateFrom.compareTo(other.dateFrom);
    }

    /**
     * Ignores isApi and isMajor; a null shortName or description on this object throws
     * NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if (o == this) {
            return true;
        } else  if (! (o instanceof ParkingPeriod) ) {
            return false;
        }

        ParkingPeriod other = (ParkingPeriod) o;

        return this.dateFrom.equals(other.dateFrom) &&
                this.dateTo.equals(other.dateTo) &&
                this.shortName.equals(other.shortName) &&
                this.description.equals(other.description);
    }


    /**
     * The flags are stored as integers, and any nonzero value such as 2 counts as true.
     */
    public static ParkingPeriod fromCursor(Cursor cursor) throws ParseException {
        ParkingPeriod parkingPeriod	= new ParkingPeriod(
                cursor.getString(cursor.getColumnIndex("datefrom")),
                cursor.getString(cursor.getColumnIndex("dateto")),
                cursor.getString(cursor.getColumnIndex("description")),
                cursor.getString(cursor.getColumnIndex("short_name")),
                cursor.getInt(cursor.getColumnIndex("is_api")) != 0,
                cursor.getInt(cursor.getColumnIndex("is_major")) != 0
        );

        return parkingPeriod;
    }
}
