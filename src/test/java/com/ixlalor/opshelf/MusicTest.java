package com.ixlalor.opshelf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.ixlalor.opshelf.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    static void waitABit() {
        for (int i = 0; i < 40; i++) {
            Phone.settle();
            try { Thread.sleep(50); } catch (InterruptedException e) { }
        }
    }

    @Test
    public void explore() {
        MusicApp.install();
        ActivityController<MainActivity> c = Phone.launchPastOnboarding();
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + d);
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitABit();
        System.out.println(Screen.of(c.get()));
        com.ixlalor.opshelf.quickpage.spotify.mediabrowser.SpotifyMediaBrowserHelper h =
            com.ixlalor.opshelf.quickpage.spotify.mediabrowser.SpotifyMediaBrowserHelper.Companion.getInstance(Phone.app());
        System.out.println("PROBE connected=" + h.getMMediaBrowserCompat().isConnected() + " bound=" + shadowOf(Phone.app()).getBoundServiceConnections()
            + " unbound=" + shadowOf(Phone.app()).getUnboundServiceConnections());
        c.pause().resume();
        waitABit();
        System.out.println(Screen.of(c.get()));
    }
}
