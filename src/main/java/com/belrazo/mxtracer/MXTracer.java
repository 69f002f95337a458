/*
 * Writes media-module lines to the Android device log: native lines go out at their mapped
 * priority, and server lines go out at info level with a marker.
 */
package com.belrazo.mxtracer;

import android.util.Log;

/**
 * Log output of the media modules. Client logs go to the device log at their level; server logs
 * are the lines also meant for the server side, written with a "[server]" mark.
 */
public class MXTracer {
    private static final String TAG = "MXTracer";
    /**
     * Read and set only inside synchronized init, so concurrent first calls still print the start
     * line once.
     */
    private static boolean gIsInited = false;

    /**
     * Called by each provider before it loads its library; only the first call writes the start line.
     */
    public static synchronized void init() {
        if (!gIsInited) {
            gIsInited = true;
            Log.i(TAG, "tracer started");
        }
    }

    public static void outputServerLog(String tag, String log) {
        Log.i(tag, "[server] " + log);
    }

    public static void outputNativeLog(String tag, MXLogLevel level, String log) {
        Log.println(level.getPriority(), tag, log);
    }
}
