/*
 * Clips the drawing of its children to the area below the docked search bar while that bar is
 * fully collapsed, by registering itself as the bar's offset listener. hookSearchBar must run
 * before any offset arrives, since the clip path is built from the bar's sizes.
 */
package com.ixlalor.opshelf.quickpage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class ShelfListWrapper extends FrameLayout implements SearchBar.SearchBarOffsetChangeListener {
    public SearchBar mSearchBar;
    public Path mClipPath;
    public boolean mClipOut;

    public ShelfListWrapper(Context context) {
        super(context);
    }

    public ShelfListWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShelfListWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ShelfListWrapper(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        Log.d("ClipDataTest", "draw");
        canvas.save();
        // Clipping applies only while mClipOut is set; save and restore keep the clip from
        // affecting later drawing.
        if (mClipOut) {
            canvas.clipPath(mClipPath);
        }
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    public void hookSearchBar(SearchBar searchBar) {
        mSearchBar = searchBar;
        mSearchBar.setSearchBarOffsetChangeListener(this);
    }

    @Override
    public void onOffsetChanged(float offset) {
        // Only an offset of exactly 1, as sent by collapse, turns clipping on; any partial offset
        // turns it off.
        setClipOut(offset == 1);
    }

    public void setClipOut(boolean clipOut) {
        // Redraws only when the flag actually changes.
        if (mClipOut != clipOut) {
            mClipOut = clipOut;
            // The path is built once, on the first change, from sizes measured at that time; for
            // example, a bar height of 120 and a dock point of 84 put the clip top at 144.
            if (mClipPath == null) {
                mClipPath = new Path();
                mClipPath.addRect(0, mSearchBar.getMeasuredHeight() / 2.0f
                                + mSearchBar.getDockPoint(), getMeasuredWidth(),
                        getMeasuredHeight(), Path.Direction.CW);
            }
            invalidate();
        }
    }
}
