package com.ixlalor.opshelf;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MusicProbeTest {
    @Test
    public void probe() throws Exception {
        com.spotify.music.MusicBrowserService svc = MusicApp.install();
        System.out.println("PROBE token=" + svc.getSessionToken() + " fwk=" + svc.getSessionToken().getToken() + " extra=" + svc.getSessionToken().getExtraBinder());
        System.out.println("PROBE pkgs for uid " + java.util.Arrays.toString(Phone.app().getPackageManager().getPackagesForUid(Process.myUid())));
        final MediaBrowserCompat[] b = new MediaBrowserCompat[1];
        b[0] = new MediaBrowserCompat(Phone.app(), new ComponentName(MusicApp.PACKAGE, com.spotify.music.MusicBrowserService.class.getName()),
            new MediaBrowserCompat.ConnectionCallback() {
                @Override public void onConnected() { System.out.println("PROBE connected root=" + b[0].getRoot());
                    MediaControllerCompat c = new MediaControllerCompat(Phone.app(), b[0].getSessionToken());
                    System.out.println("PROBE state=" + c.getPlaybackState() + " meta=" + c.getMetadata());
                    b[0].subscribe(b[0].getRoot(), new MediaBrowserCompat.SubscriptionCallback() {
                        @Override public void onChildrenLoaded(String p, List<MediaBrowserCompat.MediaItem> ch) { System.out.println("PROBE children " + p + " " + ch); }
                    });
                    c.getTransportControls().sendCustomAction("ADD_TO_COLLECTION", new Bundle());
                }
                @Override public void onConnectionFailed() { System.out.println("PROBE failed"); }
                @Override public void onConnectionSuspended() { System.out.println("PROBE suspended"); }
            }, null);
        b[0].connect();
        for (int i = 0; i < 10; i++) { Phone.settle(); Thread.sleep(50); }
        System.out.println("PROBE isConnected=" + b[0].isConnected());
    }
}
