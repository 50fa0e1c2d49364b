/*
 * Turns dates, epoch-millisecond numbers and text into Date values. object2Date hands text to
 * string2Date, which tries each pattern in PATTERNS in order with strict parsing. It keeps the
 * first result that consumes the whole trimmed string. IntegerForm2Date accepts only
 * eight-character yyyyMMdd text and throws otherwise.
 */
package com.fr.general;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    /**
     * Order matters. Text with minutes but no seconds fails both seconds patterns, and is then
     * read by yyyy-MM-dd HH:mm before the date-only pattern can match just its front.
     */
    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
            "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd", "yyyyMMdd", "HH:mm:ss"};

    /**
     * A date stays, a number is taken as milliseconds and text is parsed; what cannot be read
     * gives the current date when returnNow is true, else null.
     */
    public static Date object2Date(Object value, boolean returnNow) {
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        return value == null ? (returnNow ? new Date() : null) : string2Date(value.toString(), returnNow);
    }

    public static Date string2Date(String str, boolean returnNow) {
        if (str != null) {
            for (String pattern : PATTERNS) {
                Date date = parse(str.trim(), pattern);
                if (date != null) {
                    return date;
                }
            }
        }
        return returnNow ? new Date() : null;
    }

    /**
     * Reads a yyyyMMdd number such as 20240131.
     */
    public static Date IntegerForm2Date(String str) {
        // Null, or any length other than eight, is rejected before parsing and ends in the
        // exception.
        Date date = str != null && str.length() == 8 ? parse(str, "yyyyMMdd") : null;
        if (date == null) {
            throw new IllegalArgumentException(str);
        }
        return date;
    }

    private static Date parse(String str, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
        // over into the next year.
        format.setLenient(false);
        try {
            java.text.ParsePosition position = new java.text.ParsePosition(0);
            Date date = format.parse(str, position);
            // A match that covers only the front of the text leaves the index short of its length,
            // so it counts as a failure.
            return position.getIndex() == str.length() ? date : null;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
