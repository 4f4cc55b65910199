// Part of the stand-in for the backup host app's SDK (com.oplus.backup.sdk, not published): opens the
// files a backup or restore plugin asks for by path, as the host would hand them over.
package com.oplus.backup.sdk.component.plugin;

import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class PluginFiles {
    private static final String TAG = "BRPluginFiles";

    /**
     * The streams that own the descriptors handed out. They are kept so that the descriptors stay
     * open until the plugin has closed its own stream on them.
     */
    private final List<Closeable> mOpened = new ArrayList<>();

    /**
     * Creates or truncates the file at path (and its folders) and returns it open for writing, or
     * null when it cannot be opened.
     */
    FileDescriptor openForWrite(String path) {
        try {
            File file = new File(path);
            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                Log.w(TAG, "cannot create folder " + parent);
                return null;
            }
            FileOutputStream stream = new FileOutputStream(file);
            mOpened.add(stream);
            return stream.getFD();
        } catch (IOException e) {
            Log.w(TAG, "cannot open " + path + " for writing: " + e);
            return null;
        }
    }

    /**
     * Returns the file at path open for reading, or null when it does not exist or cannot be read.
     */
    FileDescriptor openForRead(String path) {
        try {
            FileInputStream stream = new FileInputStream(path);
            mOpened.add(stream);
            return stream.getFD();
        } catch (IOException e) {
            Log.w(TAG, "cannot open " + path + " for reading: " + e);
            return null;
        }
    }

    /**
     * Forgets the descriptors of an earlier run; their plugin streams have been closed by then.
     */
    void reset() {
        mOpened.clear();
    }
}
