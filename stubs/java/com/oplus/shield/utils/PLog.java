// Stand-in for the maker's authorisation library class com.oplus.shield.utils.PLog (not published):
// the library's log.
package com.oplus.shield.utils;

import android.util.Log;

public class PLog {
    private static final String TAG = "Shield";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
