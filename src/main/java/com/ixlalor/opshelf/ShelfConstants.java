package com.ixlalor.opshelf;

import android.util.SparseIntArray;

/**
 * Constants shared by the loader and the quick page's data provider.
 */
public final class ShelfConstants {
    /** Provider of the note card, as stored in the quickPage table's component column. */
    public static final String NOTE_COMPONET_STRING =
            "com.ixlalor.note/com.ixlalor.note.shelfcard.QuickNoteProvider";

    /**
     * Fixed positions of the built-in cards, keyed by view type. They are the slots the launcher
     * migration gives the same cards (header 0, tool box 2, step counter 3, data usage 4, storage
     * 5, memo 8); weather, headset and music take the free slots 1, 6 and 7.
     */
    public static final class DedicatedPosition {
        public static final SparseIntArray TYPE_MAPPING = new SparseIntArray();

        static {
            TYPE_MAPPING.put(101, 0);
            TYPE_MAPPING.put(15, 1);
            TYPE_MAPPING.put(7, 2);
            TYPE_MAPPING.put(9, 3);
            TYPE_MAPPING.put(12, 4);
            TYPE_MAPPING.put(13, 5);
            TYPE_MAPPING.put(14, 6);
            TYPE_MAPPING.put(17, 7);
            TYPE_MAPPING.put(4, 8);
        }
    }
}
