package com.ixlalor.opshelf.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class FileUtils {
    private static final String TAG = "FileUtils";

    private FileUtils() {
    }

    /** The whole stream as UTF-8 text; null if it cannot be read. The stream is left open. */
    public static String getFileContent(InputStream inputStream) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            Log.e(TAG, "getFileContent: " + e);
            return null;
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
