/*
 * Robolectric tests that take the shelf's main activity from a first launch through onboarding to
 * the quick page, then check the cards a first run seeds, what a second launch, back and recents
 * do, and how the tutorial entry behaves. Each test builds its activity through the shared Phone
 * helpers. It reads state back from the fragment in the content container, the default shared
 * preferences, the quickPage table and the Screen text. Permission and usage-access answers are
 * fed in by hand, and Phone.settle runs queued main-looper work between steps so that posted
 * changes land before the assertions.
 */
package com.ixlalor.opshelf;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garberex.appcompat.dialog.app.COUIAlertDialog;
import com.ixlalor.opshelf.activities.MainActivity;
import com.ixlalor.opshelf.activities.TutorialActivity;
import com.ixlalor.opshelf.fragments.OnBoardingFragment;
import com.ixlalor.opshelf.fragments.QuickPageFrag;
import com.ixlalor.opshelf.fragments.TutorialFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The start: launch, onboarding, the quick page's default cards, relaunch, the tutorial. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The runtime permission that the onboarding continue button asks for; the request check and
     * the grant both use it.
     */
    private static final String RECOGNITION = Manifest.permission.ACTIVITY_RECOGNITION;

    /**
     * The fragment now in the content container; tests check its type to tell onboarding from the
     * quick page.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(androidx.preference.R.id.content);
    }

    /** Usage access as a fresh phone has it: not given (Robolectric's app ops allow everything). */
    private static void usageAccess(boolean on) {
        // Sets the usage-stats app op for this app's own uid and package; false uses MODE_DEFAULT,
        // the state an op has before anyone changes it.
        shadowOf(Phone.app().getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), Phone.app().getPackageName(), on ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_DEFAULT);
    }

    /**
     * Reads the flag the app writes when onboarding completes; an absent key reads as false, so a
     * fresh install counts as not done.
     */
    private static boolean onboardingDone() {
        return PreferenceManager.getDefaultSharedPreferences(Phone.app()).getBoolean("onboarding_done", false);
    }

    /**
     * A fresh launch lands on onboarding with its animation view and continue button present, and
     * the done flag is still unset.
     */
    @Test
    public void launchShowsOnboarding() {
        MainActivity activity = Phone.launch().get();

        assertTrue(shown(activity) instanceof OnBoardingFragment);
        View page = shown(activity).getView();
        assertNotNull(page.findViewById(R.id.dummy_anim_view));
        assertTrue(page.findViewById(0x7f0b0241).isShown());
        assertTrue(Screen.of(activity).contains("#onboarding_continue_bt \"Continue\""));
        assertFalse(onboardingDone());
    }

    /**
     * Covers the accepted path. Continue asks for activity recognition with request code 1000, and
     * the grant brings up a usage-access dialog. Its positive button opens system usage-access
     * settings with request code 10001, and the result from settings finishes onboarding.
     */
    @Test
    public void finishOnboardingThroughPermissionAndUsageAccess() {
        usageAccess(false);
        MainActivity activity = Phone.launch().get();
        activity.findViewById(R.id.onboarding_continue_bt).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1000, request.requestCode);
        assertEquals(RECOGNITION, request.requestedPermissions[0]);
        // Drains the permission request that Robolectric recorded as started for result, so the
        // next such read returns the settings intent.
        shadowOf(activity).getNextStartedActivityForResult(); // the system's permission dialog
        // Granting in the shadow before the callback keeps the app's own permission check in line
        // with the result array passed in.
        shadowOf(Phone.app()).grantPermissions(RECOGNITION);
        activity.onRequestPermissionsResult(1000, new String[]{RECOGNITION}, new int[]{0});
        Phone.settle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof COUIAlertDialog);
        assertTrue(dialog.isShowing());
        // Onboarding stays on screen while the dialog is up; it moves on only after usage access
        // is settled.
        assertTrue(shown(activity) instanceof OnBoardingFragment);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.settle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.intent.getAction());
        assertEquals(10001, settings.requestCode);

        // Access is switched on before the result is delivered. The result code is
        // RESULT_CANCELED, so this passing shows the app judges by the app op and not by the
        // returned code.
        usageAccess(true);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        Phone.settle();
        assertTrue(shown(activity) instanceof QuickPageFrag);
        assertTrue(onboardingDone());
        assertTrue(Screen.of(activity).contains("#welcome_title \"Hello\""));
    }

    /** Refusing the permission and the usage-access dialog still ends on the quick page. */
    @Test
    public void refusingEverythingStillEndsOnQuickPage() {
        usageAccess(false);
        MainActivity activity = Phone.launch().get();
        activity.findViewById(R.id.onboarding_continue_bt).performClick();
        // -1 is PERMISSION_DENIED; the refusal still leads on to the usage-access dialog.
        activity.onRequestPermissionsResult(1000, new String[]{RECOGNITION}, new int[]{-1});
        Phone.settle();

        // Cancelling the dialog, rather than pressing one of its buttons, must also end
        // onboarding.
        ShadowDialog.getLatestDialog().cancel();
        Phone.settle();
        assertTrue(shown(activity) instanceof QuickPageFrag);
        assertTrue(onboardingDone());
        assertTrue(Screen.of(activity).contains("#welcome_title \"Hello\""));
    }

    /**
     * After onboarding, the quickPage table holds six cards at positions 0 to 5 with types 101,
     * 15, 7, 9, 4 and 102. The adapter shows them in that order, and the weather, tool box, step
     * and memo switches are on.
     */
    @Test
    public void firstQuickPageShowsDefaultCards() {
        MainActivity activity = Phone.launchPastOnboarding().get();

        assertEquals(List.of("type=101,card_position=0", "type=15,card_position=1", "type=7,card_position=2",
                        "type=9,card_position=3", "type=4,card_position=4", "type=102,card_position=5"),
                Phone.rows("SELECT type, card_position FROM quickPage ORDER BY card_position"));
        // The switches of the seeded cards are on, and the tool box holds the default apps.
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Phone.app());
        for (int key : new int[]{R.string.pref_key_weather_update, R.string.pref_key_toolbox, R.string.pref_key_step,
                R.string.pref_key_memo}) {
            assertTrue(prefs.getBoolean(Phone.app().getString(key), false));
        }
        // The tool box list is stored as a string of quoted package names, so matching the quoted
        // name checks that settings is among the defaults.
        assertTrue(prefs.getString("toolbox_package_items", "").contains("\"com.android.settings\""));

        RecyclerView list = activity.findViewById(R.id.tool_list);
        List<Integer> types = new ArrayList<>();
        // Reads view types from the adapter rather than from laid-out children, so cards below the
        // fold count too.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            types.add(list.getAdapter().getItemViewType(i));
        }
        assertEquals(List.of(101, 15, 7, 9, 4, 102), types);
        String screen = Screen.of(activity);
        assertTrue(screen, screen.contains("#welcome_title \"Hello\""));
        assertTrue(screen, screen.contains("\"Steps\""));
        assertTrue(screen, screen.contains("\"New note\""));
        // The last card can sit below the screen; scrolling to it and settling lets the list bind
        // it before it is checked.
        list.scrollToPosition(5);
        Phone.settle();
        assertTrue(list.findViewHolderForAdapterPosition(5).itemView.isShown());
    }

    /**
     * Once the first instance is destroyed, a second launch skips onboarding. Back then finishes
     * only after the exit animation, and a recents broadcast finishes a third instance.
     */
    @Test
    public void secondLaunchBackAndRecents() {
        Phone.launchPastOnboarding().pause().stop().destroy();

        ActivityController<MainActivity> second = Phone.launch();
        MainActivity activity = second.get();
        assertTrue(shown(activity) instanceof QuickPageFrag);
        assertNull(activity.findViewById(R.id.onboarding_continue_bt));
        assertTrue(Screen.of(activity).contains("#welcome_title \"Hello\""));

        // Back plays the cards' exit animation, then finishes.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // Two seconds of clock covers the exit animation; just after the back press the activity
        // is not yet finishing.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.isFinishing());
        second.pause().stop().destroy();

        // Opening recents removes the shelf's task.
        MainActivity third = Phone.launch().get();
        // Builds a task whose top activity is MainActivity and registers it with the shadow
        // ActivityManager, so the app finds its own task when recents opens.
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
        info.topActivity = new ComponentName(third, MainActivity.class);
        shadowOf(task).setTaskInfo(info);
        shadowOf(third.getSystemService(ActivityManager.class)).setAppTasks(Collections.singletonList(task));
        // The close-system-dialogs broadcast with reason recentapps is what the app listens for;
        // the 150 ms idle lets its reaction run.
        Phone.app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(150));
        assertTrue(third.isFinishing());
    }

    /** Holding the remote-transition permission, back finishes the shelf at once. */
    @Test
    public void backWithRemoteTransitionPermissionFinishes() {
        // With this permission granted, the back press skips the exit animation and finishes
        // immediately.
        shadowOf(Phone.app()).grantPermissions("android.permission.CONTROL_REMOTE_APP_TRANSITION_ANIMATIONS");
        MainActivity activity = Phone.launchPastOnboarding().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * The tutorial action resolves to TutorialActivity. It shows its prompt and image fully faded
     * in, sets shelf_force_launch to 1, and finishes on a tap without starting anything. Once
     * onboarding is done, opening it instead starts MainActivity in a new, cleared task.
     */
    @Test
    public void tutorialShowsSwipeHintThenHandsOnToMain() {
        Intent tutorial = new Intent("com.ixlalor.opshelf.action.TUTORIAL").setPackage(Phone.app().getPackageName());
        assertEquals(TutorialActivity.class.getName(),
                Phone.app().getPackageManager().resolveActivity(tutorial, 0).activityInfo.name);
        // Its slider animation restarts itself for ever: no setup() or settle() (they idle the main
        // looper until nothing is left), and frames come only as a bounded run of the clock.
        ShadowChoreographer.setPaused(true);
        ActivityController<TutorialActivity> controller =
                Robolectric.buildActivity(TutorialActivity.class, tutorial).create().start().postCreate(null).resume();
        TutorialActivity activity = controller.get();
        // Advances 44 frames of 16 ms, 704 ms in all, which is enough for the fade-in to end while
        // the looping animation never has to drain.
        for (int ms = 0; ms < 700; ms += 16) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(TutorialFragment.TAG));
        TextView prompt = activity.findViewById(R.id.onboarding_screen_one_tv);
        assertEquals(activity.getString(R.string.tutorial_prompt), prompt.getText().toString());
        assertEquals(1f, prompt.getAlpha(), 0.01f);
        assertEquals(1f, activity.findViewById(R.id.onboarding_screen_one_iv).getAlpha(), 0.01f);
        assertEquals(1, Settings.System.getInt(activity.getContentResolver(), "shelf_force_launch", 0));
        // No activity has been started; on a first run the tutorial does not hand on to the main
        // activity.
        assertNull(shadowOf(Phone.app()).getNextStartedActivity());
        long now = SystemClock.uptimeMillis();
        View layout = activity.findViewById(R.id.onboarding_one_layout);
        // A down and an up at the same point and time form a tap on the layout.
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();

        // With onboarding finished, a fresh tutorial launch forwards to the main activity;
        // clearing the started list first leaves that forward as the only recorded start.
        Phone.launchPastOnboarding();
        shadowOf(Phone.app()).clearNextStartedActivities();
        Robolectric.buildActivity(TutorialActivity.class, tutorial).setup();
        Intent main = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Masks the flags so that only NEW_TASK and CLEAR_TASK are compared and any other flags
        // are ignored.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                main.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
