/*
 * Holds one shared TimeZone constant for America/New_York, created once when the class loads.
 */
package com.melrimex.mvp.data;

import java.util.TimeZone;

public class TimeZones {
    public static final TimeZone NEW_YORK = TimeZone.getTimeZone("America/New_York");
}
