/*
 * Finds a root directory for card and channel images and deletes the subtree belonging to one card
 * or one channel. Subdirectory paths come from the encoded paths of CardContract content URIs, so
 * the layout on disk mirrors those URIs under the root. The root is looked up in the constructor
 * and again on each removal while it is still null, and a removal does nothing if no root can be
 * found.
 */
package net.ixlalor.shelf.card;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.File;

public class CardImageStorageHelper {

    private static final String TAG = "CardImageStorageHelper";
    public final Context mContext;
    public File mCardImageRootDirectory;

    public CardImageStorageHelper(@NonNull Context context) {
        mContext = context;
        mCardImageRootDirectory = getCardImageStoreRootDirectory();

        if (mCardImageRootDirectory != null) {
            Log.d(TAG, mCardImageRootDirectory.getPath());
        } else {
            Log.d(TAG, "mCardImageRootDirectory is null");
        }
    }

    public File getCardImageStoreRootDirectory() {
        File filesDir = null;

        // A context whose class is named IsolatedContext gets a private "test" directory instead
        // of the app files directory, and only while external storage is mounted; otherwise
        // filesDir stays null.
        if (!mContext.getClass().getSimpleName().equals("IsolatedContext")) {
            filesDir = mContext.getFilesDir();
        } else {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
                filesDir = mContext.getDir("test", Context.MODE_PRIVATE);
        }

        // A missing directory is created when possible; a failure is only logged, and the
        // directory is returned anyway.
        if (filesDir == null || !filesDir.exists() && !filesDir.mkdirs()) {
            Log.d("LauncherMonitorIssue", "Cannot create card image storage");
        }

        return filesDir;
    }

    public void removeCardImages(long channelId, int tag) {
        // Relative path taken from the card's image directory URI; File(root, path) places it
        // under the root even though the path begins with a slash.
        String code = CardContract.CardImages.buildImageDirectoryUri(channelId, tag).
                getEncodedPath();

        if (mCardImageRootDirectory == null) {
            // trying to get again
            mCardImageRootDirectory = getCardImageStoreRootDirectory();
        }

        if (mCardImageRootDirectory == null) {
            Log.d(TAG, "still can't getCardImageStoreRootDirectory in removeCardImages");
            return;
        }

        File dir = new File(mCardImageRootDirectory, code);
        android.util.Log.d(TAG, "[removeCardImages]: channelId=" + channelId + ", tag=" + tag);
        removeFileOrDirectory(dir);

    }

    public void removeChannelImages(String channelToken) {
        // appendPath encodes the token as a single segment, so a slash in it cannot add extra
        // directory levels.
        String code = CardContract.ChannelImages.CONTENT_URI.buildUpon().
                appendPath(channelToken).build().getEncodedPath();

        if (mCardImageRootDirectory == null) {
            // trying to get again
            mCardImageRootDirectory = getCardImageStoreRootDirectory();
        }

        if (mCardImageRootDirectory == null) {
            Log.d(TAG, "still can't getCardImageStoreRootDirectory in removeChannelImages");
            return;
        }

        File dir = new File(mCardImageRootDirectory, code);
        android.util.Log.d(TAG, "[removeChannelImages]: channelToken=" + channelToken + ", dir=" + dir.getAbsolutePath());
        removeFileOrDirectory(dir);
    }

    /**
     * Deletes depth first because File.delete fails on a directory that is not empty. listFiles
     * returns null for anything that is not a readable directory, and in that case nothing is
     * deleted.
     */
    public void removeFileOrDirectory(File dir) {
        if (dir.exists()) {
            if (dir.listFiles() != null) {
                for (File f : dir.listFiles()) {
                    if (f.isDirectory()) {
                        removeFileOrDirectory(f);
                    }
                    f.delete();
                }
                dir.delete();
            }
        }
    }

}
