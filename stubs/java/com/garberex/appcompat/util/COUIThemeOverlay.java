// Stand-in for the maker's theme-overlay helper (com.garberex.appcompat.util.COUIThemeOverlay), which
// no registry serves. It adds to an activity's theme the attributes that the COUI stand-in controls
// read (the MaterialComponents ones, style coui_ThemeOverlay) without replacing any attribute the
// theme already sets.
package com.garberex.appcompat.util;

import android.app.Activity;

import coui.support.appcompat.R;

public class COUIThemeOverlay {
    private static final COUIThemeOverlay sInstance = new COUIThemeOverlay();

    public static COUIThemeOverlay getInstance() {
        return sInstance;
    }

    /**
     * Call before the activity inflates its views: views inflated earlier keep the old theme.
     */
    public void applyThemeOverlays(Activity activity) {
        // force = false: only attributes missing from the activity's theme are added.
        activity.getTheme().applyStyle(R.style.coui_ThemeOverlay, false);
    }
}
