/*
 * Formats epoch milliseconds as a date-only string, without time of day, using the default locale
 * and time zone at each call.
 */
package com.belrazo.mepsdk.util;

import java.text.DateFormat;
import java.util.Date;

/**
 * Dates as the transaction screens show them: the locale's medium date, e.g. "Jan 5, 2030".
 */
public class DateFormatter {

    public static String formatDate(long timeMillis) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(timeMillis));
    }
}
