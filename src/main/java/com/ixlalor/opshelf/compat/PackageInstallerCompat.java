/*
 * Lists the install sessions the system package installer reports, keyed by the package each one
 * installs, through one instance per process that is made on first use under a lock.
 */
package com.ixlalor.opshelf.compat;

import android.content.Context;
import android.content.pm.PackageInstaller;

import java.util.HashMap;

/**
 * The package installer's sessions, to tell apps that are still being installed.
 */
public class PackageInstallerCompat {
    private static final Object sInstanceLock = new Object();
    private static PackageInstallerCompat sInstance;

    private final PackageInstaller mInstaller;

    private PackageInstallerCompat(Context context) {
        mInstaller = context.getPackageManager().getPackageInstaller();
    }

    public static PackageInstallerCompat getInstance(Context context) {
        // The lock makes concurrent first callers share one instance, and keeping the application
        // context stops the singleton from holding on to an activity.
        synchronized (sInstanceLock) {
            if (sInstance == null) {
                sInstance = new PackageInstallerCompat(context.getApplicationContext());
            }
            return sInstance;
        }
    }

    /** The install sessions now active, by the package they install. */
    public HashMap<String, PackageInstaller.SessionInfo> updateAndGetActiveSessionCache() {
        // A new map is built on each call, so callers may change it freely.
        HashMap<String, PackageInstaller.SessionInfo> activePackages = new HashMap<>();
        for (PackageInstaller.SessionInfo info : mInstaller.getAllSessions()) {
            // Sessions without a package name are skipped, and when two sessions install the same
            // package the later one in getAllSessions() order wins.
            if (info.getAppPackageName() != null) {
                activePackages.put(info.getAppPackageName(), info);
            }
        }
        return activePackages;
    }
}
