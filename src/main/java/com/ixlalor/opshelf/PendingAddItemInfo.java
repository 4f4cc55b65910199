package com.ixlalor.opshelf;

import android.content.ComponentName;

/**
 * An item picked for adding but not placed yet; the widget picker tags its cells with one.
 */
public class PendingAddItemInfo extends ItemInfo {
    public ComponentName componentName;

    @Override
    public String dumpProperties() {
        return super.dumpProperties() + " componentName=" + componentName;
    }
}
