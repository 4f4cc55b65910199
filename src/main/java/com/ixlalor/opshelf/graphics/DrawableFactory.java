package com.ixlalor.opshelf.graphics;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.ixlalor.opshelf.ItemInfoWithIcon;

/**
 * Makes the drawables of item icons: the plain icon (greyed when the item is disabled) and the
 * pending icon of an app being installed. INSTANCE.get(context) gives the process's factory.
 */
public class DrawableFactory {
    public static final Provider INSTANCE = new Provider();

    private static final int PROGRESS_COLOR = 0xFF2196F3;

    /** Holds the process's factory, made on first use. */
    public static final class Provider {
        private DrawableFactory mFactory;

        public synchronized DrawableFactory get(Context context) {
            if (mFactory == null) {
                mFactory = new DrawableFactory();
            }
            return mFactory;
        }
    }

    public Drawable newIcon(Context context, ItemInfoWithIcon info) {
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), info.iconBitmap);
        if ((info.runtimeStatusFlags & (ItemInfoWithIcon.FLAG_DISABLED_SUSPENDED
                | ItemInfoWithIcon.FLAG_DISABLED_QUIET_USER)) != 0) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            drawable.setColorFilter(new ColorMatrixColorFilter(matrix));
        }
        return drawable;
    }

    public Drawable newPendingIcon(Context context, ItemInfoWithIcon info) {
        return new PreloadIconDrawable(info.iconBitmap, PROGRESS_COLOR);
    }
}
