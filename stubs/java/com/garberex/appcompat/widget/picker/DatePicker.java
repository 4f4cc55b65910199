// Stand-in for the maker's date picker (com.garberex.appcompat.widget.picker.DatePicker), which no
// registry serves: the platform DatePicker, in spinner mode unless a layout's style says otherwise,
// reporting changes through its own listener type.
package com.garberex.appcompat.widget.picker;

import android.content.Context;
import android.util.AttributeSet;

import coui.support.appcompat.R;

public class DatePicker extends android.widget.DatePicker {

    public interface OnDateChangedListener {
        /**
         * @param monthOfYear zero-based, as in {@link java.util.Calendar}
         */
        void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        // defStyleAttr 0 makes the style coui_DatePicker (spinners, no calendar) the default.
        super(context, attrs, 0, R.style.coui_DatePicker);
    }

    /**
     * Sets the date and the listener, which hears later changes (not this one). A null listener
     * stops the reports.
     */
    public void init(int year, int monthOfYear, int dayOfMonth, OnDateChangedListener listener) {
        super.init(year, monthOfYear, dayOfMonth, listener == null ? null
                : (view, y, m, d) -> listener.onDateChanged(this, y, m, d));
    }
}
