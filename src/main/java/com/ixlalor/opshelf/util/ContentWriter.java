package com.ixlalor.opshelf.util;

import android.content.ContentValues;

/**
 * Collects an item's column values for a database row (ItemInfo.onAddToDatabase).
 */
public class ContentWriter {
    public final ContentValues mValues = new ContentValues();
}
