/*
 * Robolectric tests of the tool box card and its editor activity, run on a 900dp-tall screen so
 * that the whole card is laid out. A LauncherApps shadow resolves launcher activities through the
 * package manager, and installApps registers nine labelled apps with launcher filters, so the card
 * and the editor see them as installed. The tests reuse the quick page start and the frame,
 * long-press and page helpers of QuickPageEditTest, pointing its shared activity field at the
 * editor so those helpers act on it.
 */
package com.ixlalor.opshelf;

import static com.ixlalor.opshelf.QuickPageEditTest.center;
import static com.ixlalor.opshelf.QuickPageEditTest.frame;
import static com.ixlalor.opshelf.QuickPageEditTest.longPress;
import static com.ixlalor.opshelf.QuickPageEditTest.page;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Process;
import android.os.SystemClock;
import android.os.UserHandle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlalor.opshelf.activities.ToolBoxActivity;
import com.ixlalor.opshelf.quickpage.view.viewholder.RecentGridViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/** The tool box card and its editor, ToolBoxActivity, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ToolBoxTest.ResolvingLauncherApps.class, qualifiers = "h900dp")
public class ToolBoxTest {
    /**
     * The phone's LauncherApps service, which resolves an app's launcher activity; Robolectric's
     * shadow leaves resolveActivity to the (absent) system service.
     */
    @Implements(LauncherApps.class)
    public static class ResolvingLauncherApps extends ShadowLauncherApps {
        /**
         * Returns null when no activity resolves. Otherwise it builds the result through
         * non-public constructors by reflection: a states object marked not loading, then the
         * internal info holding the resolved ActivityInfo and user, then the public
         * LauncherActivityInfo.
         */
        @Implementation
        protected LauncherActivityInfo resolveActivity(Intent intent, UserHandle user) throws Exception {
            ResolveInfo resolved = Phone.app().getPackageManager().resolveActivity(intent, 0);
            if (resolved == null) {
                return null;
            }
            Class<?> internal = Class.forName("android.content.pm.LauncherActivityInfoInternal");
            Class<?> states = Class.forName("android.content.pm.IncrementalStatesInfo");
            Object loaded = ReflectionHelpers.callConstructor(states, ClassParameter.from(boolean.class, false),
                    ClassParameter.from(float.class, 1f), ClassParameter.from(long.class, 0L));
            Object info = ReflectionHelpers.callConstructor(internal,
                    ClassParameter.from(ActivityInfo.class, resolved.activityInfo),
                    ClassParameter.from(states, loaded), ClassParameter.from(UserHandle.class, user));
            return ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                    ClassParameter.from(Context.class, Phone.app()), ClassParameter.from(internal, info));
        }
    }

    /** The apps of the default tool box, and one more, as the phone has them installed. */
    static final String[] APPS = {
            "Camera:com.ixlalor.camera/.OPCameraActivity", "Clock:com.ixlalor.deskclock/.DeskClock",
            "Calculator:com.ixlalor.calculator/.Calculator", "Notes:com.ixlalor.note/.ui.MainActivity",
            "Files:com.ixlalor.filemanager/.HomePageActivity", "Settings:com.android.settings/.Settings",
            "Contacts:com.android.contacts/.activities.PeopleActivity",
            "Phone:com.android.dialer/.main.impl.MainActivity", "Calendar:com.android.calendar/.AllInOneActivity"};

    /**
     * Each entry is a label, a colon and a flattened component. For example,
     * "Clock:com.ixlalor.deskclock/.DeskClock" gives package com.ixlalor.deskclock, activity
     * com.ixlalor.deskclock.DeskClock and label Clock. The component gets a MAIN and LAUNCHER
     * filter and is enabled for this user, so both lookups find it.
     */
    static void installApps() {
        Context app = Phone.app();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        LauncherApps launcherApps = (LauncherApps) app.getSystemService(Context.LAUNCHER_APPS_SERVICE);
        for (String entry : APPS) {
            ComponentName cn = ComponentName.unflattenFromString(entry.substring(entry.indexOf(':') + 1));
            PackageInfo info = new PackageInfo();
            info.packageName = cn.getPackageName();
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = cn.getPackageName();
            info.applicationInfo.nonLocalizedLabel = entry.substring(0, entry.indexOf(':'));
            pm.installPackage(info);
            pm.addActivityIfNotPresent(cn);
            IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
            launcher.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(cn, launcher);
            shadowOf(launcherApps).addEnabledPackage(Process.myUserHandle(), cn.getPackageName());
        }
    }

    /** The labels of the tools the tool box card shows. */
    static String card() {
        ViewGroup flow = box().mFlowLayout;
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < flow.getChildCount(); i++) {
            // Only visible children are counted, so hidden slots in the flow layout are not
            // listed.
            if (flow.getChildAt(i).getVisibility() == View.VISIBLE) {
                labels.add(String.valueOf(flow.getChildAt(i).getContentDescription()));
            }
        }
        return String.join(" ", labels);
    }

    static RecentGridViewHolder box() {
        return (RecentGridViewHolder) page().mToolView.getChildViewHolder(QuickPageEditTest.card(7));
    }

    static void tapView(View v) {
        // A down and an up at the same point, 50 ms apart, make a tap; frame then runs so the
        // result is drawn.
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        frame();
    }

    /**
     * The card shows the first four defaults in order, and tapping the second one starts the
     * clock's launcher activity.
     */
    @Test
    public void cardShowsDefaultToolsAndLaunchesThem() {
        installApps();
        QuickPageEditTest.start();
        assertEquals("Camera Clock Calculator Notes", card());

        tapView(box().mFlowLayout.getChildAt(1));
        assertEquals(new ComponentName("com.ixlalor.deskclock", "com.ixlalor.deskclock.DeskClock"),
                shadowOf(Phone.app()).getNextStartedActivity().getComponent());
    }

    /**
     * Exercises the editor step by step. Removing the first tool moves Camera to the suggestions,
     * and a drag past Calculator swaps the first two tools. The app picker adds Calendar, and a
     * ninth add is refused with a toast. Saving writes eight package names, which the card shows
     * on return.
     */
    @Test
    public void editorAddsRemovesReordersAndSaves() {
        installApps();
        QuickPageEditTest.start();
        box().mEditIconContainer.performClick();
        Intent edit = shadowOf(Phone.app()).getNextStartedActivity();
        // The page is stopped while the editor runs, and the shared activity field is pointed at
        // the editor so the QuickPageEditTest helpers act on it.
        QuickPageEditTest.controller.pause().stop();
        ToolBoxActivity editor = Robolectric.buildActivity(ToolBoxActivity.class, edit).setup().get();
        QuickPageEditTest.activity = editor;
        frame();
        RecyclerView tools = editor.findViewById(R.id.collection_grid);
        tapView(tools.getChildAt(0).findViewById(R.id.subIcon));
        assertEquals("Clock Calculator Notes Files Settings Contacts Phone", titles(tools));
        RecyclerView suggestions = editor.findViewById(R.id.suggestion_shortcut_grid);
        assertEquals("Camera", titles(suggestions));

        // Dropping ten pixels right of Calculator's centre carries the drag past it, so the two
        // tools swap.
        float[] pastCalculator = center(tools.getChildAt(1));
        pastCalculator[0] += 10;
        longPress(tools.getChildAt(0), pastCalculator);
        assertEquals("Calculator Clock Notes Files Settings Contacts Phone", titles(tools));

        editor.findViewById(R.id.suggestion_inner_line).performClick();
        // The app list fills in the background; this polls up to 100 times at 20 ms, two seconds
        // at most, until at least nine apps are listed.
        for (int i = 0; i < 100 && editor.mActivitiesList.size() < APPS.length; i++) {
            SystemClock.sleep(20);
        }
        frame();
        RecyclerView apps = editor.findViewById(R.id.activities_recycler);
        // The picker lists apps alphabetically, the shelf itself included, so position 1 is
        // Calendar.
        assertEquals("Calculator Calendar Camera Clock Contacts Files Notes Phone Settings Shelf", titles(apps));
        tapView(apps.getChildAt(1));
        tapView(editor.findViewById(R.id.toolbox_confirm_button));
        assertEquals("Calculator Clock Notes Files Settings Contacts Phone Calendar", titles(tools));

        // eight at most
        tapView(suggestions.getChildAt(0).findViewById(R.id.subIcon));
        assertEquals(editor.getString(R.string.toolbox_max_items_toast), ShadowToast.getTextOfLatestToast());
        assertEquals(8, tools.getAdapter().getItemCount());
        // Removing Phone at index 6 frees a slot, so the Camera suggestion then goes in at the
        // end.
        tapView(tools.getChildAt(6).findViewById(R.id.subIcon));
        tapView(suggestions.getChildAt(0).findViewById(R.id.subIcon));
        assertEquals("Calculator Clock Notes Files Settings Contacts Calendar Camera", titles(tools));

        tapView(editor.findViewById(R.id.toolbox_save_button));
        // Saved as a JSON array of package names, in the order the editor shows them.
        assertEquals("[\"com.ixlalor.calculator\",\"com.ixlalor.deskclock\",\"com.ixlalor.note\",\"com.ixlalor.filemanager\","
                        + "\"com.android.settings\",\"com.android.contacts\",\"com.android.calendar\",\"com.ixlalor.camera\"]",
                PreferenceManager.getDefaultSharedPreferences(editor).getString("toolbox_package_items", null));
        // Restarting the page shows the saved order on the card.
        QuickPageEditTest.activity = QuickPageEditTest.controller.restart().resume().get();
        frame();
        assertEquals("Calculator Clock Notes Files Settings Contacts Calendar Camera", card());
    }

    /**
     * Reads each laid-out child's title view, so only rows attached to the grid are included.
     */
    static String titles(RecyclerView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            out.add(((TextView) grid.getChildAt(i).findViewById(androidx.media.R.id.title)).getText().toString());
        }
        return String.join(" ", out);
    }
}
