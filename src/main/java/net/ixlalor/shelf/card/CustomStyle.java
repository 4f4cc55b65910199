/*
 * Describes a card whose layout comes from a resource id, with per-view attributes held as a map
 * from view id to name/value strings. Images and backgrounds for views sit in transient maps,
 * which serialization leaves out. onComposeJson uploads them and writes the resulting URIs into
 * each view's string map under "image" or "background", so only the string maps carry them.
 */
package net.ixlalor.shelf.card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * Card style for customize use. Layout is provided by developer.
 */
public class CustomStyle extends Card.Style {
    public int layoutResourceId;
    public Map<Integer/* view id */, Map<String/* name */, String/* value */>> viewMap;
    public transient Map<Integer/* view id */, Image> mImageMap;
    public transient Map<Integer, Image> mBackgroundMap;
    public boolean mPartialUpdate;

    /**
     * Card style for customize use. Layout is provided by developer.
     */
    @SuppressLint("UseSparseArrays")
    public CustomStyle() {
        super(CustomStyle.class.getSimpleName());
        // 0 means no layout has been set yet.
        layoutResourceId = 0;
        viewMap = new HashMap<>();
        mImageMap = new HashMap<>();
        mBackgroundMap = new HashMap<>();
    }

    /**
     * Creates the map for a view on first use. Later calls return the same map, so entries
     * accumulate across calls.
     */
    public final Map<String/* name */, String/* value */> getResourcePool(int viewId) {
        Map<String/* name */, String/* value */> pool = viewMap.get(viewId);
        if (null == pool) {
            pool = new HashMap<>();
            viewMap.put(viewId, pool);
        }

        return pool;
    }

    @Override public int onComposeJson(@NonNull final Context context, final long channelId,
            final int tag) {
        // No cached checksum is passed, so every image is uploaded unless its pixels hash to 1.
        // The image's hashCode is the last URI part, which separates the images of one card. The
        // first non-zero code, including 10, ends composing.
        for (final Map.Entry<Integer, Image> entry : mImageMap.entrySet()) {
            Image.UriResult result = entry.getValue().getAsUriString(new Image.Callback() {
                @Override public String uploadImage(@NonNull Bitmap bitmap) {
                    Uri uri = CardContract.CardImages.buildImageUri(channelId, tag,
                            entry.getValue().hashCode());
                    return ImageUploadHelper.uploadImage(context, uri,
                            bitmap);
                }
            });
            // The URI, null on failure, is stored before the code is checked.
            getResourcePool(entry.getKey()).put("image", result.uri);
            if (result.code != 0) {
                return result.code;
            }
        }

        // Backgrounds run only after every image succeeded. A failure here leaves the earlier
        // image URIs already in their pools.
        for (final Map.Entry<Integer, Image> entry : mBackgroundMap.entrySet()) {
            Image.UriResult result = entry.getValue().getAsUriString(new Image.Callback() {
                @Override public String uploadImage(@NonNull Bitmap bitmap) {
                    Uri uri = CardContract.CardImages.buildImageUri(channelId, tag,
                            entry.getValue().hashCode());
                    return ImageUploadHelper.uploadImage(context, uri,
                            bitmap);
                }
            });
            getResourcePool(entry.getKey()).put("background", result.uri);
            if (result.code != 0) {
                return result.code;
            }
        }
        return 0;
    }
}
