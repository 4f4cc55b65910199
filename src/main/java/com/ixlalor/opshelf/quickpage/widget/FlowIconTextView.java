package com.ixlalor.opshelf.quickpage.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixlalor.opshelf.quickpage.data.ShelfWorkspaceItemInfo;

/**
 * A tool of the tool box card: the app's icon above its label. While the app is being installed
 * the icon is dimmed and shows the install progress as its level.
 */
public class FlowIconTextView extends AppCompatTextView {

    private static final float INSTALLING_ICON_ALPHA = 0.5f;

    public int mIconSize;

    public Drawable mIcon;

    public boolean mIsAppInstalling;

    public FlowIconTextView(Context context) {
        this(context, null);
    }

    public FlowIconTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public FlowIconTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIconSize(int iconSize) {
        mIconSize = iconSize;
        setIcon(mIcon);
    }

    public int getIconSize() {
        return mIconSize;
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
        if (icon != null && mIconSize > 0) {
            icon.setBounds(0, 0, mIconSize, mIconSize);
        }
        setCompoundDrawables(null, icon, null, null);
    }

    public void setAppInstalling(boolean installing) {
        mIsAppInstalling = installing;
    }

    /**
     * Shows the item's install state on the icon.
     *
     * @param promiseStateChanged whether the install state just changed, which redraws the icon
     */
    public void applyState(boolean promiseStateChanged, ShelfWorkspaceItemInfo info) {
        if (mIcon != null) {
            mIcon.setAlpha(mIsAppInstalling ? (int) (255 * INSTALLING_ICON_ALPHA) : 255);
            if (mIsAppInstalling && info != null) {
                mIcon.setLevel(info.mInstallProgress);
            }
        }
        if (promiseStateChanged) {
            invalidate();
        }
    }
}
