package com.lanravo.util;

import com.squareup.otto.Bus;

/**
 * The event bus shared by the SDK's screens (posts and subscribers on the main thread).
 */
public final class BusProvider {
    /**
     * Otto's no-argument Bus enforces the main thread, so post and register only from it.
     */
    private static final Bus BUS = new Bus();

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
