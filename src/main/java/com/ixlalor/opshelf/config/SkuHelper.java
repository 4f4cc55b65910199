package com.ixlalor.opshelf.config;

import android.content.Context;

import com.ixlalor.opshelf.R;

/**
 * What this product variant (SKU) offers. Each answer is a bool resource, so a variant overrides it
 * with its own resource values.
 */
public class SkuHelper {

    /**
     * Whether this variant shows the shelf at all (reported to card apps that check the shelf
     * version).
     */
    public static boolean showShelf(Context context) {
        return context.getResources().getBoolean(R.bool.config_sku_show_shelf);
    }

    /**
     * Whether the shelf is reached by swiping down from the home screen.
     */
    public static boolean showSwipeDownAccessShelf(Context context) {
        return context.getResources().getBoolean(R.bool.config_sku_swipe_down_access_shelf);
    }
}
