package com.ixlalor.opshelf;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixlalor.opshelf.activities.BaseActivity;

import java.util.ArrayList;

/**
 * The app's widget host, shared by the whole app. Besides plain start/stopListening it listens
 * while the host activity has asked to (the activity is resumed then).
 */
public class LauncherAppWidgetHost extends AppWidgetHost {
    private static final String TAG = "LauncherAppWidgetHost";
    public static final int APPWIDGET_HOST_ID = 1024;

    private static final int FLAG_LISTENING = 1;
    private static final int FLAG_LISTEN_IF_RESUMED = 1 << 2;

    public final ArrayList<ProviderChangedListener> mProviderChangeListeners = new ArrayList<>();
    private int mFlags;

    public interface ProviderChangedListener {
        void notifyWidgetProvidersChanged();
    }

    public LauncherAppWidgetHost(Context context) {
        super(context, APPWIDGET_HOST_ID);
    }

    @Override
    public void startListening() {
        mFlags |= FLAG_LISTENING;
        super.startListening();
    }

    @Override
    public void stopListening() {
        mFlags &= ~FLAG_LISTENING;
        super.stopListening();
    }

    /** The host activity counts as resumed from the start: listening follows setListenIfResumed. */
    public void setResumed(boolean resumed) {
    }

    /** true: listen (now, if not yet); false: stop listening. */
    public void setListenIfResumed(boolean listenIfResumed) {
        if (listenIfResumed == ((mFlags & FLAG_LISTEN_IF_RESUMED) != 0)) {
            return;
        }
        if (listenIfResumed) {
            mFlags |= FLAG_LISTEN_IF_RESUMED;
            if ((mFlags & FLAG_LISTENING) == 0) {
                startListening();
            }
        } else {
            mFlags &= ~FLAG_LISTEN_IF_RESUMED;
            stopListening();
        }
    }

    @Override
    protected void onProvidersChanged() {
        for (ProviderChangedListener listener : new ArrayList<>(mProviderChangeListeners)) {
            listener.notifyWidgetProvidersChanged();
        }
    }

    /**
     * Starts the widget's configure activity (ACTION_APPWIDGET_CONFIGURE with the widget id) for a
     * result under requestCode. If it cannot be started the activity gets RESULT_CANCELED for that
     * code, as if the user had backed out.
     */
    public void startConfigActivity(BaseActivity activity, int appWidgetId, int requestCode) {
        try {
            AppWidgetProviderInfo info = AppWidgetManager.getInstance(activity).getAppWidgetInfo(appWidgetId);
            if (info == null || info.configure == null) {
                throw new ActivityNotFoundException("no configure activity for widget " + appWidgetId);
            }
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
            intent.setComponent(info.configure);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException | SecurityException e) {
            Log.w(TAG, "cannot start the widget configuration: " + e);
            new Handler(Looper.getMainLooper()).post(() ->
                    activity.onActivityResult(requestCode, Activity.RESULT_CANCELED, null));
        }
    }
}
