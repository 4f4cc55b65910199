package com.ixlalor.opshelf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Process;
import android.os.UserHandle;

import com.ixlalor.opshelf.util.ContentWriter;

/**
 * Base of the shelf's item hierarchy: an app, shortcut or widget entry with its type, label and
 * owning user.
 */
public class ItemInfo {
    /** 0 application, 1 shortcut, 6 deep shortcut, 999 contact. */
    public int itemType;
    public CharSequence title;
    public CharSequence contentDescription;
    public UserHandle user;
    /** Set when the item was dropped from a model map and must not be used any more. */
    public boolean dirty;

    public ItemInfo() {
        user = Process.myUserHandle();
    }

    public ItemInfo(ItemInfo info) {
        copyFrom(info);
    }

    public void copyFrom(ItemInfo info) {
        itemType = info.itemType;
        title = info.title;
        contentDescription = info.contentDescription;
        user = info.user;
    }

    public Intent getIntent() {
        return null;
    }

    public ComponentName getTargetComponent() {
        Intent intent = getIntent();
        return intent == null ? null : intent.getComponent();
    }

    public void onAddToDatabase(ContentWriter writer) {
        writer.mValues.put("itemType", itemType);
    }

    public String dumpProperties() {
        return "itemType=" + itemType + " title=" + title + " user=" + user;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + dumpProperties() + ")";
    }
}
