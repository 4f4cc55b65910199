package com.ixlalor.opshelf.quickpage;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;

/**
 * Colours of the quick page. The default scheme comes from the page's theme; a current scheme,
 * when one is set, takes its place.
 */
public class SchemeHelper {

    public Scheme mCurrentScheme;

    public Scheme mDefaultScheme;

    public Resources mResources;

    public SchemeHelper(Context context, Resources resources) {
        mResources = resources;
        TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.colorBackground});
        mDefaultScheme = new Scheme(a.getColor(0, Color.TRANSPARENT));
        a.recycle();
    }

    public static class Scheme {
        public int backgroundColor;

        public Scheme(int backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public void destroy() {
            backgroundColor = Color.TRANSPARENT;
        }
    }
}
