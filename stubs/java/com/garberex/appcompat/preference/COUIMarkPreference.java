// Stand-in for the maker's check-mark preference (com.garberex.appcompat.preference.COUIMarkPreference),
// which no registry serves: an androidx CheckBoxPreference (a tap toggles the mark).
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.CheckBoxPreference;

public class COUIMarkPreference extends CheckBoxPreference {

    public COUIMarkPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
