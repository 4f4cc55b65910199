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

    public IFlowView(Context context) {
        this(context, null);
    }

    public IFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void updateTheme(int theme) {
        // 1 dark, 0 light, -1 once the quick page is destroyed
        setBackgroundColor(theme == 1 ? Color.BLACK : Color.TRANSPARENT);
    }

    @Override
    public void pause() {
        // no flow content to pause
    }

    @Override
    public void resume() {
        // no flow content to resume
    }
}
