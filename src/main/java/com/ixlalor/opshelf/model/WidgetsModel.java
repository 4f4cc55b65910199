/*
 * Collects the widget providers installed for each user profile and groups them per app and user,
 * then gives them out as rows sorted by app label for the widget picker. update() rebuilds the map
 * from scratch and getWidgetsList() reads it. Both are synchronized on the model, so a reader
 * never sees a half-built map. loadLabel() is also used by itself to name an app by its package.
 */
package com.ixlalor.opshelf.model;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.UserHandle;
import android.os.UserManager;
import android.util.Log;

import com.ixlalor.opshelf.LauncherAppWidgetProviderInfo;
import com.ixlalor.opshelf.quickpage.widget.WidgetListRowEntry;
import com.ixlalor.opshelf.util.PackageUserKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The installed widget providers, grouped by app. update() reloads them all (every caller asks for
 * all: packageUser null); getWidgetsList() gives one row per app, sorted by app label.
 */
public class WidgetsModel {
    private static final String TAG = "WidgetsModel";

    /**
     * One entry per app and user, holding that app's widgets in the order the system lists its
     * providers.
     */
    private final Map<PackageItemInfo, ArrayList<WidgetItem>> mWidgetsList = new HashMap<>();

    public synchronized void update(Context context, PackageUserKey packageUser) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        // Clearing first drops providers that were removed since the last update.
        mWidgetsList.clear();
        HashMap<String, PackageItemInfo> packages = new HashMap<>();
        for (UserHandle user : userManager.getUserProfiles()) {
            for (AppWidgetProviderInfo info : widgetManager.getInstalledProvidersForProfile(user)) {
                String packageName = info.provider.getPackageName();
                // The user is part of the key, so an app with widgets in both a personal and a
                // work profile gets two separate rows.
                String key = packageName + "#" + user;
                PackageItemInfo pkg = packages.get(key);
                if (pkg == null) {
                    pkg = new PackageItemInfo(packageName);
                    pkg.user = user;
                    // The label is looked up once per app and user, not once per widget.
                    pkg.title = loadLabel(context, packageName);
                    packages.put(key, pkg);
                    mWidgetsList.put(pkg, new ArrayList<>());
                }
                mWidgetsList.get(pkg).add(new WidgetItem(
                        LauncherAppWidgetProviderInfo.fromProviderInfo(context, info), user));
            }
        }
    }

    public synchronized ArrayList<WidgetListRowEntry> getWidgetsList(Context context) {
        ArrayList<WidgetListRowEntry> result = new ArrayList<>();
        for (Map.Entry<PackageItemInfo, ArrayList<WidgetItem>> entry : mWidgetsList.entrySet()) {
            // The widget list is copied, so a caller that changes a row's list leaves the model
            // untouched.
            WidgetListRowEntry row = new WidgetListRowEntry(entry.getKey(), new ArrayList<>(entry.getValue()));
            // A null title becomes "", which sorts first.
            row.titleSectionName = entry.getKey().title == null ? "" : entry.getKey().title.toString();
            result.add(row);
        }
        // Sorting ignores case, so "clock" and "Calendar" sort by letter, not by capital. Apps
        // with equal labels keep the map's iteration order, which is unspecified.
        Collections.sort(result, (a, b) -> a.titleSectionName.compareToIgnoreCase(b.titleSectionName));
        return result;
    }

    /** The app's label as a String (LoaderTask reads the title as one); its package name when not installed. */
    public static String loadLabel(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            return pm.getApplicationLabel(appInfo).toString();
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "no label for " + packageName);
            return packageName;
        }
    }
}
