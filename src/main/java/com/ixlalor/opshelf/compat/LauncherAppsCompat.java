/*
 * Hands out one lazily created instance per process, always the LauncherAppsCompatVL
 * implementation, built from the application context.
 */
package com.ixlalor.opshelf.compat;

import android.content.Context;

/**
 * Access to the launcher apps service; one instance per process.
 */
public abstract class LauncherAppsCompat {
    private static final Object sInstanceLock = new Object();
    private static LauncherAppsCompat sInstance;

    public static LauncherAppsCompat getInstance(Context context) {
        synchronized (sInstanceLock) {
            if (sInstance == null) {
                // The lock makes concurrent first calls create a single instance.
                sInstance = new LauncherAppsCompatVL(context.getApplicationContext());
            }
            return sInstance;
        }
    }
}
