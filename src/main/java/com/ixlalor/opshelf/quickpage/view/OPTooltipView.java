package com.ixlalor.opshelf.quickpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Tip text shown over the tools card. The card places it inside its FrameLayout next to the first
 * tool icon.
 */
public class OPTooltipView extends TextView {

    public OPTooltipView(Context context) {
        super(context);
    }

    public OPTooltipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OPTooltipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
