package com.ixlalor.opshelf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.ixlalor.opshelf.database.LoaderTask;
import com.ixlalor.opshelf.database.ShelfModel;
import com.ixlalor.opshelf.database.launchermigration.LauncherFileCopier;
import com.ixlalor.opshelf.popup.PopupDataProvider;
import com.ixlalor.opshelf.quickpage.EmptyQuickPage;
import com.ixlalor.opshelf.quickpage.QuickPage;
import com.ixlalor.opshelf.quickpage.QuickPageProxy;
import com.ixlalor.opshelf.util.ShelfHelpers;
import com.ixlalor.opshelf.util.PackageUserKey;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The shelf's Application: owns the model worker thread, the app-wide widget host and the quick
 * page, and on start seeds the default cards and imports the launcher's data on the worker.
 */
public class ShelfApplication extends Application {
    /** Per-user id range of Android uids. */
    private static final int PER_USER_RANGE = 100000;

    /** The model/loader worker; started as soon as the class is loaded. */
    public static final HandlerThread sWorkerThread = new HandlerThread("launcher-loader");

    static {
        sWorkerThread.start();
    }

    public static final Looper mWorkerLooper = sWorkerThread.getLooper();
    public static final Handler sWorker = new Handler(mWorkerLooper);
    /** The user this process runs as. */
    public static final int USER_ID = Process.myUid() / PER_USER_RANGE;

    private QuickPageProxy mQuickPage;
    private LauncherAppWidgetHost mAppWidgetHost;
    private PopupDataProvider mPopupDataProvider;
    private final Map<ComponentName, Drawable> mWidgetCache = new HashMap<>();
    private WeakReference<Activity> mTopActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        ShelfHelpers.init(this);
        mAppWidgetHost = new LauncherAppWidgetHost(this);
        mPopupDataProvider = new PopupDataProvider(this);
        // Seeds the default cards and tool box and imports the launcher's backup once.
        sWorker.post(() -> LauncherFileCopier.Companion.getInstance(this).run());
    }

    /** The page in use; a page without a screen when no quick page has been built. */
    public QuickPageProxy getQuickPage() {
        if (mQuickPage == null) {
            mQuickPage = new EmptyQuickPage(this);
        }
        return mQuickPage;
    }

    public void setQuickPage(QuickPageProxy quickPage) {
        mQuickPage = quickPage;
    }

    /** Builds a new quick page for the screen about to show it. */
    public void populateShelfScreen() {
        mQuickPage = new QuickPage(this);
    }

    public LauncherAppWidgetHost getAppWidgetHost() {
        return mAppWidgetHost;
    }

    public PopupDataProvider getPopupDataProvider() {
        return mPopupDataProvider;
    }

    /** Widget previews of the picker, by provider. */
    public Map<ComponentName, Drawable> getWidgetCache() {
        return mWidgetCache;
    }

    /**
     * Reloads the widget list. The picker that loaded it last gets the new list; with no picker
     * loaded the model is only refreshed.
     */
    public void refreshAndBindWidgetsForPackageUser(PackageUserKey packageUser) {
        ShelfModel model = ShelfModel.getInstance(this);
        LoaderTask task = model.mLoaderTask;
        if (task != null && task.isWidgets) {
            model.startLoaderForWidgets(task.mLoaderCallbacks);
        } else {
            model.runOnWorkerThread(
                    () -> ShelfModel.sBgDataModel.widgetsModel.update(this, packageUser));
        }
    }

    /** The settings screen to close once a widget is bound (see finishSettings). */
    public void setTopActivity(Activity activity) {
        mTopActivity = activity == null ? null : new WeakReference<>(activity);
    }

    public void finishSettings() {
        Activity activity = mTopActivity == null ? null : mTopActivity.get();
        if (activity != null) {
            activity.finish();
        }
        mTopActivity = null;
    }

    /** The overlay is the launcher's, which shows the shelf over the home screen: none here. */
    public void setHideOverlay(boolean hideOverlay) {
    }
}
