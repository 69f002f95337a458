/*
 * Every public method funnels into print, which compares level ordinals, fills the placeholders
 * and writes through android.util.Log.println at the line level's priority.
 */
package com.belrazo.util;

import com.belrazo.logging.LogLevel;

/**
 * The SDK's log front: "{}" placeholders are filled in order, and lines below the level set
 * through {@link #setLevel(LogLevel)} are dropped.
 */
public final class Log {
    private static LogLevel level = LogLevel.INFO;

    private Log() {
    }

    public static void setLevel(LogLevel logLevel) {
        level = logLevel;
    }

    public static void v(String tag, String format, Object... args) {
        print(LogLevel.VERBOSE, tag, format, args);
    }

    public static void d(String tag, String format, Object... args) {
        print(LogLevel.DEBUG, tag, format, args);
    }

    public static void i(String tag, String format, Object... args) {
        print(LogLevel.INFO, tag, format, args);
    }

    public static void w(String tag, String format, Object... args) {
        print(LogLevel.WARN, tag, format, args);
    }

    public static void e(String tag, String format, Object... args) {
        print(LogLevel.ERROR, tag, format, args);
    }

    static String format(String format, Object... args) {
        // A null format, or no arguments at all, returns the format unchanged, so a literal "{}"
        // stays in the line when nothing is passed.
        if (format == null || args == null || args.length == 0) {
            return format;
        }
        StringBuilder sb = new StringBuilder();
        int from = 0;
        int argIndex = 0;
        int at;
        // Stops when either the placeholders or the arguments run out. For example, "a {} b {}"
        // with the single argument 7 gives "a 7 b {}", and surplus arguments are dropped.
        while (argIndex < args.length && (at = format.indexOf("{}", from)) >= 0) {
            sb.append(format, from, at).append(args[argIndex++]);
            from = at + 2;
        }
        return sb.append(format.substring(from)).toString();
    }

    private static void print(LogLevel lineLevel, String tag, String format, Object... args) {
        // Decided by ordinal order: a line is dropped when its constant comes before the set
        // level's constant, so with the default INFO, VERBOSE and DEBUG lines end here.
        if (lineLevel.ordinal() < level.ordinal()) {
            return;
        }
        android.util.Log.println(lineLevel.priority, tag, format(format, args));
    }
}
