// Stand-in for the maker's toolbar (com.garberex.appcompat.widget.toolbar.COUIToolbar), which no
// registry serves: an AppCompat Toolbar that can center its title across its whole width.
package com.garberex.appcompat.widget.toolbar;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

public class COUIToolbar extends Toolbar {
    private boolean mIsTitleCenterStyle;

    public COUIToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIsTitleCenterStyle(boolean isTitleCenterStyle) {
        mIsTitleCenterStyle = isTitleCenterStyle;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!mIsTitleCenterStyle) {
            return;
        }
        // The title view is the child showing the title text; it keeps its width and moves to the
        // middle of the toolbar.
        CharSequence title = getTitle();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView && child.getVisibility() != GONE
                    && TextUtils.equals(((TextView) child).getText(), title)) {
                int width = child.getWidth();
                int left = (getWidth() - width) / 2;
                child.layout(left, child.getTop(), left + width, child.getBottom());
                break;
            }
        }
    }
}
