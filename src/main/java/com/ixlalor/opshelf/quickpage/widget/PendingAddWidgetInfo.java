package com.ixlalor.opshelf.quickpage.widget;

import com.ixlalor.opshelf.LauncherAppWidgetProviderInfo;
import com.ixlalor.opshelf.PendingAddItemInfo;

/**
 * A widget offered by the picker, not yet placed on the quick page.
 */
public class PendingAddWidgetInfo extends PendingAddItemInfo {

    public final LauncherAppWidgetProviderInfo info;

    public PendingAddWidgetInfo(LauncherAppWidgetProviderInfo info) {
        this.info = info;
        componentName = info.provider;
    }
}
