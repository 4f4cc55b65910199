/*
 * Robolectric tests that drive the settings screen by hand, clicking, touching and scrolling views
 * by their text and running the activities it starts. The helpers below manage lifecycles
 * explicitly. `open` builds the started settings activity and then stops the main page, and `back`
 * finishes settings, restarts the page and only then destroys settings. Each user action is
 * followed by `Phone.settle()` before anything is asserted. Results are checked against the screen
 * text, `quickPage` rows, default shared preferences, `Settings.System` values, and the activities
 * and services the app started or stopped.
 */
package com.ixlalor.opshelf;

import static com.ixlalor.opshelf.Screen.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garberex.appcompat.dialog.panel.COUIBottomSheetDialog;
import com.ixlalor.opshelf.activities.MainActivity;
import com.ixlalor.opshelf.quickpage.EmptyQuickPage;
import com.ixlalor.opshelf.quickpage.pedometer.service.StepCounterService;
import com.ixlalor.opshelf.quickpage.view.settings.QuickPageSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** The settings screen: open it, switch cards, greeting, shelf entry, permissions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SettingsTest {
    /**
     * The action `bySystemSettings` sends, limited to the app's own package.
     */
    private static final String SETTINGS = "com.ixlalor.opshelf.intent.action.SETTINGS";

    @Test
    public void openSettings() {
        ActivityController<MainActivity> main = Phone.launchPastOnboarding();
        ActivityController<QuickPageSettingsActivity> fromIcon = open(main, R.id.img_setting);
        assertTrue(Screen.texts(fromIcon.get()).contains("Shelf entry"));
        fromIcon.get().onBackPressed();
        // Back must finish the screen; `back` then drives the lifecycle calls that a real back
        // press would cause.
        assertTrue(fromIcon.get().isFinishing());
        back(fromIcon, main);

        ActivityController<QuickPageSettingsActivity> fromGreeting = open(main, R.id.welcome_title);
        assertEquals("Hello", editField(fromGreeting.get()).getText().toString());

        // Opened without the page, the application's quick page is an `EmptyQuickPage`; it must be
        // bound and must hold as many items as `quickPage` has rows.
        ActivityController<QuickPageSettingsActivity> fromSystem = bySystemSettings();
        EmptyQuickPage page = (EmptyQuickPage) ((ShelfApplication) Phone.app()).getQuickPage();
        assertTrue(page.mIsBounded);
        assertEquals(Phone.rows("SELECT _id FROM quickPage").size(), page.mProvider.getCount());
        assertTrue(Screen.texts(fromSystem.get()).contains("Shelf entry"));
    }

    @Test
    public void switchCards() {
        ActivityController<MainActivity> main = Phone.launchPastOnboarding();
        ActivityController<QuickPageSettingsActivity> settings = open(main, R.id.img_setting);
        // Switching Shelf entry on makes the card rows appear, as `shelfEntry` shows, and each
        // later tap toggles one card.
        tap(settings.get(), "Shelf entry");
        tap(settings.get(), "Note card");
        tap(settings.get(), "Storage card");
        back(settings, main);
        assertFalse(Screen.texts(main.get()).contains("New note"));
        assertTrue(Screen.texts(main.get()).contains("Storage used"));
        // The note card's row (type 4) is removed and one storage row (type 13) is added, which
        // matches the page texts checked above.
        assertEquals(0, Phone.rows("SELECT _id FROM quickPage WHERE type=4").size());
        assertEquals(1, Phone.rows("SELECT _id FROM quickPage WHERE type=13").size());
        main.pause().stop().destroy();

        // Settings opened by the system with no page on screen: the EmptyQuickPage writes shelf.db.
        ActivityController<QuickPageSettingsActivity> system = bySystemSettings();
        // The same two taps reverse the state from the system-opened screen: note back, storage
        // gone.
        tap(system.get(), "Note card");
        tap(system.get(), "Storage card");
        system.get().onBackPressed();
        system.pause().stop().destroy();
        // Settling after destroy lets any pending writes land before shelf.db is queried.
        Phone.settle();
        assertEquals(1, Phone.rows("SELECT _id FROM quickPage WHERE type=4").size());
        assertEquals(0, Phone.rows("SELECT _id FROM quickPage WHERE type=13").size());
        assertTrue(Screen.texts(Phone.launch().get()).contains("New note"));
    }

    /** With a headset connected its switch shows on, and closing the settings untouched keeps the card. */
    @Test
    public void headsetSwitchShowsTheCardOn() {
        CardApps.installHeadsetApp(CardApps.BUDS);
        ActivityController<MainActivity> main = Phone.launchPastOnboarding();
        // The headset card row (type 14) is added after launch, so the test waits for it before
        // opening settings.
        Phone.waitUntil(() -> Phone.rows("SELECT _id FROM quickPage WHERE type=14").size() == 1);
        ActivityController<QuickPageSettingsActivity> settings = open(main, R.id.img_setting);
        tap(settings.get(), "Shelf entry");
        assertTrue(((Checkable) row(settings.get(), "Headset card").findViewById(androidx.preference.R.id.switchWidget)).isChecked());
        back(settings, main);
        // Leaving the screen untouched must not remove the headset card.
        assertEquals(1, Phone.rows("SELECT _id FROM quickPage WHERE type=14").size());
    }

    @Test
    public void greeting() {
        ActivityController<MainActivity> main = Phone.launchPastOnboarding();
        ActivityController<QuickPageSettingsActivity> settings = open(main, R.id.welcome_title);
        // Opened from the greeting, the editor accepts an empty text, and the page title becomes
        // empty.
        editField(settings.get()).setText("");
        editor(settings.get()).getCenterButton().performClick();
        Phone.settle();
        back(settings, main);
        assertEquals("", ((TextView) main.get().findViewById(R.id.welcome_title)).getText().toString());

        settings = open(main, R.id.img_setting);
        tap(settings.get(), "Shelf entry");
        tap(settings.get(), "Hello");
        EditText field = editField(settings.get());
        // The save button is disabled before any edit and enabled once the field changes.
        assertFalse(editor(settings.get()).getCenterButton().isEnabled());
        field.setText("Good morning\nsun\nshine");
        assertTrue(editor(settings.get()).getCenterButton().isEnabled());
        editor(settings.get()).getCenterButton().performClick();
        Phone.settle();
        // Of the three lines typed, only the first two are kept, both on the page and in
        // `pref_welcome_title`.
        assertEquals("Good morning\nsun", ((TextView) main.get().findViewById(R.id.welcome_title)).getText().toString());
        assertEquals("Good morning\nsun", PreferenceManager.getDefaultSharedPreferences(Phone.app())
                .getString("pref_welcome_title", null));

        tap(settings.get(), "Show greeting");
        back(settings, main);
        // One second of main-looper time runs before the check, after which the title wrapper's
        // height must be 0.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, main.get().findViewById(R.id.rl_title_wrapper).getLayoutParams().height);
    }

    @Test
    public void shelfEntry() {
        ActivityController<MainActivity> main = Phone.launchPastOnboarding();
        AppOpsManager ops = Phone.app().getSystemService(AppOpsManager.class);
        // With the write-settings app op at default, the first touch sends the user to the
        // system's write-settings page and the entry stays off.
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), Phone.app().getPackageName(),
                AppOpsManager.MODE_DEFAULT);
        ActivityController<QuickPageSettingsActivity> settings = open(main, R.id.img_setting);
        assertTrue(Screen.of(settings.get()).contains("See your cards"));
        touch(settings.get(), "Shelf entry");
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(Phone.app()).getNextStartedActivity().getAction());
        assertFalse(Screen.texts(settings.get()).contains("Note card"));

        // allowed on the system's page, then back
        shadowOf(ops).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), Phone.app().getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        // Once the op is allowed, the touch turns the entry on, stores 1 under
        // `quick_page_shelf_entry` and shows the card rows.
        touch(settings.get(), "Shelf entry");
        assertTrue(Screen.texts(settings.get()).contains("Note card"));
        assertEquals(1, Settings.System.getInt(Phone.app().getContentResolver(), "quick_page_shelf_entry", -1));
        back(settings, main);
        // Returning to the page with the entry on starts the step counter service.
        assertEquals(StepCounterService.class.getName(),
                shadowOf(Phone.app()).getNextStartedService().getComponent().getClassName());

        settings = open(main, R.id.img_setting);
        // A third touch turns the entry off, shows the "off" dialog and stores 0; stopping
        // settings then stops the service.
        touch(settings.get(), "Shelf entry");
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Shelf entry is off"));
        assertTrue(Screen.of(settings.get()).contains("See your cards"));
        assertEquals(0, Settings.System.getInt(Phone.app().getContentResolver(), "quick_page_shelf_entry", -1));
        settings.get().onBackPressed();
        assertTrue(settings.get().isFinishing());
        settings.pause().stop();
        assertEquals(StepCounterService.class.getName(),
                shadowOf(Phone.app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void permissions() {
        ActivityController<MainActivity> main = Phone.launchPastOnboarding();
        // Activity recognition is denied up front so that "Allow all" asks for it and the answer
        // can be a denial.
        shadowOf(Phone.app()).denyPermissions(Manifest.permission.ACTIVITY_RECOGNITION);
        ActivityController<QuickPageSettingsActivity> settings = open(main, R.id.img_setting);
        tap(settings.get(), "Shelf entry");
        tap(settings.get(), "App permissions");
        tap(settings.get(), "Calendar");
        ShadowActivity.PermissionsRequest asked = shadowOf(settings.get()).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR),
                Arrays.asList(asked.requestedPermissions));
        tap(settings.get(), "Allow all");
        asked = shadowOf(settings.get()).getLastRequestedPermission();
        // The denial is delivered by hand, with one result for the request.
        settings.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        Phone.settle();
        Dialog denied = ShadowDialog.getLatestDialog();
        assertTrue(denied.isShowing());
        assertNotNull(find(denied.getWindow().getDecorView(), Phone.app().getString(R.string.permission_dailog_pedometer_text)));
        // The dialog's button leads to the app's details page in system settings.
        tap(settings.get(), "Open system settings");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(Phone.app()).getNextStartedActivity().getAction());
    }

    // ---- the user's hands

    /** Taps a view of the page and runs the settings screen it starts; the page goes to the back. */
    private static ActivityController<QuickPageSettingsActivity> open(ActivityController<MainActivity> main, int id) {
        // `performClick` returns true only if the view has a click listener, so this also checks
        // that the view is wired.
        assertTrue(main.get().findViewById(id).performClick());
        // Robolectric only records started activities, so the settings screen is built from the
        // recorded intent.
        Intent started = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(QuickPageSettingsActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<QuickPageSettingsActivity> settings =
                Robolectric.buildActivity(QuickPageSettingsActivity.class, started).setup();
        // The page is stopped after settings is set up, in the order a real transition uses.
        main.pause().stop();
        Phone.settle();
        return settings;
    }

    /** The system's Settings app starts the screen by its action (the app shows no page). */
    private static ActivityController<QuickPageSettingsActivity> bySystemSettings() {
        Intent intent = new Intent(SETTINGS).setPackage(Phone.app().getPackageName());
        // Asserts that the app declares an activity for the action.
        assertNotNull(Phone.app().getPackageManager().resolveActivity(intent, 0));
        ActivityController<QuickPageSettingsActivity> settings =
                Robolectric.buildActivity(QuickPageSettingsActivity.class, intent).setup();
        Phone.settle();
        return settings;
    }

    /** Back on the settings screen: it finishes, the page comes to the front, settings stop. */
    private static void back(ActivityController<QuickPageSettingsActivity> settings, ActivityController<MainActivity> main) {
        // Order matters: settings pauses, the page restarts and resumes, and only then is settings
        // stopped and destroyed.
        settings.get().onBackPressed();
        settings.pause();
        main.restart().resume();
        settings.stop().destroy();
        Phone.settle();
    }

    static void tap(Activity a, String text) {
        row(a, text).performClick();
        Phone.settle();
    }

    /** The clickable row showing the text, scrolled to as the user does. */
    private static View row(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // Up to ten scrolls of 400 px each (4000 px in total) bring an off-screen row into the
        // recycler list; screens without that list are searched once.
        for (int i = 0; v == null && list != null && i < 10; i++) {   // the user scrolls down to it
            list.scrollBy(0, 400);
            v = find(a.getWindow().getDecorView(), text);
        }
        // On failure the message includes the whole screen dump.
        assertNotNull("no " + text + "\n" + Screen.of(a), v);
        // The matched view is usually the row's title text, so this climbs to the nearest
        // clickable parent.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** A finger's tap (down, up) on the row showing the text. */
    private static void touch(Activity a, String text) {
        View v = row(a, text);
        long t = SystemClock.uptimeMillis();
        // A down and an up at (5, 5) in view coordinates, 40 ms apart, go through the view's touch
        // handling rather than `performClick`.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 5, 5, 0));
        Phone.settle();
    }

    private static COUIBottomSheetDialog editor(QuickPageSettingsActivity settings) {
        // The tag under which androidx preference fragments show their preference dialogs.
        DialogFragment f = (DialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        assertNotNull("no greeting editor", f);
        return (COUIBottomSheetDialog) f.getDialog();
    }

    private static EditText editField(QuickPageSettingsActivity settings) {
        Dialog d = editor(settings);
        assertTrue(d.isShowing());
        // `android.R.id.edit` is the field that the preference editor dialog holds.
        return d.findViewById(android.R.id.edit);
    }
}
