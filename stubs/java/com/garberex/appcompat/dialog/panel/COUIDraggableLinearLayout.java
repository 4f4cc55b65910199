// Stand-in for the maker's panel frame (the layout that COUIBottomSheetDialog.getDragableLinearLayout
// and COUIPanelFragment.getDraggableLinearLayout return), which no registry serves: a vertical
// LinearLayout with a rounded top, a drag handle, and a divider under the handle; the panel's content
// follows. Dragging itself is the bottom sheet's.
package com.garberex.appcompat.dialog.panel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class COUIDraggableLinearLayout extends LinearLayout {
    private final View mDragView;
    private final View mDivider;

    public COUIDraggableLinearLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;

        GradientDrawable panel = new GradientDrawable();
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        panel.setColor(a.getColor(0, Color.WHITE));
        a.recycle();
        float radius = 16 * density;
        panel.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});
        setBackground(panel);

        GradientDrawable handle = new GradientDrawable();
        handle.setColor(Color.parseColor("#33000000"));
        handle.setCornerRadius(2 * density);
        mDragView = new View(context);
        mDragView.setBackground(handle);
        LayoutParams handleParams = new LayoutParams(Math.round(32 * density), Math.round(4 * density));
        handleParams.gravity = Gravity.CENTER_HORIZONTAL;
        handleParams.topMargin = Math.round(8 * density);
        handleParams.bottomMargin = Math.round(8 * density);
        addView(mDragView, handleParams);

        mDivider = new View(context);
        mDivider.setBackgroundColor(Color.parseColor("#1F000000"));
        addView(mDivider, new LayoutParams(LayoutParams.MATCH_PARENT, Math.max(1, Math.round(density / 2))));
    }

    public View getDragView() {
        return mDragView;
    }

    public void setDividerVisibility(boolean visible) {
        mDivider.setVisibility(visible ? VISIBLE : GONE);
    }
}
