/*
 * Holds one launcher workspace entry, built either from a platform ShortcutInfo (itemType 6, which
 * isDeepShortcut checks) or copied from an AppInfo, together with its launch Intent, flags and
 * install status. Identity goes through getComponent: equals and hashCode both use the resolved
 * component plus the user, so two entries match whenever those agree, whatever their titles.
 * getTargetComponent falls back to a package-only ComponentName when the superclass finds none.
 * onAddToDatabase adds this class's columns after the superclass has written its own.
 */
package com.ixlalor.opshelf.quickpage.data;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.os.Build;
import android.text.TextUtils;

import java.util.Objects;

import com.ixlalor.opshelf.AppInfo;
import com.ixlalor.opshelf.ItemInfoWithIcon;
import com.ixlalor.opshelf.quickpage.Utilities;
import com.ixlalor.opshelf.util.ContentWriter;

public class WorkspaceItemInfo extends ItemInfoWithIcon {
    public int flags = 0;
    public Intent.ShortcutIconResource iconResource;
    public Intent intent;
    public ShortcutInfo mDeepShortcutInfo;
    public int mInstallProgress;
    public int status;

    @TargetApi(Build.VERSION_CODES.N)
    public WorkspaceItemInfo(ShortcutInfo shortcutInfo, Context context) {
        user = shortcutInfo.getUserHandle();
        itemType = 6;
        String packageName = shortcutInfo.getPackage();
        // A non-empty "customize_package" extra in the shortcut's intent overrides the shortcut's
        // own package as the launch target package.
        if (shortcutInfo.getIntent() != null && shortcutInfo.getIntent().getExtras() != null
                && !TextUtils.isEmpty(shortcutInfo.getIntent().getExtras().getString("customize_package"))) {
            packageName = shortcutInfo.getIntent().getExtras().getString("customize_package");
        }
        // The shortcut id is stored as an extra so getDeepShortcutId can read it back from the
        // intent later.
        intent = new Intent(Intent.ACTION_MAIN)
                .addCategory("net.ixlalor.launcher.DEEP_SHORTCUT")
                .setComponent(shortcutInfo.getActivity())
                .setPackage(packageName)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                .putExtra("shortcut_id", shortcutInfo.getId());
        title = shortcutInfo.getShortLabel();
        mDeepShortcutInfo = shortcutInfo;
        // The long label is preferred and the short label is the fallback; the result is badged
        // for the item's user to form the content description.
        CharSequence label = shortcutInfo.getLongLabel();
        if (TextUtils.isEmpty(label)) {
            label = shortcutInfo.getShortLabel();
        }
        contentDescription = context.getPackageManager().getUserBadgedLabel(label, user);
        // Bit 0x10 of runtimeStatusFlags is set for a disabled shortcut and cleared for an enabled
        // one.
        if (shortcutInfo.isEnabled()) {
            runtimeStatusFlags &= ~0x10;
        } else {
            runtimeStatusFlags |= 0x10;
        }
        shortcutInfo.getDisabledMessage();
        flags = 0;
    }

    public WorkspaceItemInfo(AppInfo info) {
        super(info);
        title = Utilities.trim(info.title);
        // The intent is copied rather than shared, so later edits to this item's intent leave the
        // AppInfo's intent untouched.
        intent = new Intent(info.intent);
        flags = info.flags;
    }

    public WorkspaceItemInfo() {
        itemType = 1;
        flags = 0;
        if (intent != null &&
                intent.getComponent() != null) {
            flags |= 4;
        }
    }

    public WorkspaceItemInfo(Context context) {
        throw null;
    }

    @Override
    public boolean isSupportDot() {
        // Items of type 1 or 6 report no dot support; every other type supports it.
        if (itemType == 1 || itemType == 6)
            return false;
        return true;
    }

    public boolean isDeepShortcut() {
        return itemType == 6;
    }

    public ComponentName getComponent() {
        if(isDeepShortcut()){
            // Only the ShortcutInfo constructor sets mDeepShortcutInfo, so an itemType 6 entry
            // made another way yields null here.
            return mDeepShortcutInfo != null && isDeepShortcut() ? mDeepShortcutInfo.getActivity() : null;
        }else
            return getTargetComponent();
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    @Override
    public ComponentName getTargetComponent() {
        ComponentName componentName = super.getTargetComponent();
        // For type 1 items, or when bit 16 of status is set, the intent's package stands in for a
        // missing component: package "pkg" gives ComponentName("pkg", ""), and an empty or absent
        // package gives null.
        if (componentName == null && (itemType == 1 || hasStatusFlag(16))) {
            String packageName = intent == null ? null : intent.getPackage();
            return TextUtils.isEmpty(packageName) ? null : new ComponentName(packageName, "");
        }
        return componentName;
    }

    public boolean hasStatusFlag(int flag) {
        return (status & flag) != 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // An item whose component is null equals only itself, even when another item has the same
        // user.
        if (o == null || getClass() != o.getClass() || getComponent() == null) {
            return false;
        }
        ComponentName componentName = getComponent();
        WorkspaceItemInfo workspaceItemInfo = (WorkspaceItemInfo) o;
        return componentName.equals(workspaceItemInfo.getComponent()) && user.equals(workspaceItemInfo.user);
    }

    @Override
    public void onAddToDatabase(ContentWriter contentWriter) {
        super.onAddToDatabase(contentWriter);
        contentWriter.mValues.put("title", title == null ? null : title.toString());
        // The intent is stored as a URI string (flags 0); the install status goes into the
        // "restored" column.
        contentWriter.mValues.put("intent", intent == null ? null : intent.toUri(0));
        contentWriter.mValues.put("restored", status);
        if (iconResource != null) {
            contentWriter.mValues.put("iconPackage", iconResource.packageName);
            contentWriter.mValues.put("iconResource", iconResource.resourceName);
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(getComponent(), user);
    }

    public String getDeepShortcutId() {
        // Only type 6 items return an id, read from the extra that the ShortcutInfo constructor
        // put on the intent.
        return itemType == 6 ?
                intent.getStringExtra("shortcut_id") : null;
    }
}
