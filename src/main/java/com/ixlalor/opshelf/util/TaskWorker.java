package com.ixlalor.opshelf.util;

import android.os.HandlerThread;

/**
 * A named worker: on its own new thread, or on a given (already started) one.
 */
public class TaskWorker extends TaskWorkerBase {

    public TaskWorker(String tag) {
        super(tag);
    }

    public TaskWorker(String tag, HandlerThread worker) {
        super(tag, worker);
    }
}
