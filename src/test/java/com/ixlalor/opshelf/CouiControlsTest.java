/*
 * Runs the maker's date picker, time picker and navigation item views under Robolectric and checks
 * what their listeners and views report. Both picker tests go through cancelThenOk, which opens
 * the bottom sheet twice and changes the picker each time, dismissing it with cancel and then with
 * OK, so only the second pass should reach the listener. The navigation test checks the title,
 * icon and checked state before and after unchecking the item, then takes the red-dot tip view
 * through its three modes.
 */
package com.ixlalor.opshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;

import com.garberex.appcompat.widget.navigation.COUINavigationItemView;
import com.garberex.appcompat.widget.picker.COUIDatePickerBottomSheetDialog;
import com.garberex.appcompat.widget.picker.COUITimePickerBottomSheetDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** The maker's controls of the first commit, used as other code uses them. */
@RunWith(RobolectricTestRunner.class)
public class CouiControlsTest {
    /** The app's start work (worker threads) ends before the next test's fresh install. */
    @After
    public void settle() {
        Phone.settle();
    }

    /**
     * JUnit makes a new instance for each test, so every test gets its own started activity and an
     * empty picked list, which the listeners append to.
     */
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final List<String> picked = new ArrayList<>();

    /** Opens the sheet, the user turns the picker and taps cancel; again, and taps OK. */
    static void cancelThenOk(Supplier<Dialog> open, Runnable turn) {
        // button2 is the platform's negative (cancel) button and button1 the positive (OK) one.
        // Cancel comes first, so a listener that also fired on cancel would leave an extra entry
        // in picked.
        for (int button : new int[]{android.R.id.button2, android.R.id.button1}) {
            Dialog sheet = open.get();
            ShadowLooper.idleMainLooper();
            assertTrue(sheet.isShowing());
            turn.run();
            sheet.findViewById(button).performClick();
            ShadowLooper.idleMainLooper();
            assertFalse(sheet.isShowing());
        }
    }

    @Test
    public void datePicker() {
        COUIDatePickerBottomSheetDialog.Builder builder = new COUIDatePickerBottomSheetDialog.Builder(activity,
                (view, y, m, d) -> picked.add(y + "-" + m + "-" + d), 2024, 5, 15);
        cancelThenOk(() -> {
            builder.createDialog().show();
            return builder.getBottomSheetDialog();
        }, () -> builder.mDatePicker.updateDate(2025, 11, 24));
        // Only the OK pass adds an entry, so the list holds exactly one date, with the numbers
        // given to updateDate.
        assertEquals("[2025-11-24]", picked.toString());
    }

    @Test
    public void timePicker() {
        COUITimePickerBottomSheetDialog.Builder builder = new COUITimePickerBottomSheetDialog.Builder(activity,
                (view, h, m) -> picked.add(h + ":" + m), 9, 30, true);
        assertEquals(9, (int) builder.getTimePicker().getCurrentHour());
        cancelThenOk(() -> {
            builder.createDialog().show();
            return builder.getBottomSheetDialog();
        }, () -> builder.updateTime(18, 5));
        // The hour and minute are joined as plain ints, so minute 5 appears as 5, not 05.
        assertEquals("[18:5]", picked.toString());
    }

    @Test
    public void navigationItem() {
        StateListDrawable icon = new StateListDrawable();
        icon.addState(new int[]{android.R.attr.state_checked}, new ColorDrawable(Color.RED));
        // The empty state set matches every state, so it has to come after the checked entry to
        // act as the fallback. Red means checked and gray means unchecked.
        icon.addState(new int[0], new ColorDrawable(Color.GRAY));
        MenuItemImpl item = (MenuItemImpl) new MenuBuilder(activity).add(0, 42, 0, "Cards")
                .setIcon(icon).setCheckable(true).setChecked(true);
        COUINavigationItemView view = new COUINavigationItemView(activity, 0);
        view.initialize(item, 0);
        activity.setContentView(view);
        assertEquals(42, view.getId());
        assertEquals("Cards", view.getTextView().getText().toString());
        assertEquals(View.VISIBLE, view.getIcon().getVisibility());
        assertEquals(Color.RED, ((ColorDrawable) icon.getCurrent()).getColor());
        assertTrue(view.getTextView().isSelected());
        assertTrue(checked(view));

        item.setChecked(false);
        view.initialize(item, 0);
        assertEquals(Color.GRAY, ((ColorDrawable) icon.getCurrent()).getColor());
        assertFalse(view.getTextView().isSelected() || checked(view));

        // red dot: a point, then a count, then hidden when its shrink animation ends
        assertEquals(View.GONE, view.mTipView.getVisibility());
        view.setTipsView(0, COUINavigationItemView.TIPS_CIRCLE);
        assertEquals(View.VISIBLE, view.mTipView.getVisibility());
        view.setTipsView(12, COUINavigationItemView.TIPS_OVAL);
        // measure(0, 0) passes UNSPECIFIED specs of size 0, so the tip view takes its own size. In
        // oval mode, a count of 12 must make it at least as wide as it is tall.
        view.mTipView.measure(0, 0);
        assertTrue(view.mTipView.getMeasuredWidth() >= view.mTipView.getMeasuredHeight());
        view.setTipsView(0, COUINavigationItemView.TIPS_HIDE);
        Animation hide = view.mTipView.getAnimation();
        // The first call starts the hide animation at time 0. The second call, one millisecond
        // past its duration, ends it, and ending it is what sets the tip view to GONE.
        hide.getTransformation(0, new Transformation());
        hide.getTransformation(COUINavigationItemView.TIPS_ANIMATION_DURATION + 1, new Transformation());
        assertEquals(View.GONE, view.mTipView.getVisibility());
    }

    /**
     * The asserts use this to tell a checked item from an unchecked one, because the item's
     * checked state shows up in the view's drawable state.
     */
    static boolean checked(View view) {
        for (int state : view.getDrawableState()) {
            if (state == android.R.attr.state_checked) {
                return true;
            }
        }
        return false;
    }
}
