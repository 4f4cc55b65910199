/*
 * Extends the workspace item model with an install state, a shadow icon and an icon-ready flag,
 * and adds checks for whether two items match. Items are built from an intent for the current
 * user, from a ShortcutInfo, or from an AppInfo. deepCopy duplicates an item. The comparison
 * methods match items by component, user, item type and deep shortcut id.
 */
package com.ixlalor.opshelf.quickpage.data;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;

import com.ixlalor.opshelf.AppInfo;
import com.ixlalor.opshelf.graphics.LauncherIcons;
import com.ixlalor.opshelf.quickpage.Utilities;
import com.ixlalor.opshelf.shortcuts.ShortcutKey;

public class ShelfWorkspaceItemInfo extends WorkspaceItemInfo {

    // this is use to mark item install status
    public int mInstallState;
    public Drawable shadowIconDrawable;
    public boolean isIconReady;

    public ShelfWorkspaceItemInfo() {
    }

    /**
     * Builds an item from the intent alone, tied to the calling process's user. The title comes
     * from Utilities.trim(null), and the description and icon bitmap start empty.
     */
    public ShelfWorkspaceItemInfo(Intent intent) {
        // get user as nonNull
        UserHandle user = android.os.Process.myUserHandle();
        title = Utilities.trim(null);
        this.intent = intent;
        contentDescription = null;
        iconBitmap = null;
        this.user = user;
    }

    public ShelfWorkspaceItemInfo(ShortcutInfo shortcutInfo, Context context) {
        super(shortcutInfo, context);
        // An icon factory is taken from the pool and handed back straight away, without being
        // used.
        LauncherIcons pool = LauncherIcons.obtain();
        if (pool != null) {
            pool.recycle();
        }
    }

    public ShelfWorkspaceItemInfo(AppInfo info) {
        super(info);
    }

    public ShelfWorkspaceItemInfo(Context context) {
        super(context);
        throw new NullPointerException();
    }

    /**
     * Creates a copy of this item. Note that shadowIconDrawable is not copied.
     * @return copied cell info.
     */
    public ShelfWorkspaceItemInfo deepCopy() {
        // Starts from the no-arg constructor, then copyFrom fills the inherited fields. Title,
        // intent and mDeepShortcutInfo are assigned afterwards, so the copy refers to the same
        // objects as this item for them.
        ShelfWorkspaceItemInfo newInfo = new ShelfWorkspaceItemInfo();
        newInfo.mInstallState = mInstallState;
        newInfo.copyFrom(this);
        newInfo.title = this.title;
        newInfo.mDeepShortcutInfo = mDeepShortcutInfo;
        newInfo.intent = this.intent;
        return newInfo;
    }

    public boolean isComponentNameEqual(ShelfWorkspaceItemInfo other) {
        if (other == null) {
            return false;
        }
        // Despite its name, this holds the other item's component, so a null there makes the
        // result false even when this item's component is null too.
        ComponentName thisComponentName = other.getComponent();
        return thisComponentName != null && thisComponentName.equals(this.getComponent());
    }

    /**
     * shortcut should consider the id
     * @param other item to compare with
     * @return is those two shortcuts are same
     */
    public boolean isEqual(ShelfWorkspaceItemInfo other) {
        if (other == null) {
            return false;
        }
        // Items differ when component, user or item type differ; user is read from this item, so
        // this.user must be non-null here.
        if (!this.isComponentNameEqual(other) || !user.equals(other.user) || itemType != other.itemType) {
            return false;
        }
        // Ids match when both are null or both are equal, e.g. two app items with no deep shortcut
        // id are equal once the checks above pass.
        boolean isRightId;
        if (getDeepShortcutId() == null) {
            isRightId = other.getDeepShortcutId() == null;
        } else {
            isRightId = getDeepShortcutId().equals(other.getDeepShortcutId());
        }
        return isRightId;
    }

    public boolean isSameIntent(ShelfWorkspaceItemInfo info){
        // Items of different types never match, and a type not handled below also gives false.
        if(info.itemType == itemType){
            // 0: application, 6: deep shortcut, 999: contact
            if (itemType == 0) {
                // For application items this item's component must be non-null, or the equals call
                // throws.
                return (getComponent().equals(info.getComponent()));
            } else if (itemType == 6) {
                // Deep shortcuts match by the key built from each item's mDeepShortcutInfo, not by
                // component.
                return ShortcutKey.fromInfo(mDeepShortcutInfo).equals(ShortcutKey.fromInfo(info.mDeepShortcutInfo));
            }else if(itemType == 999){
                throw new NullPointerException();
            }
        }
        return false;
    }
}
