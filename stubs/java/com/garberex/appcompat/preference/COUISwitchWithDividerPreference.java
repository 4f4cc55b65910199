// Stand-in for the maker's split switch preference (com.garberex.appcompat.preference
// .COUISwitchWithDividerPreference), which no registry serves: a switch preference whose switch sits
// behind a divider. The switch toggles the value; a tap on the rest of the row goes to the
// OnMainLayoutClickListener (or toggles when none is set).
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.PreferenceViewHolder;

import coui.support.appcompat.R;

public class COUISwitchWithDividerPreference extends COUISwitchPreference {

    public interface OnMainLayoutClickListener {
        void onMainLayoutClick();
    }

    private OnMainLayoutClickListener mOnMainLayoutClickListener;

    public COUISwitchWithDividerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.coui_preference_widget_switch_with_divider);
    }

    public void setOnMainLayoutListener(OnMainLayoutClickListener listener) {
        mOnMainLayoutClickListener = listener;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The switch takes its own taps; SwitchPreferenceCompat's checked-change listener saves them.
        View switchView = holder.findViewById(R.id.switchWidget);
        if (switchView != null) {
            switchView.setClickable(true);
        }
    }

    @Override
    protected void onClick() {
        if (mOnMainLayoutClickListener != null) {
            mOnMainLayoutClickListener.onMainLayoutClick();
        } else {
            super.onClick();
        }
    }
}
