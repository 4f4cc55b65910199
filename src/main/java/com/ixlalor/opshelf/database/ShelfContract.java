package com.ixlalor.opshelf.database;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;

/**
 * URIs of the shelf's content provider (ShelfProvider, authority com.ixlalor.opshelf).
 */
public final class ShelfContract {
    public static final String AUTHORITY = "com.ixlalor.opshelf";

    private ShelfContract() {
    }

    /** The quick page's cards, table quickPage. */
    public static final class QuickPage {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/quickPage");

        /** One card by its row _id. */
        public static Uri getContentUri(int id) {
            return Uri.parse("content://" + AUTHORITY + "/quickPage/" + id);
        }
    }

    /** The provider's methods (ContentResolver.call); the path is not looked at. */
    public static final class Settings {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/settings");

        public static Bundle call(ContentResolver resolver, String method) {
            return resolver.call(CONTENT_URI, method, null, null);
        }
    }

    public static final class StepStore {
        /** Daily step counts, table step_data. */
        public static final class StepData {
            public static Uri getContentUri() {
                return Uri.parse("content://" + AUTHORITY + "/step_data");
            }
        }
    }

    /**
     * Requests of other apps about the widgets they placed on the quick page, table
     * externalWidget (columns _id, operationType, widgetId, CONTENT, component, profileId):
     * operationType 1 removes the matching widget card. The quick page reads and clears them.
     */
    public static final class ExternalWidget {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/externalWidget");
    }
}
