/*
 * Logs each change-listener assignment with a short call stack, and defines a listener interface
 * whose shared INSTANCE replaces a null listener.
 */
package com.ixlalor.opshelf.popup;

import android.content.Context;
import android.util.Log;

import com.ixlalor.opshelf.quickpage.Utilities;

import java.util.ArrayList;

public class PopupDataProvider {
    private static final String TAG = "PopupDataProvider";

    public void setChangeListener(PopupDataChangeListener listener) {
        Log.d(TAG, "setChangeListener = " + listener);
        Utilities.showCallStack(TAG, 3);
        if (listener == null) {
            listener = PopupDataChangeListener.INSTANCE;
        }
    }

    public PopupDataProvider(Context context) {
        new ArrayList();
        PopupDataChangeListener listener = PopupDataChangeListener.INSTANCE;
    }

    public interface PopupDataChangeListener {
        /**
         * One shared anonymous implementation; the interface declares no methods, so it has
         * nothing to override.
         */
        public static final PopupDataChangeListener INSTANCE = new PopupDataChangeListener() {
        };
    }
}
