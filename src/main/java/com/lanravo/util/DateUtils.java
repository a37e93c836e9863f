package com.lanravo.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * ISO 8601 date strings in UTC, as the server sends and expects them.
 */
public class DateUtils {
    /**
     * The quoted 'Z' is literal text, and the zone comes from setTimeZone, so offsets such as
     * "+02:00" do not parse.
     */
    private static final String ISO_8601_MILLIS = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final String ISO_8601 = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    private static SimpleDateFormat utcFormat(String pattern) {
        // SimpleDateFormat is not thread safe, so each call gets its own.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * @return e.g. "2024-03-01T17:05:09.123Z"
     */
    public static String formatISO8601Date(Date date) {
        return utcFormat(ISO_8601_MILLIS).format(date);
    }

    /**
     * Parses a UTC date with or without milliseconds; null if it is neither.
     */
    public static Date parseISO8601Date(String date) {
        try {
            // The pattern with milliseconds is tried first; a string without the fraction fails
            // there and falls back to the plain pattern.
            return utcFormat(ISO_8601_MILLIS).parse(date);
        } catch (ParseException e) {
            try {
                return utcFormat(ISO_8601).parse(date);
            } catch (ParseException e2) {
                return null;
            }
        }
    }

    /**
     * The current time in UTC to the millisecond.
     */
    public static String getPreciseUtcDatetimeAsString() {
        return formatISO8601Date(new Date());
    }

    /**
     * The default time zone's offset from UTC at the given date, e.g. "-05:00" or "+05:30".
     */
    public static String getTimeZoneOffset(Date date) {
        // The offset includes daylight saving at that date, e.g. 19800000 ms gives 330 minutes,
        // which formats as "+05:30".
        int offsetMinutes = TimeZone.getDefault().getOffset(date.getTime()) / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        // The sign is taken before this, so -270 minutes prints as "-04:30" and not "-4:-30".
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format(Locale.US, "%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }
}
