package com.ixlalor.opshelf.datacollection;

import android.util.Log;

import java.util.Map;

/**
 * Usage events. The maker collects them on its own servers, which this build has no access to,
 * so this stand-in only logs each event.
 */
public class AnalyticHelper {
    private static final String TAG = "AnalyticHelper";

    public static AnalyticHelper sInstance = new AnalyticHelper();

    /** An event with one key and value (either may be null). */
    public void putDCSAnalytics(String logTag, String eventId, String key, String value) {
        Log.d(TAG, logTag + "/" + eventId + ": " + key + "=" + value);
    }

    /** An event with several keys and values. */
    public void putDCSAnalytics(String logTag, String eventId, Map<String, String> map) {
        Log.d(TAG, logTag + "/" + eventId + ": " + map);
    }

    /** An event of the shelf page (card shown, card clicked ...). */
    public void putShelfPageAnalytics(String eventId, String key, String value) {
        Log.d(TAG, "shelf_page/" + eventId + ": " + key + "=" + value);
    }
}
