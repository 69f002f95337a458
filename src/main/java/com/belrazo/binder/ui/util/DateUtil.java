/*
 * Formats epoch milliseconds as a yyyy-MM-dd day string.
 */
package com.belrazo.binder.ui.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts.
 */
public final class DateUtil {
    private DateUtil() {
    }

    /** The day of {@code millis} in the device's time zone, as yyyy-MM-dd. */
    public static String formatDay(long millis) {
        // Locale.US keeps the digits ASCII whatever the device language, and a new formatter per
        // call avoids sharing SimpleDateFormat, which is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }
}
