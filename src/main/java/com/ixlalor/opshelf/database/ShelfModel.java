/*
 * Keeps the app-wide in-memory Quick Page item list and widget list, and starts the LoaderTasks
 * that fill them. Both start methods swap the current loader under mLock, stopping the old one
 * first, then run the new one on the worker thread. ShelfDBWriter reaches mQuickPageItemList
 * through getInstance and edits it from its worker tasks.
 */
package com.ixlalor.opshelf.database;

import android.content.Context;
import android.os.Process;

import com.ixlalor.opshelf.ShelfAppState;
import com.ixlalor.opshelf.ShelfApplication;
import com.ixlalor.opshelf.model.BgDataModel;
import com.ixlalor.opshelf.quickpage.data.QuickPageItem;
import com.ixlalor.opshelf.quickpage.widget.WidgetListRowEntry;
import com.ixlalor.opshelf.util.MainThreadModelExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ShelfModel {

    /**
     * A single static model shared by every instance and handed to the widget loader.
     */
    public static final BgDataModel sBgDataModel = new BgDataModel();
    /**
     * Guards replacing mLoaderTask so that two start calls cannot both leave a running task
     * recorded.
     */
    public final Object mLock = new Object();

    public Context mContext;
    public ShelfAppState mApp;
    public static ShelfModel sInstance;
    public LoaderTask mLoaderTask;

    /**
     * Each mutation copies the backing array, so iteration sees a snapshot while the worker adds,
     * moves or removes items.
     */
    public List<QuickPageItem> mQuickPageItemList;

    public List<WidgetListRowEntry> mWidgetList;

    public ShelfModel(Context context) {
        new MainThreadModelExecutor();
        mContext = context;
        mQuickPageItemList = new CopyOnWriteArrayList<QuickPageItem>();
        mWidgetList = new ArrayList<WidgetListRowEntry>();
    }

    /**
     * Get singleton instance of the ShelfModel class
     *
     * @param context context from caller
     * @return instance of ShelfModel
     */
    public static ShelfModel getInstance(Context context) {
        // Lazily created with the first caller's context; later contexts are ignored.
        if (sInstance == null) {
            sInstance = new ShelfModel(context);
        }
        return sInstance;
    }

    /**
     * Bind the items start-up.
     */
    public void startLoaderForResults(LoaderTask.LoaderCallbacks callbacks) {
        synchronized (mLock) {
            final LoaderTask oldTask = mLoaderTask;
            // The field is cleared before stopLocked runs, so the stopped task is never the
            // recorded one.
            mLoaderTask = null;
            if (oldTask != null) {
                oldTask.stopLocked();
            }
            // The loader receives the shared list itself, so its results land in the same list
            // that ShelfDBWriter edits.
            mLoaderTask = new LoaderTask(mContext, mQuickPageItemList, callbacks, mApp);
            runOnWorkerThread(mLoaderTask);
        }

    }

    /**
     * run task on worker thread
     *
     * @param r runnable
     */
    public void runOnWorkerThread(Runnable r) {
        // When already on the worker thread, the task runs synchronously instead of being posted
        // behind the current work.
        if (ShelfApplication.sWorkerThread.getThreadId() == Process.myTid()) {
            r.run();
        } else {
            ShelfApplication.sWorker.post(r);
        }
    }

    /**
     * Bind the items start-up.
     */
    public void startLoaderForWidgets(LoaderTask.LoaderCallbacks callbacks) {
        synchronized (mLock) {
            final LoaderTask oldTask = mLoaderTask;
            mLoaderTask = null;
            if (oldTask != null) {
                oldTask.stopLocked();
            }
            // The widget loader fills mWidgetList and uses the shared static BgDataModel, and it
            // replaces any running results loader.
            mLoaderTask = new LoaderTask(mContext, mWidgetList, true, sBgDataModel, callbacks);
            runOnWorkerThread(mLoaderTask);
        }
    }

    public interface Callbacks {

    }
}
