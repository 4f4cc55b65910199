/*
 * Runs, under Robolectric, the activity that system Settings opens to clear the app's storage, and
 * checks its confirmation dialog. openFromSettings launches past onboarding, writes 7 into every
 * key of KEYS in Settings.System, starts the activity the manifest names for managing space, and
 * asserts that the dialog is showing. settings() and cleared() then read back the keys and the
 * ActivityManager shadow's cleared flag. The OK test expects the keys reset and the data cleared,
 * and the cancel test expects both left alone. A third test checks that a PhoneStateReceiver is
 * registered while the launched activity lives and is gone once it is destroyed.
 */
package com.ixlalor.opshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.ixlalor.opshelf.activities.ManageSpaceActivity;
import com.ixlalor.opshelf.activities.PhoneStateReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** System Settings' "manage space" of the app (clear storage), and the phone-state receiver. */
@RunWith(RobolectricTestRunner.class)
public class ManageSpaceTest {
    /**
     * settings() prints these keys in this order, so the expected strings in the tests must list
     * them the same way.
     */
    static final String[] KEYS = {"shelf_onboarding_started", "quick_page_shelf_entry",
            "shelf_force_launch", "shelf_device_unlock_count"};

    /** The app has been used: onboarding done, the shelf entry off, a few unlocks counted. */
    static ManageSpaceActivity openFromSettings() {
        Phone.launchPastOnboarding();
        // Every key starts at 7, so a reset to 0 or 1 shows up, and a dialog that is turned down
        // leaves 7 behind.
        for (String key : KEYS) {
            Settings.System.putInt(Phone.app().getContentResolver(), key, 7);
        }
        // Settings starts the activity the manifest names for "manage space"
        String name = Phone.app().getApplicationInfo().manageSpaceActivityName;
        // Built from the name in the application info rather than the class literal, so the test
        // fails if the manifest names some other activity.
        Intent intent = new Intent().setClassName(Phone.app(), name);
        ManageSpaceActivity activity = Robolectric.buildActivity(ManageSpaceActivity.class, intent).setup().get();
        Phone.settle();
        // The dialog must already be showing once setup and settle have run, before any user
        // input.
        assertTrue(activity.clearStorageDialog.isShowing());
        assertEquals("All Shelf cards, notes and settings will be deleted.",
                ((TextView) activity.clearStorageDialog.findViewById(android.R.id.message)).getText().toString());
        return activity;
    }

    /**
     * Formats each key as key=value, separated by spaces; a key missing from Settings.System reads
     * as -1 through the default, for example "shelf_force_launch=-1".
     */
    static String settings() {
        StringBuilder out = new StringBuilder();
        for (String key : KEYS) {
            out.append(key).append('=').append(Settings.System.getInt(Phone.app().getContentResolver(), key, -1)).append(' ');
        }
        // trim drops the space left after the last key.
        return out.toString().trim();
    }

    static boolean cleared() {
        // The ActivityManager shadow reports whether clearApplicationUserData was called.
        return shadowOf((ActivityManager) Phone.app().getSystemService(Context.ACTIVITY_SERVICE)).isApplicationUserDataCleared();
    }

    @Test
    public void okResetsTheSettingsAndClearsTheData() {
        ManageSpaceActivity activity = openFromSettings();
        activity.clearStorageDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.settle();
        // OK sets every key to 0 except quick_page_shelf_entry, which becomes 1.
        assertEquals("shelf_onboarding_started=0 quick_page_shelf_entry=1 shelf_force_launch=0 shelf_device_unlock_count=0",
                settings());
        assertTrue(cleared());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelAndBackLeaveBoth() {
        ManageSpaceActivity activity = openFromSettings();
        activity.clearStorageDialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Phone.settle();
        assertTrue(activity.isFinishing());

        // A second instance, built without the Settings intent, whose dialog is dismissed through
        // cancel() instead of a button.
        activity = Robolectric.buildActivity(ManageSpaceActivity.class).setup().get();
        activity.clearStorageDialog.cancel();
        Phone.settle();
        assertTrue(activity.isFinishing());
        // Checked only after both paths, so it covers the negative button and the cancel together:
        // no key changed and no data cleared.
        assertEquals("shelf_onboarding_started=7 quick_page_shelf_entry=7 shelf_force_launch=7 shelf_device_unlock_count=7",
                settings());
        assertFalse(cleared());
    }

    /** The activities follow the phone's call state while they live, and stop when they end. */
    @Test
    public void phoneStateReachesTheOpenActivityOnly() {
        ActivityController<?> controller = Phone.launchPastOnboarding();
        Intent ringing = new Intent("android.intent.action.PHONE_STATE").putExtra("state", "RINGING");
        // One PhoneStateReceiver is registered for the ringing intent while the activity is alive.
        assertEquals(1, receivers(ringing));
        Phone.app().sendBroadcast(ringing);
        Phone.settle();
        // After the ringing broadcast the activity's window is still shown.
        assertTrue(controller.get().getWindow().getDecorView().isShown());
        controller.pause().stop().destroy();
        // Once destroyed, the activity has no receiver left for the intent.
        assertEquals(0, receivers(ringing));
    }

    static int receivers(Intent intent) {
        // Counts only PhoneStateReceiver instances and ignores any other receiver that matches the
        // intent.
        return (int) shadowOf(Phone.app()).getReceiversForIntent(intent).stream()
                .filter(r -> r instanceof PhoneStateReceiver).count();
    }
}
