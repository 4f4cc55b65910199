/*
 * Looks up the LauncherApps system service once, at construction.
 */
package com.ixlalor.opshelf.compat;

import android.content.Context;
import android.content.pm.LauncherApps;

/**
 * LauncherAppsCompat on the platform's LauncherApps service.
 */
public class LauncherAppsCompatVL extends LauncherAppsCompat {
    public final LauncherApps mLauncherApps;

    /**
     * Package-private, so instances come only from LauncherAppsCompat.getInstance.
     */
    LauncherAppsCompatVL(Context context) {
        mLauncherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
    }
}
