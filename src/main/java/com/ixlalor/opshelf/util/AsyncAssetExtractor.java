/*
 * Fills in the icons, and empty titles, of tool box items on a named background worker and reports
 * back on the UI thread. load copies the list and posts one task that runs extract on each item in
 * order, posting a per-item callback after each one and a final callback after the loop. extract
 * tries a bundled special icon first, then a shortcut or activity icon, then the app icon, and
 * hands the result to setIcon, which makes the plain bitmap and the shadowed drawable. The
 * listener is read when each callback runs, so clearing mListener drops callbacks that are still
 * queued.
 */
package com.ixlalor.opshelf.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.ixlalor.opshelf.graphics.ShadowGenerator;
import com.ixlalor.opshelf.quickpage.Utilities;
import com.ixlalor.opshelf.quickpage.data.ShelfWorkspaceItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the icons (and missing labels) of tool box items off the UI thread. Each item gets its
 * icon bitmap and the shadowed icon the grids draw; the listener hears of each item and then of
 * the whole list, on the UI thread. Setting mListener to null detaches it.
 */
public class AsyncAssetExtractor {
    private static final String TAG = "AsyncAssetExtractor";

    public IAssetExtractorListener mListener;
    private final Context mContext;
    private final TaskWorker mWorker;

    public interface IAssetExtractorListener {
        void onAssetExtracted(ShelfWorkspaceItemInfo info);

        void onAllAssetExtracted();
    }

    public AsyncAssetExtractor(Context context, IAssetExtractorListener listener) {
        mContext = context.getApplicationContext();
        mListener = listener;
        mWorker = TaskWorkerManager.get().getTaskWorker("AssetExtractor_TaskWorker");
    }

    public void load(List<ShelfWorkspaceItemInfo> items) {
        if (items == null) {
            Log.w(TAG, "load: list is null.");
            return;
        }
        // The copy lets the caller change its own list after load returns without affecting the
        // loop on the worker.
        final List<ShelfWorkspaceItemInfo> snapshot = new ArrayList<>(items);
        mWorker.post(() -> {
            for (ShelfWorkspaceItemInfo item : snapshot) {
                // Null entries are skipped and get no onAssetExtracted callback.
                if (item == null) {
                    continue;
                }
                extract(item);
                // Posted even when extract found no icon, so listeners should check isIconReady.
                mWorker.postUI(() -> {
                    IAssetExtractorListener listener = mListener;
                    if (listener != null) {
                        listener.onAssetExtracted(item);
                    }
                });
            }
            // Posted only after the loop has posted every per-item callback, so
            // onAllAssetExtracted follows them.
            mWorker.postUI(() -> {
                IAssetExtractorListener listener = mListener;
                if (listener != null) {
                    listener.onAllAssetExtracted();
                }
            });
        });
    }

    private void extract(ShelfWorkspaceItemInfo item) {
        PackageManager pm = mContext.getPackageManager();
        ComponentName component = item.getComponent();
        // Only an empty title is filled, from the application label of the component's package; a
        // missing package just leaves it empty.
        if (TextUtils.isEmpty(item.title) && component != null) {
            try {
                item.title = pm.getApplicationLabel(
                        pm.getApplicationInfo(component.getPackageName(), 0));
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "no label for " + component);
            }
        }
        // The bundled icons of the special cases already carry their shadow.
        Drawable special = Utilities.changeToCustomizeIcon(mContext, item);
        // A special icon bypasses ShadowGenerator: the drawable itself serves as the shadowed
        // icon, and its bitmap serves as iconBitmap.
        if (special != null) {
            item.iconBitmap = ShelfHelpers.getBitmapFromDrawable(special);
            item.shadowIconDrawable = special;
            item.isIconReady = true;
            return;
        }
        Drawable icon = null;
        try {
            // A deep shortcut uses its own icon at the screen density, and any other item with a
            // component uses that activity's icon. A RuntimeException from LauncherApps is caught
            // here too, just like a missing package.
            if (item.isDeepShortcut() && item.mDeepShortcutInfo != null) {
                LauncherApps launcherApps =
                        (LauncherApps) mContext.getSystemService(Context.LAUNCHER_APPS_SERVICE);
                icon = launcherApps.getShortcutIconDrawable(item.mDeepShortcutInfo,
                        mContext.getResources().getDisplayMetrics().densityDpi);
            } else if (component != null) {
                icon = pm.getActivityIcon(component);
            }
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            Log.w(TAG, "no icon for " + component + ": " + e);
        }
        // The fallback, for example when no activity icon was found, is the package's application
        // icon.
        if (icon == null && component != null) {
            try {
                icon = pm.getApplicationIcon(component.getPackageName());
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "no app icon for " + component);
            }
        }
        // With no icon at all, the item is left as it was, isIconReady included.
        if (icon == null) {
            return;
        }
        setIcon(mContext, item, icon);
        item.isIconReady = true;
    }

    /** The item's icon and, drawn from it, the icon with its shadow that the tool box shows. */
    public static void setIcon(Context context, ShelfWorkspaceItemInfo item, Drawable icon) {
        // Called from extract on the worker and from the SuggestionWorkspaceItemInfo constructor
        // on the thread that builds it; it sets no isIconReady, which extract sets afterwards.
        Bitmap bitmap = ShelfHelpers.getBitmapFromDrawable(icon);
        item.iconBitmap = bitmap;
        item.shadowIconDrawable = new BitmapDrawable(context.getResources(),
                new ShadowGenerator(context).recreateRecentAppsIcon(bitmap));
    }
}
