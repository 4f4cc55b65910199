package com.ixlalor.opshelf.quickpage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the primary action of the cricket dummy card and asks the user, through the
 * transparent activity's download dialog (type 3), to get the sports app.
 */
public class QuickPageBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "QuickPageBroadcastReceiver";

    public static final String ACTION_CRICKET_CONFIRM_DOWNLOAD =
            "net.ixlalor.launcher.action.QUICK_PAGE_CRICKET_CONFIRM_DOWNLOAD";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: " + intent.getAction());
        if (ACTION_CRICKET_CONFIRM_DOWNLOAD.equals(intent.getAction())) {
            Utilities.showDialog(context, 3);
        }
    }
}
