// Stand-in for the maker's core-app library class com.oplus.coreapp.appfeature.AppFeatureCache (not
// published): a process-wide cache of the answers of the maker's app-feature provider, consulted by
// AppFeatureProviderUtils before it queries the provider.
package com.oplus.coreapp.appfeature;

import android.database.Cursor;
import android.database.MatrixCursor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppFeatureCache {

    public enum CACHE_MODE {
        /** A feature missing from the cache counts as unsupported. */
        CACHE_ONLY,
        /** A feature missing from the cache is asked of the provider. */
        CACHE_FIRST
    }

    public static boolean mCachedEnabled = false;
    public static CACHE_MODE mCachedMode = CACHE_MODE.CACHE_FIRST;

    public static class AppFeatureCacheHolder {
        public static final AppFeatureCache INSTANCE = new AppFeatureCache();
    }

    private final Map<String, Boolean> mFeatures = new ConcurrentHashMap<>();

    public void put(String featureName, boolean supported) {
        mFeatures.put(featureName, supported);
    }

    /**
     * A cursor shaped like the provider's answer (one row for a supported feature, none for an
     * unsupported one), or null when the feature is not cached.
     */
    public Cursor getCursorFromCache(String featureName) {
        Boolean supported = mFeatures.get(featureName);
        if (supported == null) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{"featurename"});
        if (supported) {
            cursor.addRow(new Object[]{featureName});
        }
        return cursor;
    }
}
