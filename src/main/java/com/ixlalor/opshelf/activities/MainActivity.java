/*
 * Hosts the shelf: at launch it shows either the onboarding flow or the quick page, passing
 * reminder or package and class details from the launch intent to the quick page as fragment
 * arguments. Onboarding is finished through the continue button, the activity-recognition
 * permission request (code 1000) and the usage-access dialog (code 10001), and each of these paths
 * ends in the boolean changeFragment overload, which marks onboarding done. Fragment swaps go
 * through commit, which picks a commit style from the lifecycle state. The widget host's listening
 * state follows the lifecycle, and entry and exit content animations run through
 * mISyncContentAnim.
 */
package com.ixlalor.opshelf.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.preference.R;

import com.ixlalor.opshelf.util.ShelfHelpers;
import com.garberex.appcompat.dialog.app.COUIAlertDialog;
import com.ixlalor.opshelf.LauncherAppWidgetHost;
import com.ixlalor.opshelf.ShelfApplication;
import com.ixlalor.opshelf.anim.ShelfLayoutAnimatorController;
import com.ixlalor.opshelf.anim.WindowAnimation;
import com.ixlalor.opshelf.datacollection.AnalyticHelper;
import com.ixlalor.opshelf.fragments.OnBoardingFragment;
import com.ixlalor.opshelf.fragments.QuickPageFrag;
import com.ixlalor.opshelf.quickpage.PreferencesHelper;
import com.ixlalor.opshelf.quickpage.Utilities;
import com.ixlalor.opshelf.quickpage.headset.bind.HeadSetDataApi;
import com.ixlalor.opshelf.quickpage.headset.utils.LogUtils;
import com.ixlalor.opshelf.quickpage.memo.MemoUtil;
import com.ixlalor.opshelf.util.PendingRequestArgs;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnClickListener {
    /**
     * Holds the most recently created instance. onDestroy clears it only while it still points at
     * the instance being destroyed, so an older instance cannot clear a newer one.
     */
    public static MainActivity mContext;
    /**
     * Main-looper handler for the delayed task removal. onStart removes all its pending callbacks,
     * so coming back to the activity within 100 ms cancels the removal.
     */
    public static final Handler RECENT_REMOVE_HANDLER = new Handler(Looper.getMainLooper());
    public static final String TAG = MainActivity.class.getName();
    public LauncherAppWidgetHost mAppWidgetHost;
    /**
     * Set through attachWindowSyncAnim. Both AttachStateListener and onBackPressed cast it to
     * ShelfLayoutAnimatorController.
     */
    public WindowAnimation.ISyncContentAnim mISyncContentAnim;
    public boolean mOnBoardingCompleted;
    public OnBoardingFragment mOnBoardingFragment;
    public View mRootView;
    public String message;
    public String pkg;
    public String cls = "";
    public long id = 0;
    public WindowAnimation transitAnim;
    public String title;
    /**
     * Registered for CLOSE_SYSTEM_DIALOGS in onCreate and unregistered in onDestroy; only the
     * recentapps reason triggers any action.
     */
    public final BroadcastReceiver mHomeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            if (reason != null && reason.equals("recentapps")) {
                Log.d(MainActivity.TAG, "RecentApps - onReceive");
                // Removes the shelf task shortly after the recents screen is opened
                MainActivity.RECENT_REMOVE_HANDLER.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ActivityManager activityManager = MainActivity.this.getSystemService(ActivityManager.class);
                        if (activityManager.getAppTasks() != null) {
                            for (ActivityManager.AppTask appTask : activityManager.getAppTasks()) {
                                // The activity finishes and removes its task only for app tasks
                                // whose top activity is this class.
                                if (appTask.getTaskInfo() != null && appTask.getTaskInfo().topActivity != null && appTask.getTaskInfo().topActivity.getClassName().equals(MainActivity.class.getName())) {
                                    Log.d("RemoveTask", "Shelf main activity");
                                    MainActivity.this.finishAndRemoveTask();
                                }
                            }
                        }
                    }
                }, 100);
            }
        }
    };

    public void attachWindowSyncAnim(WindowAnimation.ISyncContentAnim iSyncContentAnim) {
        this.mISyncContentAnim = iSyncContentAnim;
    }

    public final void changeFragment(Fragment fragment, String tag, boolean animate) {
        // If a fragment with this tag already exists, it is only shown, and the passed fragment
        // and its arguments are discarded.
        Fragment existing = getSupportFragmentManager().findFragmentByTag(tag);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (existing != null) {
            transaction.show(existing);
            commit(transaction);
            return;
        }
        // The onboarding fragment is remembered for onBackPressed and enters with no_anim. Any
        // other fragment clears that reference and uses no_anim only when animate is true.
        if (OnBoardingFragment.TAG.equalsIgnoreCase(tag)) {
            this.mOnBoardingFragment = (OnBoardingFragment) fragment;
            transaction.setCustomAnimations(com.ixlalor.opshelf.R.anim.no_anim, 0);
            ShelfHelpers.putInt("shelf_force_launch", 0);
        } else {
            this.mOnBoardingFragment = null;
            if (animate) {
                transaction.setCustomAnimations(com.ixlalor.opshelf.R.anim.no_anim, 0);
            }
        }
        transaction.setReorderingAllowed(true);
        transaction.replace(R.id.content, fragment, tag);
        commit(transaction);
    }

    public final void commit(FragmentTransaction fragmentTransaction) {
        try {
            // The commit style depends on the lifecycle state. DESTROYED drops the transaction,
            // CREATED (during onCreate, or after onStop) uses commitAllowingStateLoss, and STARTED
            // or RESUMED uses a plain commit. Exceptions are only printed, so a failed commit
            // leaves the current fragment in place.
            Log.d(TAG, String.valueOf(getLifecycle().getCurrentState()));
            if (getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                if (getLifecycle().getCurrentState() == Lifecycle.State.CREATED) {
                    Log.d(TAG, "Committing state loss");
                    fragmentTransaction.commitAllowingStateLoss();
                    return;
                }
                Log.d(TAG, "Commit");
                fragmentTransaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public LauncherAppWidgetHost getAppWidgetHost() {
        return this.mAppWidgetHost;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10001 is the usage-access settings screen opened by requestPackageUsageStats; the quick
        // page is shown whatever resultCode comes back.
        if (requestCode == 10001) {
            changeFragment(true, new QuickPageFrag(), QuickPageFrag.TAG);
        }
    }

    @Override
    public void onBackPressed() {
        // Any running window transition is cancelled and the field cleared before the exit path is
        // chosen.
        if (this.transitAnim != null) {
            this.transitAnim.cancel();
            this.transitAnim = null;
        }
        ShelfApplication shelfApplication = (ShelfApplication) getApplicationContext();
        if (shelfApplication.getQuickPage() != null) {
            shelfApplication.getQuickPage().onBackPressed(this);
        }
        if (this.mOnBoardingFragment != null) {
            this.mOnBoardingFragment.prepareExitAnimation();
        }
        // With the remote-transition permission the task is removed at once; without it, the exit
        // plays through the content animator.
        if (checkSelfPermission("android.permission.CONTROL_REMOTE_APP_TRANSITION_ANIMATIONS") == PackageManager.PERMISSION_GRANTED) {
            if (this.transitAnim != null) {
                this.transitAnim.setSyncContentAnim();
            }
            if (this.mOnBoardingFragment == null) {
                updateNavigationBar();
            }
            finishAndRemoveTask();
            return;
        }
        // Without a controller, or below when it has no animator, the back press does nothing more
        // and the activity stays open, because super.onBackPressed is never called.
        if (this.mISyncContentAnim == null) {
            return;
        }
        Animator contentAnimator = ((ShelfLayoutAnimatorController) this.mISyncContentAnim).getContentAnimator();
        if (contentAnimator != null) {
            // The task is removed only once the content animation has ended.
            contentAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animator, boolean isReverse) {
                    MainActivity.this.finishAndRemoveTask();
                }
            });
            contentAnimator.start();
        }
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The negative button skips the permission. The positive one requests
        // ACTIVITY_RECOGNITION under code 1000 if it is missing.
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            changeFragment(true, new QuickPageFrag(), QuickPageFrag.TAG);
        } else if (which == DialogInterface.BUTTON_POSITIVE) {
            if (!ShelfHelpers.hasGrantedPermissions(this, "android.permission.ACTIVITY_RECOGNITION")) {
                ShelfHelpers.requestPermission(this, "android.permission.ACTIVITY_RECOGNITION", 1000);
            } else {
                changeFragment(true, new QuickPageFrag(), QuickPageFrag.TAG);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Writes 1 to shelf_launch_complete on every create.
        ShelfHelpers.putInt("shelf_launch_complete", 1);
        this.mRootView = getLayoutInflater().inflate(com.ixlalor.opshelf.R.layout.activity_main, null);
        // Only a fresh launch waits for the root view to attach before starting the entry
        // animation; a recreated activity skips it.
        if (savedInstanceState == null) {
            Log.d(TAG, WindowAnimation.LOG_TAG + " - registerEntryAnimation - Wait to attach");
            this.mRootView.addOnAttachStateChangeListener(new AttachStateListener(this));
        }
        Utilities.updateDisplay(this);
        // Content is laid out behind the system bars.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(this.mRootView);
        mContext = this;
        IntentFilter intentFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        registerReceiver(this.mHomeReceiver, intentFilter);
        // onboarding_done is written by the boolean changeFragment overload once onboarding is
        // finished.
        if (PreferencesHelper.getBoolean(this, "onboarding_done", false)) {
            this.mOnBoardingCompleted = true;
            getWindow().setNavigationBarColor(0);
            ShelfHelpers.putInt("shelf_force_launch", 0);
            // A missing extra leaves id at its current value and leaves the strings null. An
            // exception is logged, and whatever was read before it is still used below.
            try {
                Intent intent = getIntent();
                this.id = intent.getLongExtra(MemoUtil.Companion.getKEY_REMINDER_ID(), this.id);
                this.message = intent.getStringExtra(MemoUtil.Companion.getKEY_REMINDER_CONTENT());
                this.title = intent.getStringExtra(MemoUtil.Companion.getKEY_REMINDER_TITLE());
                this.pkg = intent.getStringExtra("package");
                this.cls = intent.getStringExtra("class");
            } catch (Exception e) {
                Log.e(TAG, "intent extra error" + e.getCause());
            }
            QuickPageFrag quickPageFrag = new QuickPageFrag();
            // Reminder arguments take priority when id is positive and message is non-empty: for
            // example, id 5 with message "Call" passes the id, content and title. Otherwise
            // package and class are passed only when both are non-empty. With neither, the quick
            // page gets no arguments.
            if (this.id <= 0 || TextUtils.isEmpty(this.message)) {
                if (!TextUtils.isEmpty(this.pkg) && !TextUtils.isEmpty(this.cls)) {
                    Bundle arguments = new Bundle();
                    arguments.putString("package", this.pkg);
                    arguments.putString("class", this.cls);
                    quickPageFrag.setArguments(arguments);
                }
            } else {
                Bundle arguments = new Bundle();
                arguments.putLong(MemoUtil.Companion.getKEY_REMINDER_ID(), this.id);
                arguments.putString(MemoUtil.Companion.getKEY_REMINDER_CONTENT(), this.message);
                arguments.putString(MemoUtil.Companion.getKEY_REMINDER_TITLE(), this.title);
                quickPageFrag.setArguments(arguments);
            }
            // animate is false here, so the quick page gets no custom animation.
            changeFragment(quickPageFrag, QuickPageFrag.TAG, false);
        } else {
            changeFragment(new OnBoardingFragment(), OnBoardingFragment.TAG, false);
            ShelfHelpers.putInt("shelf_force_launch", 0);
        }
        AnalyticHelper.sInstance.putDCSAnalytics("Shelf_launch", "shelf_event_0001", "pull_down", "1");
        // The widget host comes from ShelfApplication when that is the application class. onStart,
        // onResume, onStop and onDestroy all use it, so it must be assigned here.
        if (getApplicationContext() instanceof ShelfApplication) {
            this.mAppWidgetHost = ((ShelfApplication) getApplicationContext()).getAppWidgetHost();
        } else {
            this.mAppWidgetHost = new LauncherAppWidgetHost(this);
        }
        this.mAppWidgetHost.startListening();
        // Paired with the unregistering and the listener clearing in onDestroy.
        HeadSetDataApi.getInstance(this).registerContentObserver();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, WindowAnimation.LOG_TAG + " onDestroy");
        if (this.transitAnim != null) {
            this.transitAnim.cancel();
            this.transitAnim = null;
        }
        unregisterReceiver(this.mHomeReceiver);
        // Cleared only when no newer instance has replaced this one.
        if (mContext == this) {
            mContext = null;
        }
        super.onDestroy();
        // Headset cleanup and widget host shutdown run after super.onDestroy.
        HeadSetDataApi.getInstance(this).unregisterContentObserver();
        HeadSetDataApi.getInstance(this).mDataListeners.clear();
        LogUtils.INSTANCE.d("HeadSetDataApi", "Remove all the headset data listeners.");
        if (this.mAppWidgetHost != null) {
            this.mAppWidgetHost.stopListening();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1000 comes from the continue button or the positive dialog button. The grant result
        // is not checked, so the usage-access check follows either way.
        if (requestCode == 1000) {
            if (!Utilities.isAppUsageStatsEnabled(this)) {
                requestPackageUsageStats();
            } else {
                changeFragment(true, new QuickPageFrag(), QuickPageFrag.TAG);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.mAppWidgetHost.setResumed(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Cancels a task removal still pending from the recents broadcast.
        RECENT_REMOVE_HANDLER.removeCallbacksAndMessages(null);
        this.mAppWidgetHost.setListenIfResumed(true);
        // If the per-user setting named by settings_key reads 0 (the default is 1), the activity
        // finishes right after starting.
        if (ShelfHelpers.getIntForUser(getString(com.ixlalor.opshelf.R.string.settings_key), 1, ShelfApplication.USER_ID) == 0) {
            finish();
        }
    }

    @Override
    public void onStop() {
        // Widget listening is switched off before the activity is stopped.
        this.mAppWidgetHost.setListenIfResumed(false);
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Until onboarding is complete, every focus change fades the navigation bar again.
        if (!this.mOnBoardingCompleted) {
            updateNavigationBar();
        }
    }

    public final void requestPackageUsageStats() {
        // The positive button opens the usage-access settings for result 10001. No negative button
        // is set, so cancelling the dialog is the other exit, and it also completes onboarding
        // with the quick page.
        Dialog dialog = new COUIAlertDialog.Builder(this).setTitle(com.ixlalor.opshelf.R.string.permission_usage_settings_dialog_title).setMessage(com.ixlalor.opshelf.R.string.permission_usage_settings_dialog_summary).setPositiveButton(com.ixlalor.opshelf.R.string.permission_usage_settings_dialog_btn_label,
                (dialogInterface, i) -> startActivityForResult(new Intent("android.settings.USAGE_ACCESS_SETTINGS"), 10001)).create();
        dialog.setOnCancelListener(dialogInterface -> changeFragment(true, new QuickPageFrag(), QuickPageFrag.TAG));
        dialog.show();
    }

    public void setWaitingForResult(PendingRequestArgs pendingRequestArgs) {
    }

    public void updateNavigationBar() {
        // In multi-window mode the bar is left unchanged. Otherwise the navigation bar background
        // fades to transparent over 320 ms, if that view exists.
        if (!isInMultiWindowMode()) {
            View navigationBar = getWindow().findViewById(android.R.id.navigationBarBackground);
            if (navigationBar != null) {
                navigationBar.animate().alpha(0.0f).setDuration(320).start();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The first screen's text view shows onboarding again without marking it done; if that
        // fragment is already added, changeFragment only shows it. Other view ids are ignored.
        if (view.getId() != com.ixlalor.opshelf.R.id.onboarding_continue_bt) {
            if (view.getId() == com.ixlalor.opshelf.R.id.onboarding_screen_one_tv) {
                changeFragment(false, new OnBoardingFragment(), OnBoardingFragment.TAG);
            }
        } else {
            String[] permissions = {"android.permission.ACTIVITY_RECOGNITION"};
            ArrayList<String> missing = new ArrayList<>();
            // Collects each listed permission that is still denied. If any is missing, the request
            // uses code 1000 and the reply arrives in onRequestPermissionsResult.
            for (String permission : permissions) {
                if (checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                    missing.add(permission);
                }
            }
            if (missing.size() > 0) {
                requestPermissions(missing.toArray(new String[missing.size()]), 1000);
            } else if (!Utilities.isAppUsageStatsEnabled(this)) {
                requestPackageUsageStats();
            }
            // When nothing is missing, the quick page is shown right away, even if the
            // usage-access dialog was just opened above.
            if (missing.size() <= 0) {
                changeFragment(true, new QuickPageFrag(), QuickPageFrag.TAG);
            }
        }
    }

    public final void changeFragment(boolean finishOnboarding, Fragment fragment, String tag) {
        // Marks onboarding as finished both in memory and in the two stored flags.
        if (finishOnboarding) {
            this.mOnBoardingCompleted = true;
            ShelfHelpers.putInt("shelf_onboarding_started", 1);
            PreferencesHelper.putBoolean(this, "onboarding_done", true);
        }
        // A quick page's arguments are replaced with a new bundle holding only CAN_ANIMATE set to
        // false, which drops any arguments it had before.
        if (fragment instanceof QuickPageFrag) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("CAN_ANIMATE", false);
            fragment.setArguments(bundle);
        }
        // animate is true, so newly added fragments enter with no_anim.
        changeFragment(fragment, tag, true);
    }
}
