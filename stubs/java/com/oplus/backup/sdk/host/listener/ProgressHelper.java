// Stand-in for the backup host app's SDK class com.oplus.backup.sdk.host.listener.ProgressHelper
// (the maker's backup SDK is not published): writes a plugin's progress and result into a Bundle.
package com.oplus.backup.sdk.host.listener;

import android.os.Bundle;

public class ProgressHelper {
    private static final String KEY_MAX_COUNT = "max_count";
    private static final String KEY_COMPLETED_COUNT = "completed_count";
    /**
     * 1: completed, 3: cancelled (the values the plugins write).
     */
    private static final String KEY_BR_RESULT = "br_result";

    public static void putMaxCount(Bundle bundle, int maxCount) {
        bundle.putInt(KEY_MAX_COUNT, maxCount);
    }

    public static void putCompletedCount(Bundle bundle, int completedCount) {
        bundle.putInt(KEY_COMPLETED_COUNT, completedCount);
    }

    public static void putBRResult(Bundle bundle, int result) {
        bundle.putInt(KEY_BR_RESULT, result);
    }
}
