/*
 * Gives the picker list a vertical LinearLayoutManager unless one is already set. Every
 * constructor ends in the three-argument one, so the list gets it whether it is inflated or built
 * in code.
 */
package com.ixlalor.opshelf.quickpage.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The list of the widget picker: one row per app, top to bottom.
 */
public class WidgetsRecyclerView extends RecyclerView {

    public WidgetsRecyclerView(Context context) {
        this(context, null);
    }

    public WidgetsRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetsRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The RecyclerView constructor already sets a layout manager named in the XML attributes,
        // and this check keeps that one.
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context));
        }
    }
}
