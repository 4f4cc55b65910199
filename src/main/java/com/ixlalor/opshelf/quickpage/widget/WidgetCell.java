package com.ixlalor.opshelf.quickpage.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlalor.opshelf.R;
import com.ixlalor.opshelf.model.WidgetItem;

/**
 * One widget of the picker: its preview and name. The tag is the {@link PendingAddWidgetInfo}
 * that a click hands to the quick page.
 */
public class WidgetCell extends LinearLayout {

    public ImageView mWidgetImage;

    public TextView mWidgetName;

    public WidgetCell(Context context) {
        this(context, null);
    }

    public WidgetCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mWidgetImage = findViewById(R.id.widget_preview);
        mWidgetName = findViewById(R.id.widget_name);
    }

    public void applyFromWidgetItem(WidgetItem item, CharSequence label, Drawable preview) {
        mWidgetName.setText(label);
        mWidgetImage.setImageDrawable(preview);
        setContentDescription(label);
        setTag(new PendingAddWidgetInfo(item.widgetInfo));
    }
}
