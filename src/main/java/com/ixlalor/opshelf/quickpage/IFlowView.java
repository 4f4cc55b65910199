package com.ixlalor.opshelf.quickpage;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holder of the information flow below the cards (R.id.iflow_view). The quick page passes it the
 * theme and pauses it while hidden; the tree has no flow content, so it stays hidden.
 */
public class IFlowView extends FrameLayout implements IFlowViewProxy {

    /** 1 dark, 0 light, -1 once the quick page is destroyed. */
    public int mTheme = -1;

    public boolean mResumed;

    public IFlowView(Context context) {
        this(context, null);
    }

    public IFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void updateTheme(int theme) {
        mTheme = theme;
        setBackgroundColor(theme == 1 ? Color.BLACK : Color.TRANSPARENT);
    }

    @Override
    public void pause() {
        mResumed = false;
    }

    @Override
    public void resume() {
        mResumed = true;
    }
}
