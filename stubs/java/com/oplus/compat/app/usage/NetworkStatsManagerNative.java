// Stand-in for the maker's compat library class com.oplus.compat.app.usage.NetworkStatsManagerNative
// (not published), built on the platform's own NetworkStatsManager: the bytes a mobile subscriber
// used on this device in a time window.
package com.oplus.compat.app.usage;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.net.ConnectivityManager;
import android.os.RemoteException;
import android.util.Log;

public class NetworkStatsManagerNative {
    private static final String TAG = "NetworkStatsManagerNative";

    /**
     * Received plus sent bytes of all mobile traffic of the subscriber between start and end (epoch
     * ms). 0 when there is no manager or the platform refuses the query.
     */
    public static long querySummaryForDeviceWithMobileAllTemplate(NetworkStatsManager manager,
            String subscriberId, long start, long end) {
        if (manager == null) {
            return 0;
        }
        try {
            NetworkStats.Bucket bucket = manager.querySummaryForDevice(
                    ConnectivityManager.TYPE_MOBILE, subscriberId, start, end);
            return bucket == null ? 0 : bucket.getRxBytes() + bucket.getTxBytes();
        } catch (SecurityException | RemoteException e) {
            Log.w(TAG, "querySummaryForDevice failed: " + e);
            return 0;
        }
    }
}
