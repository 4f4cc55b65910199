/*
 * Builds a tool box suggestion entry from a listed intent and, in the same constructor call,
 * checks whether its target exists for the item's user. An app entry is resolved through
 * LauncherApps to its launcher activity. A deep shortcut entry is looked up by package and id
 * among all the user's shortcuts, via DeepShortcutManager. A resolved target supplies the title,
 * the badged content description and the icon, which AsyncAssetExtractor.setIcon turns into the
 * bitmap and shadowed icon at once, on the calling thread.
 */
package com.ixlalor.opshelf.toolbox;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.content.pm.ShortcutInfo;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.ixlalor.opshelf.quickpage.data.ShelfWorkspaceItemInfo;
import com.ixlalor.opshelf.shortcuts.DeepShortcutManager;
import com.ixlalor.opshelf.util.AsyncAssetExtractor;

import java.util.List;

/**
 * A tool box suggestion read from the suggestion list: an app (itemType 0) or a deep shortcut
 * (itemType 6, the intent names the package and its "shortcut_id"). When the target is installed
 * it is resolved at once: label, icon and shadowed icon, and mExistPackage is set.
 */
public class SuggestionWorkspaceItemInfo extends ShelfWorkspaceItemInfo {
    private static final String TAG = "SuggestionItemInfo";

    /** Whether the target app is installed and was resolved. */
    public boolean mExistPackage;
    public String mPackageName;
    /** The intent as listed in the suggestion list. */
    public Intent mSourceIntent;
    public LauncherActivityInfo mLauncherActivityInfo;
    public PackageManager mPackageManager;

    /**
     * Any other itemType, or an app entry without a component, resolves nothing and leaves
     * mExistPackage false.
     */
    public SuggestionWorkspaceItemInfo(Context context, Intent intent, int itemType) {
        super(intent);
        this.itemType = itemType;
        mSourceIntent = intent;
        mPackageManager = context.getPackageManager();
        ComponentName component = intent.getComponent();
        // The component's package wins over the intent's package; with neither, the name is ""
        // rather than null, so findShortcut can call equals on it.
        mPackageName = component != null ? component.getPackageName()
                : intent.getPackage() != null ? intent.getPackage() : "";
        LauncherApps launcherApps =
                (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        Drawable icon = null;
        if (itemType == 0 && component != null) {
            // Resolving as a MAIN/LAUNCHER intent finds only the launchable activity; on success
            // this intent replaces the listed one in this.intent, while mSourceIntent still keeps
            // the listed one.
            Intent launchIntent = new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER)
                    .setComponent(component);
            LauncherActivityInfo activityInfo = launcherApps.resolveActivity(launchIntent, user);
            if (activityInfo != null) {
                mLauncherActivityInfo = activityInfo;
                this.intent = launchIntent;
                title = activityInfo.getLabel();
                icon = activityInfo.getIcon(0);
                mExistPackage = true;
            }
        } else if (itemType == 6) {
            // A missing "shortcut_id" extra, or a shortcut query DeepShortcutManager cannot make
            // (it then returns an empty list), yields null here, and the entry stays unresolved.
            ShortcutInfo shortcut = findShortcut(context, intent.getStringExtra("shortcut_id"));
            if (shortcut != null) {
                mDeepShortcutInfo = shortcut;
                title = shortcut.getShortLabel();
                // An icon failure is only logged; the shortcut still counts as existing, just
                // without an icon.
                try {
                    icon = launcherApps.getShortcutIconDrawable(shortcut,
                            context.getResources().getDisplayMetrics().densityDpi);
                } catch (RuntimeException e) {
                    Log.w(TAG, "no icon for shortcut " + shortcut.getId() + ": " + e);
                }
                mExistPackage = true;
            }
        }
        // The label goes through getUserBadgedLabel for user, so the accessibility text can tell
        // profiles apart.
        if (title != null) {
            contentDescription = mPackageManager.getUserBadgedLabel(title, user);
        }
        if (icon != null) {
            AsyncAssetExtractor.setIcon(context, this, icon);
        }
    }

    /**
     * A linear scan over every shortcut of user; a match needs both the package and the id, since
     * shortcut ids are only unique within one package.
     */
    private ShortcutInfo findShortcut(Context context, String shortcutId) {
        if (shortcutId == null) {
            return null;
        }
        List<ShortcutInfo> shortcuts = DeepShortcutManager.getInstance(context).queryForAllShortcuts(user);
        for (ShortcutInfo shortcut : shortcuts) {
            if (mPackageName.equals(shortcut.getPackage()) && shortcutId.equals(shortcut.getId())) {
                return shortcut;
            }
        }
        return null;
    }
}
