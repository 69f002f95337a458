/*
 * Holds one Otto bus for the whole process, so every caller posts to and registers on the same
 * instance.
 */
package com.belrazo.binder.ui.event;

import com.squareup.otto.Bus;

/**
 * The SDK's event bus (Otto), used on the main thread.
 */
public final class BusProvider {
    private static final Bus BUS = new Bus();

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
