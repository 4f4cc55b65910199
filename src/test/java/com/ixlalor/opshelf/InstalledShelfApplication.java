package com.ixlalor.opshelf;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own Application, as a phone's package installer leaves it: the permissions the manifest
 * asks for that a phone grants at install time (its own signature permissions and the normal ones)
 * are granted before the process starts. Robolectric grants none. Set in robolectric.properties.
 * Each test starts as a fresh install, so the singletons of the test before are forgotten first.
 */
public class InstalledShelfApplication extends ShelfApplication {
    static final String[] INSTALL_TIME_PERMISSIONS = {
            "com.ixlalor.opshelf.permission.PROVIDER",
            "net.ixlalor.shelf.permission.CARD",
            "android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE",
            "android.permission.RECEIVE_BOOT_COMPLETED",
            "android.permission.FOREGROUND_SERVICE",
            "android.permission.QUERY_ALL_PACKAGES",
    };

    @Override
    public void onCreate() {
        if (Boolean.getBoolean("shelf.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        Phone.reset();
        shadowOf(this).grantPermissions(INSTALL_TIME_PERMISSIONS);
        // no start may ask the music card's web API host: its setting points at the stand-in here
        MusicApp.pointWebApiHere(this);
        super.onCreate();
    }
}
