package net.ixlalor.shelf.card;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.util.zip.Adler32;

/**
 * The image used as card element request this class
 */
@Keep
public class Image {
    public static final String TAG = "Image";
    public final Type mType;
    public Resources mResources;
    public int mResId;
    public Bitmap mBitmap;
    public Drawable mDrawable;
    public String mUrl;

    /**
     * Image constructor. Use local drawable as source.
     *
     * @param res       {@link Resources} Resources holds this drawable
     * @param resId     Resource id of this drawable
     */
    public Image(Resources res, int resId) {
        mType = Type.RESOURCE;
        mResources = res;
        mResId = resId;
    }

    /**
     * Image constructor. Use {@link Bitmap} as source.
     *
     * @param bitmap Bitmap
     */
    public Image(Bitmap bitmap) {
        mType = Type.BITMAP;
        mBitmap = bitmap;
    }

    /**
     * Image constructor. Use {@link Drawable} as source.
     *
     * @param drawable Drawable
     */
    public Image(Drawable drawable) {
        mType = Type.DRAWABLE;
        mDrawable = drawable;
    }

    /**
     * Image constructor. Use remote URL as source.
     *
     * @param url remote URL
     */
    public Image(String url) {
        mType = Type.URL;
        mUrl = url;
    }

    /**
     * Inner (non-static) class, so each result keeps a reference to its Image. Defaults: code 0,
     * no URI, checksum 1, the value a fresh Adler32 reports.
     */
    public class UriResult {
        public int code;
        public String uri;
        public long checksum;

        public UriResult() {
            code = 0;
            uri = null;
            checksum = 1;
        }
    }

    public interface Callback {
        /**
         * Upload a {@link Bitmap}
         *
         * @param bitmap  bitmap
         * @return return url of uploaded image,
         * return {@code null} if upload failed
         */
        String uploadImage(@NonNull Bitmap bitmap);
    }

    public UriResult getAsUriString(Callback callback) {
        // Passes 1 as the cached checksum, the same value as the UriResult default.
        return getAsUriString(callback, 1);
    }

    public enum Type {
        URL, RESOURCE, BITMAP, DRAWABLE
    }

    private Bitmap loadBitmap() {
        Bitmap bitmap = null;

        switch (mType) {
            case URL:
                // URL images have no local pixels; getAsUriString handles URL without calling this
                // method.
                break;
            case RESOURCE:
                bitmap = BitmapFactory.decodeResource(mResources, mResId);
                break;
            case BITMAP:
                bitmap = mBitmap;
                break;
            case DRAWABLE:
                if (mDrawable instanceof BitmapDrawable) {
                    bitmap = ((BitmapDrawable) mDrawable).getBitmap();
                } else if (mDrawable instanceof ColorDrawable) {
                    // A ColorDrawable has no intrinsic size, so it is drawn onto a 1x1 bitmap that
                    // holds its single colour.
                    bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    mDrawable.setBounds(0, 0, 1, 1);
                    mDrawable.draw(canvas);
                } else {
                    // A drawable with no intrinsic size reports -1, which createBitmap rejects, so
                    // no bitmap is produced for it.
                    final int width = mDrawable.getIntrinsicWidth();
                    final int height = mDrawable.getIntrinsicHeight();
                    if (width <= 0 || height <= 0) {
                        break;
                    }
                    final Bitmap.Config config;
                    try {
                        if (mDrawable instanceof NinePatchDrawable) {
                            // Opaque nine-patches use RGB_565, which takes 2 bytes per pixel
                            // instead of the 4 bytes of ARGB_8888.
                            config = mDrawable.getOpacity() != PixelFormat.OPAQUE ?
                                    Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
                            bitmap = Bitmap.createBitmap(width, height, config);
                            final Canvas canvas = new Canvas(bitmap);
                            mDrawable.setBounds(0, 0, width, height);
                            mDrawable.draw(canvas);
                        } else {
                            bitmap = Bitmap.createBitmap(width, height,
                                    Bitmap.Config.ARGB_8888);
                            final Canvas canvas = new Canvas(bitmap);
                            mDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                            mDrawable.draw(canvas);
                        }
                    } catch (OutOfMemoryError exception) {
                        Log.e(TAG, "the set image is too large");
                        bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                    }
                }
                break;
        }

        return bitmap;
    }

    /**
     * Get the URI of image, and upload image during this
     *
     * @param callback  {@link Callback}
     * @param cachedChecksum checksum of the previously uploaded image; an image with the same
     *                       checksum is not uploaded again
     * @return UriResult instance
     */
    public UriResult getAsUriString(Callback callback, long cachedChecksum) {
        Adler32 adler32 = new Adler32();
        UriResult result = new UriResult();
        Bitmap bitmap;

        switch (mType) {
            // URL images pass through unchanged: no checksum, no upload, code 0 and checksum 1.
            case URL:
                result.uri = mUrl;
                break;
            case RESOURCE:
            case BITMAP:
            case DRAWABLE:
                bitmap = loadBitmap();
                if (null == bitmap) {
                    // No bitmap could be produced, for example when decodeResource cannot decode
                    // the resource; checksum stays 1.
                    result.code = 800;
                    break;
                }
                // Copies every pixel byte for the checksum; for example, a 100x100 ARGB_8888
                // bitmap needs 40,000 bytes.
                ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
                bitmap.copyPixelsToBuffer(buffer);
                adler32.update(buffer.array());
                result.checksum = adler32.getValue();
                // On a checksum match the result has code 10 and no URI, so callers must keep the
                // URI they already hold.
                if (result.checksum != cachedChecksum) {
                    result.uri = callback.uploadImage(bitmap);
                    // A null or empty URI from the callback gives code 900, but checksum still
                    // carries the new value.
                    if (TextUtils.isEmpty(result.uri)) {
                        result.code = 900;
                    }
                } else {
                    Log.d(TAG, "identical image, do nothing");
                    result.code = 10;
                }
                break;
        }


        return result;
    }
}
