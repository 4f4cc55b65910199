// Stand-in for the maker's bottom-sheet behavior (com.garberex.appcompat.dialog.panel
// .COUIBottomSheetBehavior), which no registry serves: a material BottomSheetBehavior that can skip
// the collapsed (half-open) state of a panel.
package com.garberex.appcompat.dialog.panel;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class COUIBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    /**
     * With true, a panel dragged down goes straight from expanded to hidden.
     */
    public void setPanelSkipCollapsed(boolean skipCollapsed) {
        setSkipCollapsed(skipCollapsed);
    }
}
