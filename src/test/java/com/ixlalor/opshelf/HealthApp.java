package com.ixlalor.opshelf;

import android.content.ContentValues;

import com.ixlalor.health.international.SportHealthProvider;

import org.robolectric.Robolectric;

/**
 * The health app (stand-in in stubs/) as a phone has it, with a watch paired and connected and
 * today's figures synced from it.
 */
public final class HealthApp {
    public static final String PACKAGE = "com.ixlalor.health.international";

    private HealthApp() {
    }

    /** Installs the health app and its provider: watch connected, 6500 of 8000 steps, 25 of 30 min, 210 of 300 kcal, 9 of 12 h. */
    public static void installHealthApp() {
        Phone.installPackage(PACKAGE);
        Robolectric.setupContentProvider(SportHealthProvider.class, SportHealthProvider.AUTHORITY);
        setConnected(1);
        setSport(6500, 8000, 25, 30, 210, 300, 9, 12);
    }

    /** The watch connects (1) or disconnects (0). */
    public static void setConnected(int state) {
        ContentValues values = new ContentValues();
        values.put("device_status", state);
        Phone.app().getContentResolver().insert(SportHealthProvider.CONNECTED_URI, values);
    }

    /** The watch syncs today's figures: values in the order of SportHealthProvider.SPORT_COLUMNS. */
    public static void setSport(int... figures) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < figures.length; i++) {
            values.put(SportHealthProvider.SPORT_COLUMNS[i], figures[i]);
        }
        Phone.app().getContentResolver().insert(SportHealthProvider.SPORT_URI, values);
    }
}
