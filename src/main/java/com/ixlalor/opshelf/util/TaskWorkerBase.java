/*
 * Runs Runnables in order on a worker HandlerThread or on the main thread, each target having its
 * own DeferredHandler with a locked task list. post and postUI wrap a runnable as a NORMAL
 * TagRunnable. DeferredHandler puts HIGH tasks at the front of the list and the rest at the back,
 * and schedules only when the list grows from empty to one entry. Each handled message takes one
 * task off the head, runs it, then schedules the next head, so the chain continues until the list
 * is empty. A LOW task at the head is started by an idle handler instead of a message.
 */
package com.ixlalor.opshelf.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.LinkedList;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base class for workers that run tasks on a worker thread or on the UI thread.
 */
public abstract class TaskWorkerBase {
    /**
     * LOG_TAG and mTag both hold the constructor's tag; in the one-argument constructor mTag also
     * names the created thread.
     */
    public final String LOG_TAG;
    public String mTag;
    /**
     * init reads this thread's looper, so the thread must be started before init runs.
     */
    public final HandlerThread mWorkerThread;
    public DeferredHandler mWorkerHandler;
    public DeferredHandler mUIHandler;

    /**
     * HIGH is queued at the front, NORMAL and LOW at the back; a LOW head waits for the queue to
     * go idle instead of being sent as a message.
     */
    public enum Priority {
        HIGH,
        NORMAL,
        LOW
    }

    /**
     * Pairs a Runnable with the Priority that DeferredHandler uses for queue placement and
     * scheduling; run simply delegates.
     */
    public class TagRunnable implements Runnable {
        public Priority mPriority;
        public Runnable mRunnable;
        public String mCallStack;

        public TagRunnable(long delay, Priority priority, Runnable runnable) {
            mPriority = priority;
            mRunnable = runnable;
            mCallStack = "";
        }

        @Override
        public void run() {
            mRunnable.run();
        }
    }

    /**
     * The caller owns the given thread and must have started it, because init needs its looper.
     */
    public TaskWorkerBase(String tag, HandlerThread worker) {
        mTag = tag;
        LOG_TAG = tag;
        mWorkerThread = worker;
        init();
    }

    /**
     * Creates and starts its own thread first, so its looper exists when init runs.
     */
    public TaskWorkerBase(String tag) {
        mTag = tag;
        LOG_TAG = tag;
        mWorkerThread = new HandlerThread(mTag);
        mWorkerThread.start();
        init();
    }

    public final void init() {
        mWorkerHandler = new DeferredHandler(mWorkerThread.getLooper());
        mUIHandler = new DeferredHandler(Looper.getMainLooper());

        Executors.newSingleThreadExecutor(mThreadFactory);
        Executors.newSingleThreadExecutor(mThreadFactoryNormal);
    }

    /**
     * Keeps the task list for one looper and drives it through Impl, one task per message or idle
     * callback.
     */
    public class DeferredHandler {
        public class Impl extends Handler implements MessageQueue.IdleHandler {
            public Watchdog watchdog;

            public Impl(Looper looper) {
                super(looper);
                watchdog = new Watchdog();
            }

            @Override
            public void handleMessage(Message msg) {
                TagRunnable r;
                // The lock is held only to take the task, not while it runs, so other threads can
                // post meanwhile.
                synchronized (mRunnableQueue) {
                    // A message that finds the list empty, for instance after clear, does nothing.
                    if (mRunnableQueue.size() == 0) {
                        Log.d("com.ixlalor.opshelf.util.TaskWorkerBase", "mRunnableQueue is zero");
                        return;
                    }
                    r = mRunnableQueue.removeFirst();
                }

                watchdog.startTracing();
                r.run();
                watchdog.endTracing();
                // scheduleNextLocked expects the caller to hold the list lock; delay 0 starts the
                // next task as soon as the looper allows.
                synchronized (mRunnableQueue) {
                    scheduleNextLocked(0);
                }
            }

            @Override
            public boolean queueIdle() {
                Log.d("com.ixlalor.opshelf.util.TaskWorkerBase", "queueIdle");
                handleMessage(null);
                return false;
            }
        }

        public final LinkedList<TagRunnable> mRunnableQueue = new LinkedList<>();
        public final MessageQueue mMessageQueue;
        public final Impl mHandler;

        /**
         * mMessageQueue belongs to the thread calling this constructor, which gets a looper
         * prepared first if it has none.
         */
        public DeferredHandler(Looper looper) {
            if (Looper.myLooper() == null) {
                Looper.prepare();
            }
            mMessageQueue = Looper.myQueue();
            mHandler = new Impl(looper);
        }

        public void clear() {
            synchronized (mRunnableQueue) {
                mRunnableQueue.clear();
            }
        }

        /**
         * Example: with [B] waiting, posting HIGH H gives [H, B], so H runs next. Only a post onto
         * an empty list schedules, and only then is delay used; otherwise the running chain picks
         * the task up.
         */
        public void post(TagRunnable r, long delay) {
            synchronized (mRunnableQueue) {
                if (r.mPriority == Priority.HIGH) {
                    mRunnableQueue.addFirst(r);
                } else {
                    mRunnableQueue.add(r);
                }

                if (mRunnableQueue.size() == 1) {
                    scheduleNextLocked(delay);
                }
            }
        }

        /**
         * The Locked suffix means callers must hold mRunnableQueue's lock.
         */
        public final void scheduleNextLocked(long delay) {
            if (mRunnableQueue.size() > 0) {
                Log.d("com.ixlalor.opshelf.util.TaskWorkerBase", "mRunnableQueue.size() is true");
                TagRunnable r = mRunnableQueue.getFirst();
                if (r.mPriority == Priority.LOW) {
                    // Low priority tasks run when the queue becomes idle.
                    mMessageQueue.addIdleHandler(mHandler);
                } else {
                    Log.d("com.ixlalor.opshelf.util.TaskWorkerBase", "sendEmptyMessageDelayed");
                    mHandler.sendEmptyMessageDelayed(20401, delay);
                }
            } else {
                Log.d("com.ixlalor.opshelf.util.TaskWorkerBase", "mRunnableQueue is empty");
            }
        }
    }

    /**
     * Runs the runnable on the worker thread at NORMAL priority with no delay.
     */
    public void post(Runnable runnable) {
        Log.d("com.ixlalor.opshelf.util.TaskWorkerBase", "post(Runnable runnable)");
        mWorkerHandler.post(new TagRunnable(0, Priority.NORMAL, runnable), 0);
    }

    /**
     * Runs the runnable on the main thread at NORMAL priority with no delay.
     */
    public void postUI(Runnable runnable) {
        mUIHandler.post(new TagRunnable(0, Priority.NORMAL, runnable), 0);
    }

    /**
     * Numbers threads from 1 and sets minimum priority.
     */
    public ThreadFactory mThreadFactory = new ThreadFactory() {
        public final AtomicInteger mCount = new AtomicInteger(1);
        @Override
        public Thread newThread(@NonNull Runnable r) {
            Thread t = new Thread(r, "BackgroundTaskWorker #" + mCount.getAndIncrement());
            t.setPriority(Thread.MIN_PRIORITY);
            return t;
        }
    };

    /**
     * Same naming as mThreadFactory but with default priority; each factory keeps its own counter,
     * so thread names can repeat.
     */
    public ThreadFactory mThreadFactoryNormal = new ThreadFactory() {
        public final AtomicInteger mCount = new AtomicInteger(1);
        @Override
        public Thread newThread(@NonNull Runnable r) {
            Thread t = new Thread(r, "BackgroundTaskWorker #" + mCount.getAndIncrement());
            return t;
        }
    };
}
