/*
 * Prepares a bitmap for a card and writes it to a content uri, returning the uri string on success
 * or null on any failure. If the bitmap is wider than the screen, it is scaled down to the screen
 * width. If it is still taller than the screen after that, it is rejected. The bitmap is then
 * written as PNG through the ContentResolver. The returned string carries a millisecond timestamp
 * query parameter, while the bytes are written to the uri without it.
 */
package net.ixlalor.shelf.card;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.android.tools.r8.GeneratedOutlineSupport;

import java.io.IOException;
import java.io.OutputStream;

public class ImageUploadHelper {

    private static final String TAG = "ImageUploadHelper";

    /**
     * PNG is lossless, so the quality argument passed to compress has no effect on the output.
     */
    public static final Bitmap.CompressFormat IMAGE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;

    /**
     * Returns null when there is no resolver, when scaling runs out of memory, when the bitmap is
     * too tall, or when the write fails. The caller's bitmap is never modified; scaling produces a
     * new one.
     */
    public static String uploadImage(@NonNull Context context, @NonNull Uri uri,
                                    @NonNull Bitmap originBitmap) {

        ContentResolver resolver = context.getContentResolver();
        if (resolver == null) {

            Log.e(TAG, "Invalid content resolver");
            return null;
        }

        Bitmap bitmap = originBitmap;
        Point screenSize = new Point();
        // When the context's class simple name is IsolatedContext, or there is no window service,
        // a fixed 1080x1920 portrait size is used instead of the real display size.
        if (context.getClass().getSimpleName().equals("IsolatedContext")  ||
            (context.getSystemService(Context.WINDOW_SERVICE) == null)) {
            screenSize.x = 1080;
            screenSize.y = 1920;
        } else {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                wm.getDefaultDisplay().getRealSize(screenSize);
            }
        }
        final int maxWidth = screenSize.x;
        final int maxHeight = screenSize.y;

        final int width = bitmap.getWidth();
        Log.d(TAG, "image width: " + width + ", screen width: " + maxWidth);

        // Only width triggers scaling. For example, a 2160x3000 bitmap on a 1080-wide screen gets
        // ratio 0.5 and becomes 1080x1500. A 500x4000 bitmap is not scaled at all and is rejected
        // by the height check below.
        if (width > maxWidth) {
            // Resize image, should not affect the ratio of width and height
            final float ratio = (float)maxWidth / width;
            final int w = (int)(bitmap.getWidth() * ratio);
            final int h = (int)(bitmap.getHeight() * ratio);
            try {
                Log.d(TAG, "scale image: W=" + w + ", H=" + h);
                bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "Failed to create scaled bitmap, error: %s", e);
                return null;
            }
        }

        // Height is checked only after the width fit. For example, 2160x4000 scales to 1080x2000,
        // which still exceeds 1920 and returns null.
        if (bitmap.getHeight() > maxHeight) {
            Log.e(TAG, "Image size after resize (" + bitmap.getWidth() + " x " +
                    bitmap.getHeight() + ") is still too large");
            return null;
        }

        // Mode "w" opens the target for writing. Try-with-resources closes the stream on both the
        // success and the failure paths.
        try (OutputStream os = resolver.openOutputStream(uri, "w")) {
            bitmap.compress(IMAGE_COMPRESS_FORMAT, 100, os);

        } catch (IOException e) {
            Log.e(TAG, "Failed write card image bitmap to card provider, error: " +
                    e.getMessage());
            return null;

        } catch (Exception e) {
            GeneratedOutlineSupport.appendMessageAndLogError(e,
                    GeneratedOutlineSupport.newStringBuilder("Failed write bitmap to card provider, error: "), TAG);
            return null;
        }

        // Add timestamp in Uri to make Uri different
        String timestamp = String.valueOf(System.currentTimeMillis());
        Uri imageUri = uri.buildUpon()
                .appendQueryParameter("timestamp", timestamp)
                .build();

        Log.d(TAG, "Image uploaded: uri=" + imageUri);

        return imageUri.toString();
    }
}
