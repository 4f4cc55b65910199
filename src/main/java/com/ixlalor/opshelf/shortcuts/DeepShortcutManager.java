package com.ixlalor.opshelf.shortcuts;

import android.content.Context;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.os.UserHandle;
import android.util.Log;

import java.util.Collections;
import java.util.List;

/**
 * Reads app shortcuts through LauncherApps. Only the default launcher (or an app holding its
 * shortcut access) may read them, so mWasLastCallSuccess tells whether the last query worked.
 */
public class DeepShortcutManager {
    private static final String TAG = "DeepShortcutManager";
    private static final int FLAG_GET_ALL = LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC
            | LauncherApps.ShortcutQuery.FLAG_MATCH_MANIFEST
            | LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED;

    private static final Object sInstanceLock = new Object();
    private static DeepShortcutManager sInstance;

    private final LauncherApps mLauncherApps;
    public boolean mWasLastCallSuccess;

    private DeepShortcutManager(Context context) {
        mLauncherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
    }

    public static DeepShortcutManager getInstance(Context context) {
        synchronized (sInstanceLock) {
            if (sInstance == null) {
                sInstance = new DeepShortcutManager(context.getApplicationContext());
            }
            return sInstance;
        }
    }

    /** All dynamic, manifest and pinned shortcuts of the user; empty when they can't be read. */
    public List<ShortcutInfo> queryForAllShortcuts(UserHandle user) {
        LauncherApps.ShortcutQuery query = new LauncherApps.ShortcutQuery();
        query.setQueryFlags(FLAG_GET_ALL);
        try {
            List<ShortcutInfo> shortcuts = mLauncherApps.getShortcuts(query, user);
            mWasLastCallSuccess = true;
            return shortcuts == null ? Collections.emptyList() : shortcuts;
        } catch (SecurityException | IllegalStateException e) {
            Log.e(TAG, "failed to query for shortcuts: " + e);
            mWasLastCallSuccess = false;
            return Collections.emptyList();
        }
    }
}
