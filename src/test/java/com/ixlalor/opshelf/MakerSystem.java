package com.ixlalor.opshelf;

import android.content.ContentValues;

import com.oplus.customize.coreapp.configmanager.configprovider.AppFeatureProvider;
import com.oplus.epona.Epona;
import com.oplus.epona.remote.ContextComponent;

import org.robolectric.Robolectric;

/** Parts of the maker's system that a plain phone lacks (stand-ins in stubs/), installed as the maker's phones have them. */
final class MakerSystem {
    private MakerSystem() {
    }

    /** The configuration manager's app-feature provider, with these features on. */
    static void installFeatureProvider(String... features) {
        Robolectric.setupContentProvider(AppFeatureProvider.class, AppFeatureProvider.AUTHORITY);
        for (String feature : features) {
            ContentValues values = new ContentValues();
            values.put(AppFeatureProvider.COLUMN_FEATURE_NAME, feature);
            Phone.app().getContentResolver().insert(AppFeatureProvider.CONTENT_URI, values);
        }
    }

    /** Epona's far side on the system server: the Context component (true) or none (false). */
    static void installEpona(boolean present) {
        Epona.register(ContextComponent.NAME, present ? new ContextComponent(Phone.app()) : null);
    }
}
