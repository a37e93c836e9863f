/*
 * Stand-in for the cloud SDK's date helper (com.amazonaws.util.DateUtils): ISO 8601 dates in UTC,
 * written with milliseconds, read with or without them.
 */
package com.amazonaws.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtils {
    private static final String ISO8601_MILLIS = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String ISO8601 = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private DateUtils() {
    }

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format;
    }

    public static String formatISO8601Date(Date date) {
        return format(ISO8601_MILLIS).format(date);
    }

    public static Date parseISO8601Date(String dateString) {
        try {
            return format(ISO8601_MILLIS).parse(dateString);
        } catch (ParseException e) {
            try {
                return format(ISO8601).parse(dateString);
            } catch (ParseException e2) {
                throw new IllegalArgumentException("Unable to parse date: " + dateString, e2);
            }
        }
    }
}
