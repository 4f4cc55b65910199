/*
 * Base activity that tracks lifecycle state in bit flags, passes multi-window changes to
 * registered listeners, listens for phone-state broadcasts, and can swallow touches while a swipe
 * region is being intercepted. onCreate applies the theme overlay. On an incompatible device it
 * schedules the process to be killed and skips the rest of its setup. Subclasses override
 * setTranslucentNavigation and handlePhoneStateChanged, and can set mIgnoreUpdateDisplay to skip
 * the display refresh in onStart.
 */
package com.ixlalor.opshelf.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.tools.r8.GeneratedOutlineSupport;
import com.garberex.appcompat.util.COUIThemeOverlay;
import com.ixlalor.opshelf.quickpage.Utilities;
import com.ixlalor.opshelf.util.DeviceCompatible;
import com.ixlalor.opshelf.util.Themes;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;

public abstract class BaseActivity extends AppCompatActivity {
    public static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Bits changed by lifecycle callbacks: onStart sets 1, onResume sets 2 and 4, onPause clears
     * 2, onUserLeaveHint clears 4, and onStop clears 1 and 4. Starting then resuming gives 7,
     * pausing leaves 5, and stopping then gives 0.
     */
    public int mActivityFlags;
    /**
     * True from onSaveInstanceState until the next onResume, which is the window in which fragment
     * commits can lose state.
     */
    public boolean mInstanceStateSaved;
    public final ArrayList<MultiWindowModeChangedListener> mMultiWindowModeChangedListeners = new ArrayList<>();
    /**
     * While true, dispatchTouchEvent consumes every event without passing it to the views, and the
     * next ACTION_UP resets it.
     */
    public boolean mInterceptSwipeRegionEvents;
    public BroadcastReceiver mPhoneStateChangedReceiver;
    /**
     * Created while the activity's fields are set up, so it posts to the thread that creates the
     * activity.
     */
    public final Handler mBaseHandler = new Handler();

    public boolean mIgnoreUpdateDisplay = false;

    public interface MultiWindowModeChangedListener {
        void onMultiWindowModeChanged(boolean isInMultiWindowMode);
    }

    /**
     * Walks up the context wrapper chain until a BaseActivity is found.
     */
    public static <T extends BaseActivity> T fromContext(Context context) {
        // Only ContextThemeWrapper layers are unwrapped, so a chain ending in any other context
        // type throws IllegalArgumentException. The cast to T is unchecked, so a wrong T fails at
        // the caller.
        if (context instanceof BaseActivity) {
            return (T) ((BaseActivity) context);
        }
        if (context instanceof ContextThemeWrapper) {
            return (T) fromContext(((ContextThemeWrapper) context).getBaseContext());
        }
        throw new IllegalArgumentException("Cannot find BaseActivity in parent tree");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        // Action 1 is ACTION_UP. The flag is cleared before the check below, so the up event
        // itself is still dispatched normally.
        if (action != 0 && action == 1) {
            this.mInterceptSwipeRegionEvents = false;
        }
        if (this.mInterceptSwipeRegionEvents) {
            return true;
        }
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
    }

    public boolean isInstanceStateSaved() {
        return this.mInstanceStateSaved;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        getDelegate().getSupportActionBar();
        COUIThemeOverlay.getInstance().applyThemeOverlays(this);
        int myPid = Process.myPid();
        boolean compatible = DeviceCompatible.compatible(this);
        // The kill is posted 3000 ms later on mBaseHandler, using the pid captured above.
        if (!compatible) {
            this.mBaseHandler.postDelayed(() -> DeviceCompatible.killIncompatibleProcess(myPid, "BaseActivity#onCreate"), 3000);
        }
        // Returning here skips the receiver, navigation and theme setup in this method only; a
        // subclass onCreate still continues after super.onCreate returns.
        if (!compatible) {
            return;
        }
        // The null check keeps at most one receiver registered; onDestroy unregisters it and
        // resets the field to null.
        if (this.mPhoneStateChangedReceiver == null) {
            this.mPhoneStateChangedReceiver = new PhoneStateReceiver(this);
            registerReceiver(this.mPhoneStateChangedReceiver, new IntentFilter("android.intent.action.PHONE_STATE"));
        }
        setTranslucentNavigation();
        Themes.sTheme = -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Skipped when onCreate returned early and never registered the receiver.
        BroadcastReceiver broadcastReceiver = this.mPhoneStateChangedReceiver;
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        this.mPhoneStateChangedReceiver = null;
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration configuration) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, configuration);
        // Walks from the end so that a listener removing itself during its callback does not cause
        // the next listener to be skipped.
        for (int size = this.mMultiWindowModeChangedListeners.size() - 1; size >= 0; size--) {
            this.mMultiWindowModeChangedListeners.get(size).onMultiWindowModeChanged(isInMultiWindowMode);
        }
    }

    @Override
    public void onPause() {
        StringBuilder sb = GeneratedOutlineSupport.newStringBuilder("onPause# who: ");
        sb.append(getClass().getSimpleName());
        sb.append(", taskId: ");
        sb.append(getTaskId());
        Log.d(TAG, sb.toString());
        this.mActivityFlags &= -3;
        super.onPause();
    }

    @Override
    public void onResume() {
        StringBuilder sb = GeneratedOutlineSupport.newStringBuilder("onResume# who: ");
        sb.append(getClass().getSimpleName());
        sb.append(", taskId: ");
        sb.append(getTaskId());
        Log.d(TAG, sb.toString());
        this.mActivityFlags |= 6;
        super.onResume();
        // Cleared after super.onResume, so isInstanceStateSaved reports true until the activity is
        // resumed again.
        this.mInstanceStateSaved = false;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        StringBuilder sb = GeneratedOutlineSupport.newStringBuilder("onSaveInstanceState# who: ");
        sb.append(getClass().getSimpleName());
        sb.append(", taskId: ");
        sb.append(getTaskId());
        Log.d(TAG, sb.toString());
        this.mInstanceStateSaved = true;
    }

    @Override
    public void onStart() {
        this.mActivityFlags |= 1;
        super.onStart();
        // The display refresh runs on every start unless a subclass has set mIgnoreUpdateDisplay.
        if (!this.mIgnoreUpdateDisplay) {
            Utilities.updateDisplay(this);
        }
    }

    @Override
    public void onStop() {
        StringBuilder sb = GeneratedOutlineSupport.newStringBuilder("onStop# who: ");
        sb.append(getClass().getSimpleName());
        sb.append(", taskId: ");
        sb.append(getTaskId());
        Log.d(TAG, sb.toString());
        this.mActivityFlags &= -6;
        super.onStop();
    }

    @Override
    public void onUserLeaveHint() {
        this.mActivityFlags &= -5;
        super.onUserLeaveHint();
    }

    public void setTranslucentNavigation() {
    }

    public void handlePhoneStateChanged() {
    }
}
