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
import android.content.pm.ResolveInfo;
import android.os.UserHandle;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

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
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowToast;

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
        @Implementation
        protected LauncherActivityInfo resolveActivity(Intent intent, UserHandle user) {
            ResolveInfo resolved = Phone.app().getPackageManager().resolveActivity(intent, 0);
            if (resolved == null) {
                return null;
            }
            try {
                Class<?> internal = Class.forName("android.content.pm.LauncherActivityInfoInternal");
                Object info = ReflectionHelpers.callConstructor(internal,
                        ClassParameter.from(ActivityInfo.class, resolved.activityInfo),
                        ClassParameter.from(Class.forName("android.content.pm.IncrementalStatesInfo"),
                                ReflectionHelpers.callConstructor(Class.forName("android.content.pm.IncrementalStatesInfo"),
                                        ClassParameter.from(boolean.class, false), ClassParameter.from(float.class, 1f),
                                        ClassParameter.from(long.class, 0L))),
                        ClassParameter.from(UserHandle.class, user));
                return ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                        ClassParameter.from(Context.class, Phone.app()), ClassParameter.from(internal, info));
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The apps of the default tool box, and one more, as the phone has them installed. */
    static final String[] APPS = {
            "Camera:com.ixlalor.camera/.OPCameraActivity", "Clock:com.ixlalor.deskclock/.DeskClock",
            "Calculator:com.ixlalor.calculator/.Calculator", "Notes:com.ixlalor.note/.ui.MainActivity",
            "Files:com.ixlalor.filemanager/.HomePageActivity", "Settings:com.android.settings/.Settings",
            "Contacts:com.android.contacts/.activities.PeopleActivity",
            "Phone:com.android.dialer/.main.impl.MainActivity", "Calendar:com.android.calendar/.AllInOneActivity"};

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
        RecyclerView list = page().mToolView;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildViewHolder(list.getChildAt(i)) instanceof RecentGridViewHolder) {
                ViewGroup flow = ((RecentGridViewHolder) list.getChildViewHolder(list.getChildAt(i))).mFlowLayout;
                List<String> labels = new ArrayList<>();
                for (int j = 0; j < flow.getChildCount(); j++) {
                    if (flow.getChildAt(j).getVisibility() == View.VISIBLE) {
                        labels.add(String.valueOf(flow.getChildAt(j).getContentDescription()));
                    }
                }
                return String.join(" ", labels);
            }
        }
        throw new AssertionError("no tool box card");
    }

    static RecentGridViewHolder box() {
        RecyclerView list = page().mToolView;
        return (RecentGridViewHolder) list.getChildViewHolder(QuickPageEditTest.card(7));
    }

    static void tapView(View v) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        frame();
    }

    @Test
    public void cardShowsDefaultToolsAndLaunchesThem() {
        installApps();
        QuickPageEditTest.start();
        assertEquals("Camera Clock Calculator Notes", card());

        tapView(box().mFlowLayout.getChildAt(1));
        assertEquals(new ComponentName("com.ixlalor.deskclock", "com.ixlalor.deskclock.DeskClock"),
                shadowOf(Phone.app()).getNextStartedActivity().getComponent());
    }

    @Test
    public void editorAddsRemovesReordersAndSaves() {
        installApps();
        QuickPageEditTest.start();
        box().mEditIconContainer.performClick();
        Intent edit = shadowOf(Phone.app()).getNextStartedActivity();
        ToolBoxActivity editor = Robolectric.buildActivity(ToolBoxActivity.class, edit).setup().get();
        QuickPageEditTest.activity = editor;
        frame();
        RecyclerView tools = editor.findViewById(R.id.collection_grid);
        tapView(tools.getChildAt(0).findViewById(R.id.subIcon));
        assertEquals("Clock Calculator Notes Files Settings Contacts Phone", titles(tools));
        RecyclerView suggestions = editor.findViewById(R.id.suggestion_shortcut_grid);
        for (com.ixlalor.opshelf.toolbox.SuggestionWorkspaceItemInfo i : editor.mFullSuggestionInfos) System.out.println("DBG sug " + i.mPackageName + " " + i.mExistPackage + " " + i.mLauncherActivityInfo);
        System.out.println("DBG count=" + editor.mSuggestionShortcutAdapter.getItemCount() + " vis=" + suggestions.getVisibility() + " h=" + suggestions.getHeight() + " children=" + suggestions.getChildCount());
        assertEquals("Camera", titles(suggestions));

        float[] pastCalculator = center(tools.getChildAt(1));
        pastCalculator[0] += 10;
        longPress(tools.getChildAt(0), pastCalculator);
        assertEquals("Calculator Clock Notes Files Settings Contacts Phone", titles(tools));

        editor.findViewById(R.id.suggestion_inner_line).performClick();
        for (int i = 0; i < 100 && editor.mActivitiesList.size() < APPS.length; i++) {
            SystemClock.sleep(20);
        }
        frame();
        RecyclerView apps = editor.findViewById(R.id.activities_recycler);
        System.out.println(Screen.of(editor));
        System.out.println("APPS " + titles(apps));
    }

    static String titles(RecyclerView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            out.add(((android.widget.TextView) grid.getChildAt(i).findViewById(androidx.media.R.id.title)).getText().toString());
        }
        return String.join(" ", out);
    }
}
