package com.ixlalor.opshelf.util;

import android.os.Looper;

import com.ixlalor.opshelf.quickpage.view.util.LooperExecutor;

/**
 * Runs model callbacks on the main thread: at once when already there, else posted.
 */
public class MainThreadModelExecutor extends LooperExecutor {
    public MainThreadModelExecutor() {
        super(Looper.getMainLooper());
    }
}
