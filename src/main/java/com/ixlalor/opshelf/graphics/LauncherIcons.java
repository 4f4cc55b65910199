package com.ixlalor.opshelf.graphics;

/**
 * An icon helper: obtain() takes one, recycle() gives it back. It holds no state, so each obtain
 * makes a new one and there is nothing to give back.
 */
public class LauncherIcons {

    public static LauncherIcons obtain() {
        return new LauncherIcons();
    }

    public void recycle() {
    }
}
