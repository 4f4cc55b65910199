package com.ixlalor.opshelf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.preference.PreferenceManager;

import com.spotify.music.MusicBrowserService;
import com.spotify.music.MusicWebServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

/** The music app's stand-ins (stubs/java/com/spotify/music) as the phone has them. */
public final class MusicApp {
    public static final String PACKAGE = "com.spotify.music";
    static final String BROWSER_ACTION = "android.media.browse.MediaBrowserService";

    private MusicApp() {
    }

    /**
     * Points the music card's web API setting ("music_web_api") at the stand-in web server on this
     * machine, so that no start asks the real host. Called as the app is installed.
     */
    public static void pointWebApiHere(Context app) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("music_web_api", MusicWebServer.address()).apply();
    }

    /** Installs the music app: its package, its media browser service, bound as the system binds it. */
    public static MusicBrowserService install() {
        Application app = Phone.app();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName service = new ComponentName(PACKAGE, MusicBrowserService.class.getName());
        Phone.installPackage(PACKAGE);
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter(BROWSER_ACTION));
        MusicBrowserService running = Robolectric.setupService(MusicBrowserService.class);
        Intent bind = new Intent(BROWSER_ACTION).setComponent(service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, service, running.onBind(bind));
        return running;
    }
}
