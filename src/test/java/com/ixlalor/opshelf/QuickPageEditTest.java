/*
 * Tests the quick page by sending real touch events to the activity's decor view, then checking
 * both the cards the page's RecyclerView shows and the rows shelf.db stores. The helpers share
 * static state (the controller, the activity and the last down time), so start() must run before
 * any gesture, and restart() launches the app again to show what outlives a close. Each gesture
 * ends in frame(), which lets the main looper's clock run on, settles the worker threads and
 * draws, so layout and animations are done before the test checks anything. Cards are found by
 * their view type number.
 */
package com.ixlalor.opshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixlalor.opshelf.activities.MainActivity;
import com.ixlalor.opshelf.quickpage.QuickPage;
import com.ixlalor.opshelf.quickpage.view.SearchBar;
import com.ixlalor.opshelf.quickpage.view.viewholder.BaseViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The quick page's own jobs from the app's start: edit mode, drag, remove and resize of its cards,
 * the greeting, the search bar, the enter and exit animations.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickPageEditTest {
    /**
     * Replaced on each start or restart, so every helper acts on the latest launch.
     */
    static ActivityController<MainActivity> controller;
    /** The activity the gestures go to. */
    static Activity activity;

    static QuickPage page() {
        // The quick page is read from the application object, not from the activity, so it is the
        // same lookup after a restart.
        return (QuickPage) ((ShelfApplication) Phone.app()).getQuickPage();
    }

    static void start() {
        controller = Phone.launchPastOnboarding();
        activity = controller.get();
    }

    /** Closes the app and starts it again from the launcher. */
    static void restart() {
        // The old activity goes through its whole lifecycle before the launcher starts a new one,
        // so the checks that follow see only what the new launch built.
        controller.pause().stop().destroy();
        controller = Phone.launch();
        activity = controller.get();
    }

    /** The card types in shelf.db, top to bottom. */
    static String stored() {
        // Phone.rows gives rows such as "type=101" and "type=15"; joined with spaces and stripped
        // of the prefix, they read "101 15".
        return String.join(" ", Phone.rows("SELECT type FROM quickPage ORDER BY card_position")).replace("type=", "");
    }

    /** The card types the page shows, top to bottom, with the width of each card. */
    static String shown() {
        RecyclerView list = page().mToolView;
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            // A card counts as full width only when it is wider than half the list: in a 1080 px
            // list, a 540 px card gives 1080 > 1080, false, so it is written "/2", and a 1080 px
            // card is written bare.
            out.add(list.getChildViewHolder(v).getItemViewType() + (v.getWidth() * 2 > list.getWidth() ? "" : "/2"));
        }
        return String.join(" ", out);
    }

    static View card(int type) {
        RecyclerView list = page().mToolView;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildViewHolder(list.getChildAt(i)).getItemViewType() == type) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no card of type " + type + ": " + shown());
    }

    static float[] center(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // the part of a card below the screen's edge can't be touched
        float bottom = activity.getWindow().getDecorView().getHeight() - 10;
        // The y is clamped to 10 px above the window's bottom: a card at y=1800 that is 400 px
        // high, in a 1920 px window, has its centre at 2000, so it is touched at 1910.
        return new float[]{at[0] + v.getWidth() / 2f, Math.min(at[1] + v.getHeight() / 2f, bottom)};
    }

    static long downTime;

    static void touch(int action, float[] at) {
        if (action == MotionEvent.ACTION_DOWN) {
            // Kept static so the MOVE and UP events of a gesture carry the down time of their own
            // DOWN; any other action before the first DOWN uses whatever time the field last held.
            downTime = SystemClock.uptimeMillis();
        }
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, at[0], at[1], 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(e);
        // The event came from the MotionEvent pool through obtain, so it is handed back once it
        // has been dispatched.
        e.recycle();
    }

    /** Lets the animations end and draws a frame, as the phone does after a gesture. */
    static void frame() {
        // One second of main-looper time lets running animations finish before the worker queues
        // are settled and a frame is drawn.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Phone.settle();
        draw();
    }

    static void draw() {
        View root = activity.getWindow().getDecorView();
        // Draws the whole window into an offscreen bitmap so drawing code runs as it would on
        // screen; a window with zero width or height would make createBitmap throw.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    static void tap(float[] at) {
        touch(MotionEvent.ACTION_DOWN, at);
        touch(MotionEvent.ACTION_UP, at);
        frame();
    }

    /** Presses on the card, holds it, then moves the finger to the target point and lifts it. */
    static void longPress(View card, float[] to) {
        float[] at = center(card);
        touch(MotionEvent.ACTION_DOWN, at);
        // The clock moves past the long-press timeout before any move, so the press counts as a
        // long press and not as the start of a scroll.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 50, TimeUnit.MILLISECONDS);
        for (int step = 1; step <= 10; step++) {
            // Ten equal steps toward the target: from y=500 to y=300, step 3 lands at 500 + (-200)
            // * 3 / 10 = 440.
            touch(MotionEvent.ACTION_MOVE, new float[]{at[0] + (to[0] - at[0]) * step / 10,
                    at[1] + (to[1] - at[1]) * step / 10});
            draw();
        }
        touch(MotionEvent.ACTION_UP, to);
        frame();
    }

    /** Taps the option of the card's options menu that reads text. */
    static void option(String text) {
        assertNotNull("card options shown", page().mEditingHolder.options.mPopupWindow);
        ViewGroup menu = (ViewGroup) page().mEditingHolder.options.mPopupWindow.getContentView();
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Options are matched on their text, and each child of the menu is cast to TextView.
            if (text.contentEquals(((TextView) menu.getChildAt(i)).getText())) {
                menu.getChildAt(i).performClick();
                frame();
                return;
            }
        }
        throw new AssertionError("no option " + text);
    }

    static boolean editing() {
        // Edit mode counts only when the adapter is in edit mode and the dimmer behind the cards
        // is enabled.
        return page().mQuickPageAdapter.isInEditMode() && page().mDimmerBackground.isEnabled();
    }

    @Test
    public void longPressEditsAndDragMovesCard() {
        start();
        assertEquals("101 15 7 9 4 102", stored());

        View weather = card(15);
        // A long press without a move opens edit mode and the card's options; a tap on another
        // card then leaves edit mode.
        longPress(weather, center(weather));
        assertTrue(editing());
        assertTrue(page().mEditingHolder.options.mPopupWindow.isShowing());
        tap(center(card(7)));
        assertFalse(editing());

        float[] weatherTop = center(card(15));
        // The drop point moves from the centre up to 10 px below the weather card's top edge.
        weatherTop[1] -= card(15).getHeight() / 2f - 10;
        longPress(card(9), weatherTop);
        assertFalse(editing());
        // After both drags only card 9 has moved, ahead of the weather card; 101 stays first, as
        // the stored order shows.
        longPress(card(101), center(card(4)));
        assertEquals("101 9 15 7 4 102", stored());

        restart();
        assertEquals("101 9/2 15/2 7/2 4", shown());
    }

    @Test
    public void removeTakesCardOffPageAndSwitchOff() {
        start();
        View weather = card(15);
        longPress(weather, center(weather));
        option("Remove");
        assertEquals("101 7 9 4 102", stored());
        // The remaining cards are numbered again from 0 with no gap where the removed card was.
        assertEquals("[card_position=0, card_position=1, card_position=2, card_position=3, card_position=4]",
                Phone.rows("SELECT card_position FROM quickPage ORDER BY card_position").toString());
        assertEquals("101 7/2 9/2 4 102", shown());
        // The preference defaults to true here, so false means that the removal wrote it off.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(Phone.app())
                .getBoolean(Phone.app().getString(R.string.pref_key_weather_update), true));
    }

    @Test
    public void resizeIsKeptAfterRestart() {
        ToolBoxTest.installApps();
        start();
        assertEquals("101 15/2 7/2 9/2 4", shown());
        longPress(card(4), center(card(4)));
        option("Fold to 2x1");
        longPress(card(7), center(card(7)));
        option("Resize to 4x2");
        // The folded size is stored as the text "2*1".
        assertEquals("[card_size=2*1]", Phone.rows("SELECT card_size FROM quickPage WHERE type=4").toString());

        restart();
        assertEquals("101 15/2 7 9/2 4/2", shown());
        assertEquals("Camera Clock Calculator Notes Files Settings Contacts Phone", ToolBoxTest.card());

        // the tool box's resize handle, pulled up by a row
        int twoRows = card(7).getHeight();
        longPress(card(7), center(card(7)));
        // The resize handle is reached through the card's view holder and touched at its centre.
        float[] at = center(((BaseViewHolder) page().mToolView.getChildViewHolder(card(7))).mDragHandleTouchable);
        touch(MotionEvent.ACTION_DOWN, at);
        for (int step = 1; step <= 10; step++) {
            // 8 px up per step, 80 px in all, which is where the finger is lifted.
            touch(MotionEvent.ACTION_MOVE, new float[]{at[0], at[1] - step * 8});
        }
        // the card follows the finger on the next frames (a frame at a time: idling would redraw
        // them for as long as the finger is down)
        for (int i = 0; i < 3; i++) {
            // Exactly three main-looper tasks run, so the card follows the finger for a few frames
            // while the finger stays down.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        touch(MotionEvent.ACTION_UP, new float[]{at[0], at[1] - 80});
        frame();
        int oneRow = card(7).getHeight();
        assertTrue(oneRow < twoRows);
        assertEquals("[size=1,cardTag=1]", Phone.rows("SELECT size, cardTag FROM quickPage WHERE type=7").toString());
        restart();
        // The one-row height is read back after the restart, so it must have been stored.
        assertEquals(oneRow, card(7).getHeight());
    }

    @Test
    public void headerGreetsWithDefaultOrEditedTitle() {
        start();
        assertEquals("Hello", page().getWelcomePanel().getWelcomeTitleView().getText().toString());
        PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit()
                .putString("pref_welcome_title", "Good morning, Ana").commit();
        restart();
        assertEquals("Good morning, Ana", page().getWelcomePanel().getWelcomeTitleView().getText().toString());
    }

    @Test
    @Config(qualifiers = "h360dp")
    public void searchBarStartsSearchAndDocksWhenScrolled() {
        start();
        SearchBar bar = page().getMSearchBar();
        View voice = bar.getScoutBar().findViewById(R.id.action_open_voice_option);
        tap(center(voice));
        Intent started = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals("com.ixlalor.opscout.ACTION_VOICE", started.getAction());
        assertTrue(started.getBooleanExtra("BOUND_ON_SHELF", false));
        tap(center(((ViewGroup) bar.getScoutBar()).getChildAt(0)));
        started = shadowOf(Phone.app()).getNextStartedActivity();
        assertEquals("com.ixlalor.opscout.ACTION_SEARCH", started.getAction());
        assertTrue(started.getBooleanExtra("BOUND_ON_SHELF", false));

        // no search app on the phone: the tap starts nothing and the page stays
        shadowOf(Phone.app()).checkActivities(true);
        // Clears what is queued, so a null next start can only come from the tap below.
        shadowOf(Phone.app()).clearNextStartedActivities();
        tap(center(voice));
        assertNull(shadowOf(Phone.app()).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // Before the scroll the bar sits below its dock point; a 200 px scroll brings it exactly
        // onto the dock point.
        assertTrue(bar.getTranslationY() > bar.getDockPoint());
        page().mToolView.scrollBy(0, 200);
        frame();
        assertEquals(bar.getDockPoint(), bar.getTranslationY(), 0f);
    }

    @Test
    public void enterAndExitAnimationsRunToTheirEnd() {
        start();
        // after onboarding the page is shown without the enter animation
        assertTrue(page().getMIsActivated());
        assertEquals(1f, page().getMSearchBar().getScoutBar().getAlpha(), 0f);

        restart();
        assertTrue(page().getMIsActivated());
        // A translation of 0 and an alpha of 1 show that the enter animation ran to its end.
        assertEquals(0f, page().mQuickPageView.getTranslationY(), 0f);
        assertEquals(1f, page().getMSearchBar().getScoutBar().getAlpha(), 0f);

        activity.onBackPressed();
        frame();
        // The back press runs the exit animation to -300 and then finishes the activity.
        assertEquals(-300f, page().mQuickPageView.getTranslationY(), 0f);
        assertTrue(activity.isFinishing());
    }
}
