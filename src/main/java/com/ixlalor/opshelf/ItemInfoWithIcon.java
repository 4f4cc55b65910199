package com.ixlalor.opshelf;

import android.graphics.Bitmap;

/**
 * An item that carries its own icon bitmap and runtime state flags.
 */
public class ItemInfoWithIcon extends ItemInfo {
    /** runtimeStatusFlags bit: the app is suspended. */
    public static final int FLAG_DISABLED_SUSPENDED = 1 << 2;
    /** runtimeStatusFlags bit: the user profile is in quiet mode. */
    public static final int FLAG_DISABLED_QUIET_USER = 1 << 3;

    public Bitmap iconBitmap;
    public int runtimeStatusFlags;
    public boolean usingLowResIcon;

    public ItemInfoWithIcon() {
    }

    /** Copies the item fields and the icon state (copyFrom below). */
    public ItemInfoWithIcon(ItemInfoWithIcon info) {
        super(info);
    }

    /** Whether a notification dot may be drawn on this item's icon. */
    public boolean isSupportDot() {
        return true;
    }

    @Override
    public void copyFrom(ItemInfo info) {
        super.copyFrom(info);
        if (info instanceof ItemInfoWithIcon) {
            ItemInfoWithIcon other = (ItemInfoWithIcon) info;
            iconBitmap = other.iconBitmap;
            runtimeStatusFlags = other.runtimeStatusFlags;
            usingLowResIcon = other.usingLowResIcon;
        }
    }
}
