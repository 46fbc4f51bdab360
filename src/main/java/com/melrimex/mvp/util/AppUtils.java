package com.melrimex.mvp.util;

import android.content.Context;
import android.util.Patterns;

import com.melrimex.mvp.data.TimeZones;
import com.melrimex.mvp.locale.LocaleManager;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rx.exceptions.OnErrorThrowable;

/**
 * Small helpers shared by the data layer and the screens: dates, distances, text and hashing.
 */
public final class AppUtils {
    private static final double EARTH_RADIUS_METERS = 6371000;

    private AppUtils() {}

    /**
     * The locale of the language picked in the app, whatever context is given (the application
     * context is never switched to it).
     */
    public static Locale getLocale(Context context) {
        return new Locale(LocaleManager.getSavedLanguage(context));
    }

    /**
     * The lowercase hex md5 of the text, as the server expects passwords.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 23:59:59.999 of the given day in New York.
     */
    public static Date endOfDay(Date date) {
        Calendar calendar = new GregorianCalendar(TimeZones.NEW_YORK);
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    /**
     * Whole days between the two dates, whichever comes first (a daylight-saving hour is rounded
     * away).
     */
    public static int daysBetween(Date first, Date second) {
        long diff = Math.abs(second.getTime() - first.getTime());
        return (int) Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));
    }

    /**
     * Orders dates with null last.
     */
    public static int compareNullable(Date first, Date second) {
        if (first == null) {
            return second == null ? 0 : 1;
        }
        return second == null ? -1 : first.compareTo(second);
    }

    /**
     * True when the value lies farther than tolerance from 0, so that it is a usable coordinate
     * rather than a missing (0) one.
     */
    public static boolean isOutOfBounds(double value, double tolerance) {
        return Math.abs(value) > tolerance;
    }

    /**
     * Great-circle distance in meters between two points given in degrees.
     */
    public static double haversineDistance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.sqrt(a));
    }

    /**
     * Plain distance between two points in the units they are given in (degrees on the map).
     */
    public static double euclideanDistance(double x1, double y1, double x2, double y2) {
        return Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
    }

    /**
     * Ray casting: true when the point lies inside the polygon. Point and vertices use the same
     * {x, y} order.
     */
    public static boolean isPointInPolygon(double[][] polygon, double[] point) {
        boolean inside = false;
        for (int i = 0, j = polygon.length - 1; i < polygon.length; j = i++) {
            if ((polygon[i][1] > point[1]) != (polygon[j][1] > point[1])
                    && point[0] < (polygon[j][0] - polygon[i][0]) * (point[1] - polygon[i][1])
                    / (polygon[j][1] - polygon[i][1]) + polygon[i][0]) {
                inside = !inside;
            }
        }
        return inside;
    }

    public static boolean isInvalidEmail(String email) {
        return email == null || !Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The innermost cause of an error, leaving out the value Rx appends as the last cause.
     */
    public static Throwable rootCause(Throwable error) {
        Throwable cause = error;
        while (cause.getCause() != null && cause.getCause() != cause
                && !(cause.getCause() instanceof OnErrorThrowable.OnNextValue)) {
            cause = cause.getCause();
        }
        return cause;
    }

    public static String join(String separator, List<String> parts) {
        return android.text.TextUtils.join(separator, parts);
    }

    /**
     * "WEST 42 STREET" becomes "West 42 Street".
     */
    public static String toTitleCase(String text) {
        StringBuilder builder = new StringBuilder(text.length());
        boolean startOfWord = true;
        for (char c : text.toCharArray()) {
            builder.append(startOfWord ? Character.toUpperCase(c) : Character.toLowerCase(c));
            startOfWord = Character.isWhitespace(c);
        }
        return builder.toString();
    }
}
