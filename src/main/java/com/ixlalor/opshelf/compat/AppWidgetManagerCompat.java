/*
 * One process-wide instance wraps AppWidgetManager and the application context to look up widget
 * providers per user profile. getAllProvidersMap gathers the raw provider infos of every profile,
 * while findProvider searches one profile and returns a LauncherAppWidgetProviderInfo with grid
 * spans already worked out.
 */
package com.ixlalor.opshelf.compat;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;

import com.ixlalor.opshelf.LauncherAppWidgetProviderInfo;
import com.ixlalor.opshelf.util.ComponentKey;

import java.util.HashMap;

/**
 * The widget providers installed for the device's user profiles.
 */
public class AppWidgetManagerCompat {
    private static final Object sInstanceLock = new Object();
    private static AppWidgetManagerCompat sInstance;

    public final AppWidgetManager mAppWidgetManager;
    public final Context mContext;

    private AppWidgetManagerCompat(Context context) {
        mContext = context;
        mAppWidgetManager = AppWidgetManager.getInstance(context);
    }

    /**
     * Created lazily under the lock from the application context; later context arguments are
     * ignored.
     */
    public static AppWidgetManagerCompat getInstance(Context context) {
        synchronized (sInstanceLock) {
            if (sInstance == null) {
                sInstance = new AppWidgetManagerCompat(context.getApplicationContext());
            }
            return sInstance;
        }
    }

    /** Every installed provider of every profile, by provider and user. */
    public HashMap<ComponentKey, AppWidgetProviderInfo> getAllProvidersMap() {
        // A new map on each call. Keys pair the provider with the user, so one provider installed
        // in two profiles yields two entries; the values stay unconverted.
        HashMap<ComponentKey, AppWidgetProviderInfo> result = new HashMap<>();
        UserManager userManager = (UserManager) mContext.getSystemService(Context.USER_SERVICE);
        for (UserHandle user : userManager.getUserProfiles()) {
            for (AppWidgetProviderInfo info : mAppWidgetManager.getInstalledProvidersForProfile(user)) {
                result.put(new ComponentKey(info.provider, user), info);
            }
        }
        return result;
    }

    /** The provider of this component for this user, or null. */
    public LauncherAppWidgetProviderInfo findProvider(ComponentName provider, UserHandle user) {
        // A linear scan that returns the first match. fromProviderInfo hands back the same object
        // if it is already a LauncherAppWidgetProviderInfo; otherwise it makes a parcel copy and
        // computes its spans.
        for (AppWidgetProviderInfo info : mAppWidgetManager.getInstalledProvidersForProfile(user)) {
            if (info.provider.equals(provider)) {
                return LauncherAppWidgetProviderInfo.fromProviderInfo(mContext, info);
            }
        }
        // Reached when the component has no provider installed for that user.
        return null;
    }
}
