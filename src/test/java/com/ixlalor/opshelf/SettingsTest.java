package com.ixlalor.opshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.garberex.appcompat.dialog.panel.COUIBottomSheetDialog;
import com.ixlalor.opshelf.activities.MainActivity;
import com.ixlalor.opshelf.quickpage.EmptyQuickPage;
import com.ixlalor.opshelf.quickpage.view.settings.QuickPageSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The settings screen (issue 6): open it, switch cards, greeting, shelf entry, permissions, widgets. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SettingsTest {
    private static final String SETTINGS = "com.ixlalor.opshelf.intent.action.SETTINGS";

    @Test
    public void openSettings() {
        ActivityController<MainActivity> main = Phone.launchPastOnboarding();
        ActivityController<QuickPageSettingsActivity> fromIcon = open(main, R.id.img_setting);
        assertTrue(Screen.texts(fromIcon.get()).contains("Shelf entry"));
        fromIcon.get().onBackPressed();
        assertTrue(fromIcon.get().isFinishing());
        back(fromIcon, main);

        ActivityController<QuickPageSettingsActivity> fromGreeting = open(main, R.id.welcome_title);
        assertEquals("Hello", editField(fromGreeting.get()).getText().toString());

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
        tap(settings.get(), "Shelf entry");
        tap(settings.get(), "Note card");
        tap(settings.get(), "Storage card");
        back(settings, main);
        assertFalse(Screen.texts(main.get()).contains("New note"));
        assertTrue(Screen.texts(main.get()).contains("Storage used"));
        assertEquals(0, Phone.rows("SELECT _id FROM quickPage WHERE type=4").size());
        assertEquals(1, Phone.rows("SELECT _id FROM quickPage WHERE type=13").size());
        main.pause().stop().destroy();

        // Settings opened by the system with no page on screen: the EmptyQuickPage writes shelf.db.
        ActivityController<QuickPageSettingsActivity> system = bySystemSettings();
        tap(system.get(), "Note card");
        tap(system.get(), "Storage card");
        system.get().onBackPressed();
        system.pause().stop().destroy();
        Phone.settle();
        assertEquals(1, Phone.rows("SELECT _id FROM quickPage WHERE type=4").size());
        assertEquals(0, Phone.rows("SELECT _id FROM quickPage WHERE type=13").size());
        assertTrue(Screen.texts(Phone.launch().get()).contains("New note"));
    }

    // ---- the user's hands

    /** Taps a view of the page and runs the settings screen it starts; the page goes to the back. */
    private static ActivityController<QuickPageSettingsActivity> open(ActivityController<MainActivity> main, int id) {
        assertTrue(main.get().findViewById(id).performClick());
        Intent started = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(QuickPageSettingsActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<QuickPageSettingsActivity> settings =
                Robolectric.buildActivity(QuickPageSettingsActivity.class, started).setup();
        main.pause().stop();
        Phone.settle();
        return settings;
    }

    /** The system's Settings app starts the screen by its action (the app shows no page). */
    private static ActivityController<QuickPageSettingsActivity> bySystemSettings() {
        Intent intent = new Intent(SETTINGS).setPackage(Phone.app().getPackageName());
        assertNotNull(Phone.app().getPackageManager().resolveActivity(intent, 0));
        ActivityController<QuickPageSettingsActivity> settings =
                Robolectric.buildActivity(QuickPageSettingsActivity.class, intent).setup();
        Phone.settle();
        return settings;
    }

    /** Back on the settings screen: it finishes, the page comes to the front, settings stop. */
    private static void back(ActivityController<QuickPageSettingsActivity> settings, ActivityController<MainActivity> main) {
        settings.get().onBackPressed();
        settings.pause();
        main.restart().resume();
        settings.stop().destroy();
        Phone.settle();
    }

    static void tap(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        assertNotNull("no " + text + "\n" + Screen.of(a), v);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        Phone.settle();
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    private static COUIBottomSheetDialog editor(QuickPageSettingsActivity settings) {
        DialogFragment f = (DialogFragment) settings.getSupportFragmentManager()
                .findFragmentByTag("androidx.preference.PreferenceFragment.DIALOG");
        assertNotNull("no greeting editor", f);
        return (COUIBottomSheetDialog) f.getDialog();
    }

    private static EditText editField(QuickPageSettingsActivity settings) {
        Dialog d = editor(settings);
        assertTrue(d.isShowing());
        return d.findViewById(android.R.id.edit);
    }
}
