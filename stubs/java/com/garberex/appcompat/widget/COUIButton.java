// Stand-in for the maker's button (com.garberex.appcompat.widget.COUIButton), which no registry
// serves: an AppCompat button.
package com.garberex.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class COUIButton extends AppCompatButton {

    public COUIButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
