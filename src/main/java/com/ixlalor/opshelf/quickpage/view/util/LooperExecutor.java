package com.ixlalor.opshelf.quickpage.view.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs each task on the thread of the given looper. A task submitted from that thread runs at once;
 * from any other thread it is posted to the looper's queue, so tasks keep their order.
 */
public class LooperExecutor implements Executor {

    public final Handler mHandler;

    public LooperExecutor(Looper looper) {
        mHandler = new Handler(looper);
    }

    @Override
    public void execute(Runnable runnable) {
        if (mHandler.getLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }
}
