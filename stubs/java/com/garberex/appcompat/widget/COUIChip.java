// Stand-in for the maker's chip (com.garberex.appcompat.widget.COUIChip), which no registry serves: a
// material Chip. The maker's chip works in any AppCompat theme, so when the context's theme lacks the
// MaterialComponents attributes the chip reads them from style coui_ThemeOverlay, added without
// replacing the theme's own attributes.
package com.garberex.appcompat.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.chip.Chip;

import coui.support.appcompat.R;

public class COUIChip extends Chip {

    public COUIChip(Context context, AttributeSet attrs) {
        super(materialContext(context), attrs);
    }

    private static Context materialContext(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(R.attr.isMaterialTheme, value, true)) {
            return context;
        }
        Resources.Theme theme = context.getResources().newTheme();
        theme.setTo(context.getTheme());
        theme.applyStyle(R.style.coui_ThemeOverlay, false);
        return new ContextThemeWrapper(context, theme);
    }
}
