/*
 * Keeps a process-wide pool of TaskWorker objects by name behind a lazily created singleton. The
 * constructor registers a model worker on ShelfApplication.sWorkerThread. getTaskWorker returns an
 * existing entry or builds a new worker with its own thread.
 */
package com.ixlalor.opshelf.util;

import android.util.Log;

import com.ixlalor.opshelf.ShelfApplication;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class TaskWorkerManager {
    /**
     * volatile so get's unlocked first check sees a fully built instance.
     */
    public static volatile TaskWorkerManager sInstance;
    public static HashMap<String, TaskWorker> sWorkerPool = new HashMap<>();

    public TaskWorker getTaskWorker() {
        return getTaskWorker("Default_TaskWorker");
    }

    public TaskWorkerManager() {
        // The model worker shares the worker thread of ShelfApplication.
        final TaskWorker worker = new TaskWorker("Model_TaskWorker", ShelfApplication.sWorkerThread);
        sWorkerPool.put("Model_TaskWorker", worker);
    }

    /**
     * Synchronized so two callers asking for the same new name share one worker; for an existing
     * worker it logs whether its thread is alive.
     */
    public synchronized TaskWorker getTaskWorker(final String name) {
        TaskWorker worker = sWorkerPool.get(name);
        if (worker == null) {
            worker = new TaskWorker(name);
            sWorkerPool.put(name, worker);
            printAllWorker();
        } else {
            Log.w("com.ixlalor.opshelf.util.TaskWorkerBase", "Worker(" + name + ") state = " + (worker.mWorkerThread != null && worker.mWorkerThread.isAlive()));
        }

        return worker;
    }

    /**
     * Logs each pool name with a running index, in HashMap order, which is unspecified.
     */
    public final void printAllWorker() {
        Set<String> names = sWorkerPool.keySet();
        Iterator<String> iterator = names.iterator();
        Log.d("TaskWorkerManager", "Worker size = " + sWorkerPool.size());
        int index = 0;
        while (iterator.hasNext()) {
            String name = iterator.next();
            Log.d("TaskWorkerManager", "Worker " + (index++) + " " + name);
        }
    }

    /**
     * Double-checked locking: the class lock is taken only while the instance is still null.
     */
    public static TaskWorkerManager get() {
        if (sInstance == null) {
            synchronized (TaskWorkerManager.class) {
                if (sInstance == null) {
                    sInstance = new TaskWorkerManager();
                }
            }
        }

        return sInstance;
    }

    public TaskWorker getShelfTaskWorker() {
        return getTaskWorker("Shelf_TaskWorker");
    }
}
