/*
 * Supplies the default date-time pattern as a new SimpleDateFormat on each call, so callers never
 * share one.
 */
package com.fr.general;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class DefaultValues {
    private String dateTimePattern = "yyyy-MM-dd HH:mm:ss";

    public DateFormat getDateTimeFormat() {
        return new SimpleDateFormat(dateTimePattern);
    }
}
