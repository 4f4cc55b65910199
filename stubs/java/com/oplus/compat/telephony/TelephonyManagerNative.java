// Stand-in for the maker's compat library class com.oplus.compat.telephony.TelephonyManagerNative
// (not published), built on the platform's own TelephonyManager: the subscriber id (IMSI) of a
// subscription.
package com.oplus.compat.telephony;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

public class TelephonyManagerNative {
    private static final String TAG = "TelephonyManagerNative";

    /**
     * The subscriber id of the subscription, or null when the platform does not give it (no such
     * subscription, or the app lacks the privileged phone-state permission).
     */
    public static String getSubscriberId(int subId) {
        Context context = currentApplication();
        if (context == null) {
            return null;
        }
        TelephonyManager telephonyManager = context.getSystemService(TelephonyManager.class);
        if (telephonyManager == null) {
            return null;
        }
        try {
            return telephonyManager.createForSubscriptionId(subId).getSubscriberId();
        } catch (SecurityException e) {
            Log.w(TAG, "getSubscriberId refused: " + e);
            return null;
        }
    }

    /**
     * The calls take no Context, so the process's application is looked up.
     */
    private static Context currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | ClassCastException e) {
            Log.w(TAG, "no application: " + e);
            return null;
        }
    }
}
