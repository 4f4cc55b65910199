package com.ixlalor.opshelf.util;

/**
 *  A mock Watchdog.java for DeferredHandler.
 */
public class Watchdog {
    /**
     * Both methods are empty, so tracing around tasks records nothing.
     */
    public void startTracing() {
        // Do nothing
    }

    public void endTracing() {
        // Do nothing
    }
}
