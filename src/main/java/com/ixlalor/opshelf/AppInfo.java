package com.ixlalor.opshelf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.os.UserHandle;

/**
 * A launchable app: its launcher activity, the intent that starts it and its label.
 */
public class AppInfo extends ItemInfoWithIcon {
    /** flags bit: the app is not part of the system image. */
    public static final int DOWNLOADED_FLAG = 1;
    /** flags bit: a system app that has been updated. */
    public static final int UPDATED_SYSTEM_APP_FLAG = 2;

    public Intent intent;
    public ComponentName componentName;
    public int flags = 0;

    public AppInfo() {
        itemType = 0;
    }

    public AppInfo(LauncherActivityInfo info, UserHandle user, boolean quietModeEnabled) {
        itemType = 0;
        this.user = user;
        componentName = info.getComponentName();
        title = info.getLabel();
        intent = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(componentName)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        ApplicationInfo appInfo = info.getApplicationInfo();
        if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
            flags |= DOWNLOADED_FLAG;
        }
        if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
            flags |= UPDATED_SYSTEM_APP_FLAG;
        }
        if (quietModeEnabled) {
            runtimeStatusFlags |= FLAG_DISABLED_QUIET_USER;
        }
        updateRuntimeFlagsForActivityTarget(this, info);
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    /** Sets or clears the suspended bit from the activity's application state. */
    public static void updateRuntimeFlagsForActivityTarget(ItemInfoWithIcon info,
            LauncherActivityInfo lai) {
        ApplicationInfo appInfo = lai.getApplicationInfo();
        if ((appInfo.flags & ApplicationInfo.FLAG_SUSPENDED) != 0) {
            info.runtimeStatusFlags |= FLAG_DISABLED_SUSPENDED;
        } else {
            info.runtimeStatusFlags &= ~FLAG_DISABLED_SUSPENDED;
        }
    }

    @Override
    public String dumpProperties() {
        return super.dumpProperties() + " componentName=" + componentName;
    }
}
