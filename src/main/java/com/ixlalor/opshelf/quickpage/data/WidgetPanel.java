/*
 * Wraps one app widget shown on a quick page, keeping its flattened component, host-allocated
 * widget id, size and a restore-status bitmask. The constructors allocate an id from the
 * application's AppWidgetHost when none is stored (-1) and try bindAppWidgetIdIfAllowed, recording
 * the outcome in mBindSuccess. bindItem, reached through loadData, resolves provider info, may
 * allocate and bind a fresh id, and moves the restore bits toward 0. It then either creates a live
 * AppWidgetHostView in mWidget or falls back to inflatePendingView, which registers a placeholder
 * with the quick page. Restore-bit changes go through updateRestoreFlag or direct writes followed
 * by notifyItemContentChanged, and safe mode always leads to the pending view.
 */
package com.ixlalor.opshelf.quickpage.data;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.UserHandle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.ixlalor.opshelf.util.ShelfHelpers;
import com.ixlalor.opshelf.LauncherAppWidgetProviderInfo;
import com.ixlalor.opshelf.PendingAddItemInfo;
import com.ixlalor.opshelf.R;
import com.ixlalor.opshelf.ShelfApplication;
import com.ixlalor.opshelf.compat.AppWidgetManagerCompat;
import com.ixlalor.opshelf.compat.PackageInstallerCompat;
import com.ixlalor.opshelf.quickpage.PendingShelfAppWidgetHostView;
import com.ixlalor.opshelf.quickpage.Utilities;
import com.ixlalor.opshelf.quickpage.widget.PendingAddWidgetInfo;
import com.ixlalor.opshelf.quickpage.widget.WidgetConstant;
import com.ixlalor.opshelf.util.ComponentKey;
import com.ixlalor.opshelf.util.TaskWorkerManager;

import java.util.HashMap;
import java.util.Locale;

/**
 * WidgetPanel is data wrapper for AppWidgetHostView, which may be null in some
 * cases, so we must be careful when using mWidget.
 */
public class WidgetPanel extends QuickPageItem {

    private static final String TAG = "WidgetPanel";

    /**
     * Stored as a flattened ComponentName string; it is unflattened again wherever a ComponentName
     * is needed, and getComponent appends the widget id to it.
     */
    public String mComponent;
    /**
     * -1 means no id is held yet; the constructors and bindItem replace it with a freshly
     * allocated host id.
     */
    public int mAppWidgetId;
    public int mSize;

    public Context mContext;
    public String mWidgetLabel;
    public LauncherAppWidgetProviderInfo mAppWidgetProviderInfo;
    /**
     * Created lazily by the first inflatePendingView call and reused, with its content reset, on
     * later calls.
     */
    public PendingShelfAppWidgetHostView mPendingView;
    public ShelfApplication mApplication;

    /**
     * Set to -1 by the first constructor and copied from the persisted info by the second; it is
     * handed to the pending view when that view is created.
     */
    public int mInstallProgress;
    /**
     * Bitmask tested with hasRestoreFlag. A value of 0 lets bindItem build the live view; any
     * other value ends in the pending view.
     */
    public int mRestoreStatus;
    public long mProfileId;
    /**
     * Its extras are merged into the widget options only when restore bit 32 is set; bindItem then
     * clears it either way.
     */
    public Intent mBindOptions;
    /**
     * False in safe mode, true when the first constructor receives an existing id (no bind call is
     * made then), otherwise the bindAppWidgetIdIfAllowed result.
     */
    public boolean mBindSuccess;

    public int mProviderMinHeight;
    
    /**
     * Only the first constructor sets this; while it is false, bindItem tries to allocate and bind
     * a new id when no provider info is found for the current id.
     */
    public boolean mIsWidgetBounded = false;
    /**
     * Set true when a live view is created or the pending view is registered, and false when the
     * id is deleted or no view could be made.
     */
    public boolean mWidgetValid;
    
    public AppWidgetHostView mWidget;
    
    /**
     * Read once at construction; the pending view's click listener checks safe mode again at click
     * time.
     */
    public boolean mIsSafeModeEnabled;

    /**
     * Builds a panel for a component that may not have a widget id yet; pass -1 as widgetId to
     * have one allocated and bound here.
     */
    public WidgetPanel(Context context, ComponentName cn, int widgetId,
            long profileId, int size, int id, boolean isBound) {
        mContext = context.getApplicationContext();
        mAppWidgetId = widgetId;
        mComponent = cn.flattenToString();

        mId = id;
        mSize = size;
        mInstallProgress = -1;
        mRestoreStatus = 0;
        mBindOptions = null;
        mIsWidgetBounded = isBound;
        mProfileId = profileId;
        
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(mContext);
        // In safe mode nothing is allocated or bound, and bindItem will only show the pending
        // view.
        mIsSafeModeEnabled = mContext.getPackageManager().isSafeMode();
        mApplication = (ShelfApplication) mContext.getApplicationContext();
        if (mIsSafeModeEnabled) {
            mBindSuccess = false;
        } else {
            if (mAppWidgetId == -1) {
                try {
                    mAppWidgetId = mApplication.getAppWidgetHost().allocateAppWidgetId();
                } catch (IllegalStateException e) {
                    Log.w(TAG, "WidgetPanel allocateAppWidgetId# IllegalStateException kill process: " + e);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                // Returns false when the host is not permitted to bind this provider without user
                // consent; here a failure is only logged, and bindItem deals with the unbound id
                // later.
                mBindSuccess = widgetManager.bindAppWidgetIdIfAllowed(
                        mAppWidgetId, cn);
                if (!mBindSuccess) {
                    Log.e(TAG,
                            "bind widget failed, is the widget component valid? "
                                    + mComponent);
                } else {
                    Log.d(TAG, "allowed widget id: " + mAppWidgetId
                            + ", component: " + mComponent);
                }
            } else {
                // A caller-supplied id is taken as already bound; no bind call is made.
                mBindSuccess = true;
            }
        }
    }

    /**
     * Rebuilds a panel from persisted info, restoring progress, restore status, bind options and
     * profile. Unlike the first constructor it does not look at safe mode before binding, and it
     * leaves mIsWidgetBounded false.
     */
    public WidgetPanel(Context context, QuickPageItemInfo info, int size, int id) {
        mContext = context.getApplicationContext();
        mAppWidgetId = info.widgetId;
        mComponent = info.component;
        ComponentName cn = ComponentName.unflattenFromString(mComponent);
        mId = id;
        mSize = size;
        mInstallProgress = info.installProgress;
        mRestoreStatus = info.restoreStatus;
        mBindOptions = info.bindOptions;
        mProfileId = info.profileId;

        AppWidgetManager widgetManager = AppWidgetManager.getInstance(mContext);
        mIsSafeModeEnabled = mContext.getPackageManager().isSafeMode();
        mApplication = (ShelfApplication) mContext.getApplicationContext();
        // A new id is allocated when none is stored or restore bit 1 is set, so a restored item
        // always receives a fresh host id.
        if (mAppWidgetId == -1 || hasRestoreFlag(1)) {
            mAppWidgetId = mApplication.getAppWidgetHost().allocateAppWidgetId();
            // Reset restore flag if we had a restore id to bind
            if (hasRestoreFlag(1)) {
                // Bit 1 is cleared before the bind attempt, so it stays cleared even when binding
                // fails; for example status 3 becomes 2. updateRestoreFlag also notifies the
                // change.
                updateRestoreFlag(mRestoreStatus & ~1);
            }
            mBindSuccess = widgetManager.bindAppWidgetIdIfAllowed(mAppWidgetId, cn);
            if (!mBindSuccess) {
                Log.e(TAG, "bind widget failed, is the widget component valid? " + mComponent);
                // Returning here keeps bit 2 set, which bindItem treats as still waiting.
                return;
            }
            // Widget was successfully bound
            if (hasRestoreFlag(2)) {
                updateRestoreFlag(mRestoreStatus & ~2);
            }
            
            Log.d(TAG, "allowed widget id: " + mAppWidgetId
                    + ", component: " + mComponent
                    + ", restore status: " + mRestoreStatus);
        }
    }

    @Override
    public int getViewType() {
        return 2;
    }

    @Override
    public String getComponent() {
        // For widget, component can be duplicate, so it should include widget id.
        return mComponent + mAppWidgetId;
    }

    @Override
    public String getTitle() {
        // bindItem fills mWidgetLabel from the provider; until then, or when no provider was
        // found, the default title string is returned.
        return mWidgetLabel == null ? mContext
                .getString(R.string.widget_panel_default_title) : mWidgetLabel;
    }

    @Override
    public int getPreferenceKey() {
        // Matches the item against five hard-coded provider components and returns the title
        // resource of the first match, or 0 when none matches.
        ComponentName calendar = new ComponentName("com.autonavi.manu.widget",
                "com.autonavi.manu.widget.remoteview.MainAppWidgetProvider");
        ComponentName CQSB = new ComponentName("com.ixlalor.card",
                "com.ixlalor.card.widget.VipCardWidgetProvider");
        ComponentName GoogleSearch = new ComponentName("com.ixlalor.card",
                "com.ixlalor.card.widget.CardWidgetProvider");
        ComponentName calendarWidget = new ComponentName(
                "com.ixlalor.calendar",
                "com.android.calendar.oneplus.appwidget.OPCalendarAppWidgetProvider");
        ComponentName breathWidget = new ComponentName(
                "com.ixlalor.brickmode",
                "com.ixlalor.brickmode.receiver.BreathAppWidgetProvider");

        // The string compared is getComponent(), which carries the widget id appended to the
        // flattened component.
        String component = getComponent();

        if (ShelfHelpers.isSameComponent(calendar, component)) {
            return R.string.widget_title_calendar;
        } else if (ShelfHelpers.isSameComponent(CQSB, component)) {
            return R.string.widget_title_cqsb;
        } else if (ShelfHelpers.isSameComponent(GoogleSearch, component)) {
            return R.string.widget_title_google;
        } else if (ShelfHelpers.isSameComponent(calendarWidget, component)) {
            return R.string.widget_title_calendar_new;
        } else if (ShelfHelpers.isSameComponent(breathWidget, component)) {
            return R.string.widget_title_breath;
        }
        return 0;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public int getSize() {
        return mSize;
    }

    @Override
    public void setSize(int size) {
        mSize = size;
    }

    @Override
    public void onAdd() {

    }

    @Override
    public void onRemove() {

    }

    @Override
    public void loadData() {
        // Loading data for a widget means running the full bind sequence.
        bindItem();
    }

    @Override
    public int getIndex() {
        return mId;
    }
    
    @Override
    @NonNull
    public String toString() {
        StringBuilder b = new StringBuilder();
        Locale locale = Locale.getDefault();
        b.append("WidgetPanel{");
        b.append(String.format(locale, "id=%d", mId));
        b.append(String.format(locale, ", size=%d", mSize));
        b.append(String.format(locale, ", installProgress=%d", mInstallProgress));
        b.append(String.format(locale, ", restoreStatus=%d", mRestoreStatus));
        b.append(String.format(locale, ", profileId=%d", mProfileId));
        b.append(String.format(locale, ", component=%s", mComponent));
        b.append(String.format(locale, ", appWidgetId=%d", mAppWidgetId));
        b.append("}");
        return b.toString();
    }

    /**
     * True only when every bit of flag is set: status 6 with flag 2 gives true, with flag 3 gives
     * false.
     */
    public final boolean hasRestoreFlag(int flag) {
        return (mRestoreStatus & flag) == flag;
    }

    public void updateRestoreFlag(int newFlag) {
        // Only a real change stores the value and notifies listeners, so repeated writes of the
        // same value stay silent.
        if (mRestoreStatus != newFlag) {
            mRestoreStatus = newFlag;
            notifyItemContentChanged();
        }
    }

    @Override
    public void bindItem() {
        Log.d(TAG, "bindItem: " + mRestoreStatus);
        // Safe mode skips the provider lookup and restore handling completely.
        if (mIsSafeModeEnabled) {
            inflatePendingView();
        } else {
            AppWidgetManagerCompat compat = AppWidgetManagerCompat.getInstance(mContext);
            try {
                // getAppWidgetInfo yields null for an id with no bound provider; a non-null result
                // is wrapped into LauncherAppWidgetProviderInfo.
                AppWidgetProviderInfo appWidgetInfo = compat.mAppWidgetManager.getAppWidgetInfo(mAppWidgetId);
                mAppWidgetProviderInfo = appWidgetInfo == null ? null
                        : LauncherAppWidgetProviderInfo.fromProviderInfo(compat.mContext, appWidgetInfo);
            } catch (IllegalStateException e) {
                Log.w(TAG, "loadData# IllegalStateException kill process: " + e);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            if (mAppWidgetProviderInfo != null) {
                Log.d(TAG, "loadData for widget id#" + mAppWidgetId);
                mWidgetLabel = mAppWidgetProviderInfo.loadLabel(mContext.getPackageManager());
            } else {
                Log.d(TAG, "loadData failed with widget id#" + mAppWidgetId);
                // Fallback when the id has no provider: look up the stored component for the
                // current user in the map of all installed providers.
                HashMap<ComponentKey, AppWidgetProviderInfo> allWidgets = AppWidgetManagerCompat.getInstance(mContext).getAllProvidersMap();
                UserHandle userHandle = android.os.Process.myUserHandle();
                ComponentName cn = ComponentName.unflattenFromString(mComponent);
                ComponentKey key = new ComponentKey(cn, userHandle);
                AppWidgetProviderInfo providerInfo = allWidgets.get(key);
                if (!mIsWidgetBounded) {
                    // A new id is allocated and bound only when that provider exists and
                    // Utilities.isValidProvider accepts it.
                    if (providerInfo != null && Utilities.isValidProvider(mContext, providerInfo.provider)) {
                        AppWidgetManager widgetManager = AppWidgetManager.getInstance(mContext);
                        cn = ComponentName.unflattenFromString(mComponent);
                        mAppWidgetId = mApplication.getAppWidgetHost().allocateAppWidgetId();
                        mBindSuccess = widgetManager.bindAppWidgetIdIfAllowed(mAppWidgetId, cn);
                        if (!mBindSuccess) {
                            // On a refused bind, Utilities.startTransparentActivity is started
                            // with dialog type 7, carrying the component and the newly allocated
                            // id.
                            Bundle bundle = new Bundle();
                            bundle.putInt("dialog_type", 7);
                            bundle.putParcelable("dialog_bind_widget_component", cn);
                            bundle.putInt("dialog_bind_widget_id", mAppWidgetId);
                            Utilities.startTransparentActivity(mContext, bundle);
                            
                            Log.e(TAG, "bind widget failed, is the widget component valid? " + mComponent);
                        } else {
                            Log.d(TAG, "allowed widget id: " + mAppWidgetId + ", component: " + mComponent);
                        }
                        if (!mBindSuccess) {
                            Log.d(TAG, "bind widget failed:" + mComponent);
                            // On failure bindItem stops here, so no live or pending view is set up
                            // on this pass.
                            return;
                        }
                    } else {
                        // A missing or rejected provider is only logged; the code below continues
                        // with null provider info.
                        Log.e(TAG, "Provider is invalid: " + providerInfo);
                    }
                }
            }
            // Restore handling runs only when some restore bit is set and bit 2, which the second
            // constructor clears after a successful bind, is not.
            if (!hasRestoreFlag(2) && mRestoreStatus != 0) {
                if (mAppWidgetProviderInfo == null) {
                    Log.d(TAG, "Removing restored widget: id=" + mAppWidgetId + " belongs to component " + mComponent + ", as the provider is null");
                    // No provider for a restored item: notify the change and return without
                    // building any view.
                    notifyItemContentChanged();
                    return;
                } else if (hasRestoreFlag(1)) {
                    // Bit 16 marks that step 1 has already run for this restore, so a repeated
                    // bindItem only logs step 2.
                    if (hasRestoreFlag(16)) {
                        Log.d(TAG, "bindItem step 2");
                    } else {
                        Log.d(TAG, "bindItem step 1");
                        // Bit 16 is set before the work below, so if the status is not reset
                        // afterwards a later pass goes to the step 2 branch.
                        mRestoreStatus |= 16;
                        PendingAddItemInfo ai = new PendingAddWidgetInfo(mAppWidgetProviderInfo);
                        Context context = mContext;
                        Rect mSpan = new Rect();
                        Rect mSpanToPixels = AppWidgetHostView.getDefaultPaddingForWidget(context, ai.componentName, null);
                        float mPadding = context.getResources().getDisplayMetrics().density;
                        // Padding in pixels divided by screen density gives dp; for example 8 + 8
                        // px at density 2.0 gives 8.
                        int hSpanToPixels = (int) ((mSpanToPixels.left + mSpanToPixels.right) / mPadding);
                        int vSpanToPixels = (int) ((mSpanToPixels.top + mSpanToPixels.bottom) / mPadding);
                        Bundle widgetOptions = new Bundle();
                        widgetOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, mSpan.left - hSpanToPixels);
                        widgetOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, mSpan.top - vSpanToPixels);
                        widgetOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, mSpan.right - hSpanToPixels);
                        widgetOptions.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, mSpan.bottom - vSpanToPixels);
                        // One specific search provider class also receives a
                        // requested-widget-style option.
                        if (ai.componentName.getClassName().equals("com.google.android.googlequicksearchbox.SearchWidgetProvider")) {
                            widgetOptions.putString("requested-widget-style", "cqsb");
                        }
                        // Bit 32 decides whether the saved bind-option extras are merged with the
                        // new sizes and pushed with updateAppWidgetOptions.
                        boolean rebindSuccess = hasRestoreFlag(32);
                        if (rebindSuccess) {
                            Intent pendingIntent = mBindOptions;
                            if (pendingIntent != null) {
                                Bundle oldOps = pendingIntent.getExtras();
                                if (oldOps != null) {
                                    oldOps.putAll(widgetOptions);
                                    AppWidgetManager.getInstance(mContext).updateAppWidgetOptions(mAppWidgetId, oldOps);
                                }
                            }
                        }
                        // The saved options and bit 32 are dropped on every path through step 1.
                        mBindOptions = null;
                        mRestoreStatus &= ~32;

                        if (mBindSuccess) {
                            mRestoreStatus = mAppWidgetProviderInfo.configure == null || rebindSuccess ? 0 : 4;
                        }
                        Log.d(TAG, "success: " + mBindSuccess + ", " + mAppWidgetProviderInfo.configure + ", " + rebindSuccess);
                        notifyItemContentChanged();
                    }
                } else if (hasRestoreFlag(4) && mAppWidgetProviderInfo.configure == null) {
                        Log.d(TAG, "bindItem step 3");
                        mRestoreStatus = 0;
                        notifyItemContentChanged();
                } else {
                    // Any other combination keeps the status unchanged, which leads to the pending
                    // view below.
                    Log.d(TAG, "bindItem step 4");
                }
            }
            if (mRestoreStatus == 0) {
                if (mAppWidgetProviderInfo == null) {
                    Log.e(TAG, "Removing invalid widget: id=" + mAppWidgetId);
                    // With status 0 but no provider, the id is released from the host and the item
                    // is marked invalid.
                    mApplication.getAppWidgetHost().deleteAppWidgetId(mAppWidgetId);
                    mWidgetValid = false;
                } else {
                    Log.d(TAG, "bindAppWidget: id=" + mAppWidgetId + " belongs to component " + mAppWidgetProviderInfo.provider);
                    AppWidgetHostView view = null;
                    if (mApplication != null) {
                        // The view is tagged with this panel, so whoever handles it can reach back
                        // to this panel, and is given a newly generated view id plus a
                        // BOUND_ON_SHELF option.
                        view = mApplication.getAppWidgetHost().createView(mContext, mAppWidgetId, mAppWidgetProviderInfo);
                        Bundle options = new Bundle();
                        options.putBoolean("BOUND_ON_SHELF", true);
                        view.setId(View.generateViewId());
                        view.setTag(this);
                        view.updateAppWidgetOptions(options);
                    } else {
                        Log.w(TAG, "mainActivity is null.");
                    }
                    mWidget = view;
                    if (mWidget != null) {
                        Log.d(TAG, "widget mWidget is not null.");
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.gravity = Gravity.CENTER;
                        params.setMargins(0, 0, 0, 0);
                        mWidget.setPadding(0, 0, 0, 0);
                        // Same style option as in the restore path, sent to the live view for that
                        // search provider class.
                        if (mAppWidgetProviderInfo.provider.getClassName().equals("com.google.android.googlequicksearchbox.SearchWidgetProvider")) {
                            Bundle options = new Bundle();
                            options.putString("requested-widget-style", "cqsb");
                            mWidget.updateAppWidgetOptions(options);
                        }
                        // The provider's declared minimum height is kept in mProviderMinHeight.
                        mProviderMinHeight = mAppWidgetProviderInfo.minHeight;
                        mWidgetValid = true;
                        
                        // Checks whether the provider appears in
                        // WidgetConstant.IN_HOUSE_WIDGET_LIST; every other provider is made
                        // vertically resizable.
                        boolean isInHouseWidget = false;
                        if (mWidgetValid) {
                            for (ComponentName componentName : WidgetConstant.IN_HOUSE_WIDGET_LIST) {
                                if (mAppWidgetProviderInfo != null && componentName.equals(mAppWidgetProviderInfo.provider)) {
                                    isInHouseWidget = true;
                                    break;
                                }
                            }
                        }
                        // In-house widgets are only vertically resizable when their provider allows it
                        mVerticalResizable = !isInHouseWidget || ((mAppWidgetProviderInfo.resizeMode & AppWidgetProviderInfo.RESIZE_VERTICAL) == AppWidgetProviderInfo.RESIZE_VERTICAL);
                    } else {
                        Log.d(TAG, "widget mWidget is null.");
                        // A null view is recorded as invalid, so mWidget must not be relied on
                        // after this.
                        mWidgetValid = false;
                    }
                }
            } else {
                // A non-zero restore status means the widget is not ready, so a placeholder is
                // shown instead.
                inflatePendingView();
            }
        }
    }

    /**
     * Shows a placeholder: creates the pending view once, resets its content, attaches a click
     * listener and registers this panel with the quick page under the current id.
     */
    public final void inflatePendingView() {
        ComponentName cn = ComponentName.unflattenFromString(mComponent);
        if (mPendingView == null) {
            mPendingView = new PendingShelfAppWidgetHostView(mContext, cn, false,
                    mInstallProgress, this);
        }
        // Runs on every call, including when the existing pending view is reused.
        mPendingView.updateAppWidget(null);
        
        mPendingView.setOnClickListener((View view) -> {
            // Safe mode is checked at click time here, separately from the value stored at
            // construction.
            if (mContext.getPackageManager().isSafeMode()) {
                Toast.makeText(mContext, R.string.safemode_shortcut_error, Toast.LENGTH_SHORT).show();
                return;
            }
            PendingShelfAppWidgetHostView v = mPendingView;
            if (v == null) {
                Log.e(TAG, "pendingView is null.");
                return;
            }
            // When the view reports it is ready for setup, the provider for the current user is
            // looked up; otherwise work is posted to the shelf task worker to refresh the package
            // installer's active-session cache.
            final boolean isReadyForClickSetup = v.isReadyForClickSetup();
            if (isReadyForClickSetup) {
                UserHandle user = android.os.Process.myUserHandle();
                ComponentName cn2 = ComponentName.unflattenFromString(mComponent);
                LauncherAppWidgetProviderInfo appWidgetInfo = AppWidgetManagerCompat
                        .getInstance(mContext)
                        .findProvider(cn2, user);
                if (appWidgetInfo == null) {
                    Log.e(TAG, "onClickPendingWidget: appWidgetInfo is null.");
                } else if (this.hasRestoreFlag(1)) {
                    this.hasRestoreFlag(16);
                }
            } else {
                TaskWorkerManager.get().getShelfTaskWorker().post(() -> {
                    ComponentName cn3 = ComponentName.unflattenFromString(mComponent);
                    HashMap<String, PackageInstaller.SessionInfo> pendingSessions = PackageInstallerCompat
                            .getInstance(mContext)
                            .updateAndGetActiveSessionCache();
                    if(cn3 != null) {
                        pendingSessions.containsKey(cn3.getPackageName());
                    }
                }
                );
            }
        });
        // The pending item is keyed by the id held at this moment.
        mApplication.getQuickPage().putPendingItem(mAppWidgetId, this);
        // Marked valid even though mWidget may still be null, so callers must check mWidget itself
        // before using it.
        mWidgetValid = true;
    }
}
