/*
 * Builds a square copy of an icon with a blurred circular shadow behind it, sized by the
 * quick-page item elevation dimension and coloured from the icon key-shadow resource;
 * recreateRecentAppsIcon delegates to the same routine.
 */
package com.ixlalor.opshelf.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import com.ixlalor.opshelf.R;

public class ShadowGenerator {
    public final Context mContext;
    
    public ShadowGenerator(final Context mContext) {
        this.mContext = mContext;
        new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        new Canvas();
        Log.w("ShadowGenerator", "icon size is abnormal, set mDefaultBlurMaskFilter to null");
    }
    
    /**
     * Returns null for null input. Otherwise the output side is the larger source side plus the
     * elevation offset: a 100x80 icon with an 8 px offset gives a 108x108 bitmap, a circle of
     * radius 50 centred at (54, 54) blurred with radius 4, and the icon drawn at x=4, y=0.
     */
    public final synchronized Bitmap recreateIconWithKeyShadowAlpha(final Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        final int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
        final int dimensionPixelOffset = this.mContext.getResources().getDimensionPixelOffset(R.dimen.quick_page_item_elevation);
        final int n = max + dimensionPixelOffset;
        final Bitmap bitmap2 = Bitmap.createBitmap(n, n, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap2);
        // Flag value 1 is Paint.ANTI_ALIAS_FLAG.
        final Paint paint = new Paint(1);
        paint.setColor(this.mContext.getColor(R.color.icon_key_shadow));
        final float blurRadius = dimensionPixelOffset / 2.0f;
        paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
        // The shadow is painted first so the icon drawn next covers it.
        canvas.drawCircle(bitmap2.getWidth() / 2.0f, bitmap2.getHeight() / 2.0f, max / 2.0f, paint);
        canvas.drawBitmap(bitmap, blurRadius, 0.0f, null);
        return bitmap2;
    }
    
    public synchronized Bitmap recreateRecentAppsIcon(final Bitmap bitmap) {
        return this.recreateIconWithKeyShadowAlpha(bitmap);
    }
}
