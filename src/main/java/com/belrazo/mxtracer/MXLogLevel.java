/*
 * Four log levels, each carrying the android.util.Log priority that outputNativeLog passes to
 * Log.println.
 */
package com.belrazo.mxtracer;

import android.util.Log;

/**
 * Levels of the client log, each mapped to its android.util.Log priority.
 */
public enum MXLogLevel {
    Debug(Log.DEBUG),
    Info(Log.INFO),
    Warn(Log.WARN),
    Error(Log.ERROR);

    private int mPriority;

    MXLogLevel(int priority) {
        this.mPriority = priority;
    }

    public int getPriority() {
        return mPriority;
    }
}
