/*
 * Reports whether a named app feature exists by checking AppFeatureCache first when caching is
 * enabled, then querying the app_feature provider table.
 */
package com.oplus.coreapp.appfeature;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

public class AppFeatureProviderUtils {

    public static final Uri uri = Uri.
            parse("content://com.oplus.customize.coreapp.configmanager.configprovider.AppFeatureProvider").
            buildUpon().appendPath("app_feature").build();

    public static boolean isFeatureSupport(ContentResolver contentResolver, String featureName) {
        Cursor query = null;
        if (AppFeatureCache.mCachedEnabled) {
            query = AppFeatureCache.AppFeatureCacheHolder.INSTANCE.getCursorFromCache(featureName);
        }

        // On a cache miss in CACHE_ONLY mode the provider is skipped, so the result is false.
        if (query == null && AppFeatureCache.mCachedMode != AppFeatureCache.CACHE_MODE.CACHE_ONLY) {
            query = contentResolver.query(uri, null, "featurename=?",
                    new String[]{featureName}, null);
        }
        // Any matching row means supported; row contents are never read.
        boolean isFeatureSupport = query != null && query.getCount() > 0;
        if (query != null) {
            query.close();
        }

        return isFeatureSupport;
    }
}
