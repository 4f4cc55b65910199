package com.ixlalor.opshelf.model;

import android.content.ComponentName;
import android.os.UserHandle;

import com.ixlalor.opshelf.LauncherAppWidgetProviderInfo;
import com.ixlalor.opshelf.util.ComponentKey;

/**
 * One widget the picker can offer: its provider info, component and user.
 */
public class WidgetItem extends ComponentKey {
    public final LauncherAppWidgetProviderInfo widgetInfo;

    public WidgetItem(LauncherAppWidgetProviderInfo info, UserHandle user) {
        super(info.provider, user);
        widgetInfo = info;
    }
}
