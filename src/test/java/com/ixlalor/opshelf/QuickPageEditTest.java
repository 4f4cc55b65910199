package com.ixlalor.opshelf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import com.ixlalor.opshelf.activities.MainActivity;
import com.ixlalor.opshelf.quickpage.QuickPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class QuickPageEditTest {

    static QuickPage page() {
        return (QuickPage) ((ShelfApplication) Phone.app()).getQuickPage();
    }

    static String types() {
        return String.join(" ", Phone.rows("SELECT type FROM quickPage ORDER BY card_position"));
    }

    static void touch(View root, int action, float x, float y, long down) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        root.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void dragMovesCard() {
        ActivityController<MainActivity> c = Phone.launchPastOnboarding();
        RecyclerView list = page().mToolView;
        System.out.println("ROWS " + types());
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            System.out.println("CHILD " + i + " " + list.getChildViewHolder(v).getItemViewType() + " " + v.getLeft() + "," + v.getTop() + "-" + v.getRight() + "," + v.getBottom());
        }
        View root = c.get().getWindow().getDecorView();
        View pedo = list.getChildAt(3);
        int[] loc = new int[2];
        pedo.getLocationInWindow(loc);
        float x = loc[0] + pedo.getWidth() / 2f, y = loc[1] + pedo.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        touch(root, MotionEvent.ACTION_DOWN, x, y, down);
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 50, java.util.concurrent.TimeUnit.MILLISECONDS);
        System.out.println("LONGPRESS editing=" + page().mQuickPageAdapter.isLongPressing() + " dragging=" + page().mDragging);
        for (int s = 1; s <= 20; s++) {
            touch(root, MotionEvent.ACTION_MOVE, x, y - s * 15, down);
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        touch(root, MotionEvent.ACTION_UP, x, y - 300, down);
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        Phone.settle();
        System.out.println("ROWS after " + types());
    }
}
