package com.ixlalor.opshelf.graphics;

/**
 * A small pool of icon helpers: obtain() takes one (or makes one), recycle() gives it back.
 */
public class LauncherIcons {
    private static final Object sPoolSync = new Object();
    private static LauncherIcons sPool;

    private LauncherIcons next;

    public static LauncherIcons obtain() {
        synchronized (sPoolSync) {
            if (sPool != null) {
                LauncherIcons icons = sPool;
                sPool = icons.next;
                icons.next = null;
                return icons;
            }
        }
        return new LauncherIcons();
    }

    public void recycle() {
        synchronized (sPoolSync) {
            next = sPool;
            sPool = this;
        }
    }
}
