/*
 * Makes a new Logger on each call, named after the class's simple name.
 */
package com.belrazo.logging;

/**
 * Makes the log of a class.
 */
public final class LoggerFactory {
    private LoggerFactory() {
    }

    public static Logger getLogger(Class<?> type) {
        return new Logger(type.getSimpleName());
    }
}
