/*
 * Placeholder layout that, in every constructor, inflates its own image-and-message layout into
 * itself. It tints the image and the text with fixed resource colors resolved through the view's
 * context. setEmptyImage and setEmptyMessage then swap the drawable and the text by resource id;
 * they depend on init having found both children.
 */
package com.ixlalor.opshelf.quickpage.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.ixlalor.opshelf.R;

public class EmptyView extends RelativeLayout {

    public ImageView mEmptyImage;
    public TextView mEmptyText;

    public EmptyView(Context context) {
        super(context);
        init(context);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        // The layout is inflated with the application context and attached to this view as its
        // parent, so the children exist before findViewById runs.
        inflate(context.getApplicationContext(), R.layout.empty_view, this);
        mEmptyImage = findViewById(R.id.empty_image);
        mEmptyImage.setImageTintList(ColorStateList.valueOf(getContext().getColor(R.color.shelf_record_empty_icon_color)));
        mEmptyText = findViewById(R.id.empty_msg);
        mEmptyText.setTextColor(getContext().getColor(R.color.shelf_message_title_color));
    }

    /**
     * Replaces only the drawable; the tint list set in init stays in effect.
     */
    public void setEmptyImage(@DrawableRes final int emptyIcon) {
        mEmptyImage.setImageResource(emptyIcon);
    }

    public void setEmptyMessage(@StringRes final int emptyMessage){
        mEmptyText.setText(emptyMessage);
    }
}
