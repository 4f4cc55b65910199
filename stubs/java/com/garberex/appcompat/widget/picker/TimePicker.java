// Stand-in for the maker's time picker (com.garberex.appcompat.widget.picker.TimePicker), which no
// registry serves: the platform TimePicker, in spinner mode unless a layout's style asks for the
// clock, reporting changes through its own listener type.
package com.garberex.appcompat.widget.picker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import coui.support.appcompat.R;

public class TimePicker extends android.widget.TimePicker {

    public interface OnTimeChangedListener {
        void onTimeChanged(TimePicker view, int hourOfDay, int minute);
    }

    public TimePicker(Context context, AttributeSet attrs) {
        // defStyleAttr 0 makes the style coui_TimePicker (spinners) the default.
        super(context, attrs, 0, R.style.coui_TimePicker);
    }

    public void setOnTimeChangedListener(OnTimeChangedListener listener) {
        super.setOnTimeChangedListener(listener == null ? null
                : (view, hourOfDay, minute) -> listener.onTimeChanged(this, hourOfDay, minute));
    }

    /** Marks the picker as shown inside a dialog; the platform picker looks the same there. */
    public void setIsDialogMode() {
    }

    /** Height of the soft keyboard over the dialog; the platform picker doesn't use it. */
    public void setKeyBoardHeight(float keyBoardHeight) {
    }

    /**
     * True when the picker shows the clock (radial dial or its keyboard entry) rather than spinners.
     */
    public boolean isPickerModeClockEnabled() {
        return getMode() == MODE_CLOCK;
    }

    /**
     * In clock mode, switches between the radial dial and keyboard entry through the clock's own
     * toggle button. Spinners have no such mode, so nothing changes there.
     */
    public void toggleRadialPickerMode() {
        if (!isPickerModeClockEnabled()) {
            return;
        }
        int toggleId = getResources().getIdentifier("toggle_mode", "id", "android");
        View toggle = toggleId == 0 ? null : findViewById(toggleId);
        if (toggle != null) {
            toggle.performClick();
        }
    }
}
