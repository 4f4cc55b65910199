package com.ixlalor.opshelf.quickpage.view.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.preference.PreferenceViewHolder;

import com.garberex.appcompat.preference.COUISwitchPreference;

/**
 * Opens the write settings permission page instead of toggling when that permission is missing.
 */
public class ShelfEntrySwitchPreference extends COUISwitchPreference {

    private static final String TAG = "ShelfEntrySwitchPreference";
    public GestureDetector mGestureDetector;
    public View mItemView;

    public ShelfEntrySwitchPreference(Context context, AttributeSet attrs, int defStyleAttr,
                                      int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    public ShelfEntrySwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ShelfEntrySwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ShelfEntrySwitchPreference(Context context) {
        super(context);
        init(context);
    }

    /**
     * Every constructor calls this, so the touch listener always has a detector.
     */
    public final void init(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onShowPress(MotionEvent e) {
                // Press feedback is set by hand because the touch listener consumes the events.
                if (mItemView != null) {
                    mItemView.setPressed(true);
                }
                super.onShowPress(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                Log.d(TAG, "onSingleTapUp");
                // A tap opens the system write-settings page for this package instead of toggling
                // the switch.
                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + getContext().getPackageName()));
                intent.setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getContext().startActivity(intent);
                return true;
            }
        });
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The listener is attached on every bind, to the item view currently bound to this preference.
        mItemView = holder.itemView;
        mItemView.setOnTouchListener((v, event) -> {
            // Checked on every touch. With permission granted, or once the view is bound
            // elsewhere, returning false lets the normal click toggle the switch. Without it,
            // every event is consumed and the switch never toggles.
            if (v != mItemView || Settings.System.canWrite(getContext())) {
                return false;
            }
            mGestureDetector.onTouchEvent(event);
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                v.setPressed(false);
            }
            return true;
        });
    }
}
