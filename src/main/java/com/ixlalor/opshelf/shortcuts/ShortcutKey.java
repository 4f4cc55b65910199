package com.ixlalor.opshelf.shortcuts;

import android.content.ComponentName;
import android.content.pm.ShortcutInfo;
import android.os.UserHandle;

import com.ixlalor.opshelf.util.ComponentKey;

/**
 * Identifies a deep shortcut: its package and id (kept as the class name) for a user.
 */
public class ShortcutKey extends ComponentKey {

    public ShortcutKey(String packageName, UserHandle user, String id) {
        super(new ComponentName(packageName, id == null ? "" : id), user);
    }

    public static ShortcutKey fromInfo(ShortcutInfo info) {
        return new ShortcutKey(info.getPackage(), info.getUserHandle(), info.getId());
    }
}
