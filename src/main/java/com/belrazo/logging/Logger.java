/*
 * Holds only the name that LoggerFactory gives it.
 */
package com.belrazo.logging;

/**
 * A named log of the SDK.
 */
public class Logger {
    private final String name;

    Logger(String name) {
        this.name = name;
    }
}
