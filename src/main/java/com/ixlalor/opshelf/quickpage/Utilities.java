/*
 * Collects static helpers for the launcher's quick page: display and density math, special-case
 * shortcut icons, byte and date formatting, package and widget checks, and guarded activity
 * launches. Display state is shared through static fields: updateDisplay must run first to set
 * sDisplay, sRealSize and sSize and to store slot sizes in ShelfHelpers, and the density and
 * screen-size helpers read those fields afterwards. Icon customization runs from
 * changeToCustomizeIcon, which derives a shortcut id and passes it with the component to
 * getCustomizeDrawable, while isDefaultSpecialCases answers yes for the same pairs.
 * startActivitySafely, startActivity and startActivityForResultSafely catch launch failures and
 * report them by return value, log or toast.
 */
package com.ixlalor.opshelf.quickpage;

import android.app.Activity;
import android.app.AppOpsManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.TransactionTooLargeException;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.ChecksSdkIntAtLeast;
import androidx.annotation.DimenRes;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.ixlalor.opshelf.util.ShelfHelpers;
import com.ixlalor.opshelf.R;
import com.ixlalor.opshelf.ShelfApplication;
import com.ixlalor.opshelf.activities.BaseActivity;
import com.ixlalor.opshelf.activities.TransparentActivity;
import com.ixlalor.opshelf.compat.LauncherAppsCompat;
import com.ixlalor.opshelf.compat.LauncherAppsCompatVL;
import com.ixlalor.opshelf.graphics.ShadowGenerator;
import com.ixlalor.opshelf.quickpage.data.ShelfWorkspaceItemInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * Various utilities shared amongst the Launcher's classes.
 */
public final class Utilities {

    private static final String TAG = "Launcher.Utilities";
    /**
     * Default display captured by updateDisplay; the density and screen-size helpers read it, and
     * getDefaultDensity dereferences it without a null check, so updateDisplay must have run
     * before them.
     */
    public static Display sDisplay;
    // Reflected getter used to read system properties
    public static Method sGetSystemProperty = null;
    public static String sPropAlpha;
    /**
     * Full display size including system decorations, filled by updateDisplay through getRealSize;
     * getScreenDimensions(true) returns a copy of it.
     */
    public static Point sRealSize = new Point();
    /**
     * Usable display size from getSize, which can leave out areas such as the navigation bar;
     * getScreenDimensions(false) returns a copy of it.
     */
    public static Point sSize = new Point();
    // Using logcat to debug
    public static final boolean sOneplusDebug = "true".equals(getSystemProperty("persist.sys.assert.panic",
            "false"));

    /**
     * The annotation lets lint treat this flag as an API-level check, so code guarded by it is not
     * flagged as needing Oreo.
     */
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.O)
    public static final boolean ATLEAST_OREO = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

    /**
     * The leading class eats edge whitespace, the reluctant middle group takes as little as it
     * can, and the trailing class runs to the end, so trim keeps only group 1; javaSpaceChar adds
     * Unicode spaces that \s misses, such as the no-break space.
     */
    public static final Pattern sTrimPattern =
            Pattern.compile("^[\\s|\\p{javaSpaceChar}]*(.*?)[\\s|\\p{javaSpaceChar}]*$");

    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.P)
    public static final boolean ATLEAST_P = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;

    private static final Matrix sMatrix = new Matrix();
    private static final Matrix sInverseMatrix = new Matrix();

    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Sized from the processor count at class load: with 8 cores the core pool is 9 threads and
     * the maximum 17.
     */
    public static final int CORE_POOL_SIZE = 1 + CPU_COUNT;
    public static final int MAXIMUM_POOL_SIZE = 1 + CPU_COUNT * 2;
    public static final Executor THREAD_POOL_EXECUTOR;

    static {
        // only debug build
        if (Build.TYPE.toLowerCase().contains("debug") ||
                Build.TYPE.toLowerCase().equals("eng")) {
        }

        // Tasks that find every core thread busy wait in an unbounded LinkedBlockingQueue instead
        // of being rejected; threads above the core count end after one idle second.
        THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 1,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
    }

    /**
     * Allocates a widget id from the app widget host and tries to bind it to the given
     * provider. If binding is not allowed, the allocated id is deleted again.
     *
     * @param context The Context
     * @param provider The flattened ComponentName of widget provider
     * @return The bound widget id. Otherwise, return -1.
     */
    public static int allocateAndBindWidgetId(Context context, String provider) {
        // -1 is the failure result throughout, since allocated widget ids are never negative.
        int appWidgetId = -1;
        // An empty or null provider returns before any id is allocated, so nothing has to be
        // released.
        if (TextUtils.isEmpty(provider)) return appWidgetId;
        ComponentName componentName = ComponentName.unflattenFromString(provider);
        ShelfApplication app = (ShelfApplication) context.getApplicationContext();
        // The id is taken from the application's shared host before binding, so a refused bind
        // must hand it back below.
        appWidgetId = app.getAppWidgetHost().allocateAppWidgetId();

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance((context));
        boolean allowed = false;
        // bindAppWidgetIdIfAllowed returns false instead of asking the user when this app has no
        // permission to bind the provider, which leaves the id unusable.
        if (appWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, componentName)) {
            allowed = true;
            Log.d(TAG, "#appWidgetBind Success#" + " id:" + appWidgetId + " --> component"
                    + provider);
        } else {
            Log.d(TAG, "#appWidgetBind failed#" + " id:" + appWidgetId + " --> component"
                    + provider);
        }

        // Deleting the refused id keeps the host from collecting unbound ids; callers only ever
        // see -1 or an id that is bound.
        if (!allowed) {
            app.getAppWidgetHost().deleteAppWidgetId(appWidgetId);
            appWidgetId = -1;
        }
        return appWidgetId;
    }

    /** Returns the serial number of the current user, or 0 if UserManager is unavailable. */
    public static long getSerialNumberForUser(Context context) {
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        return userManager != null
                ? userManager.getSerialNumberForUser(android.os.Process.myUserHandle())
                : 0;
    }

    /**
     * Uses a fresh Paint with the default typeface and the full top-to-bottom font extent rather
     * than ascent to descent; a spread of 41.3 px rounds up to 42.
     */
    public static int calculateTextHeight(float textSizePx) {
        Paint p = new Paint();
        p.setTextSize(textSizePx);
        Paint.FontMetrics fm = p.getFontMetrics();
        return (int) Math.ceil(fm.bottom - fm.top);
    }

    /**
     * Takes the min with upper, then the max with lower, so if lower exceeds upper the result is
     * lower; boundToRange(15, 0, 10) gives 10.
     */
    public static int boundToRange(int value, int lower, int upper) {
        return Math.max(lower, Math.min(value, upper));
    }

    public static float boundToRange(float value, float lower, float upper) {
        return Math.max(lower, Math.min(value, upper));
    }

    /**
     * applyDimension multiplies by the density factor; rounding rather than truncating turns 1.5
     * dp at density 3.0, which is 4.5 px, into 5 instead of 4.
     */
    public static int pxFromDp(float size, DisplayMetrics metrics) {
        return (int) Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                size, metrics));
    }

    /**
     * Divides by densityDpi over the 160 dpi baseline: at 480 dpi the ratio is 3, so 90 px gives
     * 30.
     */
    public static float dpiFromPx(int size, DisplayMetrics metrics) {
        float densityRatio = (float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
        return (size / densityRatio);
    }

    /**
     * Reads the resource in pixels for the current density, then rescales it to the density from
     * getDefaultDensity; with no captured display the raw size is returned.
     */
    public static int getDimensionPixelNormalized(Context context, @DimenRes int resId) {
        int dimension = context.getResources().getDimensionPixelSize(resId);

        // Rescale the dimension from the current density to the default density.
        DisplayMetrics metrics = new DisplayMetrics();
        final Display display = sDisplay;
        if (display == null) return dimension;
        display.getMetrics(metrics);
        int standardDensity = getDefaultDensity();
        if (metrics.densityDpi != standardDensity) {
            // Multiplies before dividing, then truncates: 63 px at 560 dpi with a default of 420
            // gives 63 * 420 / 560 = 47.25, returned as 47.
            float ratio = (float)(dimension * standardDensity) / metrics.densityDpi;
            return (int)ratio;
        }
        return dimension;
    }

    /**
     * Factor that scales icons from the actual density to the default one: at 560 dpi with a
     * default of 420 it returns 0.75, and it is 1 when the two match or no display is known.
     */
    public static float getIconSizeCompensation(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        final Display display = sDisplay;
        if (display == null) {
            Log.d(TAG, "invalid Display instance, use default icon size compensation");
            return 1.0f;
        }
        display.getMetrics(metrics);
        if (metrics.densityDpi != getDefaultDensity()) {
            return (float) getDefaultDensity() / metrics.densityDpi;
        }
        return 1.0f;
    }

    /**
     * Reads a system property through the reflected getter, falling back to defaultValue.
     */
    public static String getSystemProperty(String property, String defaultValue) {
        // Until sGetSystemProperty has been assigned, every lookup logs and returns the default.
        if (sGetSystemProperty == null) {
            Log.e(TAG, "getSystemProperty# invalid method");
            return defaultValue;
        }
        try {
            String value = (String) sGetSystemProperty.invoke(null, property);
            // An empty string counts as unset, so a property that exists but is blank also yields
            // the default.
            return !TextUtils.isEmpty(value) ? value : defaultValue;
        } catch (Exception e) {
            Log.d(TAG, "getSystemProperty# unable to read system properties, error: " + e);
            return defaultValue;
        }
    }

    /**
     * Looks up the icon by the package of the item's component, so every shortcut of one app gets
     * the same application icon; null when the package is not installed.
     */
    public static Drawable getAppIconDrawable(final ShelfWorkspaceItemInfo info,
                                              final PackageManager pm) {
        Drawable appIcon = null;
        try {
            appIcon = pm.getApplicationIcon(info.getComponent().getPackageName());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appIcon;
    }

    /**
     * Maps selected component and shortcut id pairs to bundled icons; an id matching no branch,
     * null included, gives null, except for the calculator component, which matches whatever the
     * id is.
     */
    public static Drawable getCustomizeDrawable(Context context, final String id,
                                                ComponentName cn) {
        Resources resources = context.getResources();
        if (resources == null) {
            return null;
        }
        Drawable drawable = null;
        if (isSameComponent(cn, "com.ixlalor.camera", "com.ixlalor.camera.OPCameraActivity")
                && "selfie".equals(id)) {
            drawable = resources.getDrawable(R.drawable.quickpage_special_icon_selfie,
                    null);
        } else if (isSameComponent(cn, "com.eg.android.AlipayGphone",
                "com.eg.android.AlipayGphone.AlipayLogin")
                && "1002".equals(id)) {
            drawable = resources.getDrawable(R.drawable.quickpage_special_icon_alipay_collection,
                    null);
        } else if (isSameComponent(cn, "com.eg.android.AlipayGphone",
                "com.eg.android.AlipayGphone.AlipayLogin")
                && "1001".equals(id)) {
            drawable = resources.getDrawable(R.drawable.quickpage_special_icon_alipay_scan,
                    null);
        } else if (isSameComponent(cn, "com.ixlalor.deskclock", "com.ixlalor.deskclock.DeskClock")
                && "timer".equals(id)) {
            drawable = resources.getDrawable(R.drawable.quickpage_special_icon_timer,
                    null);
        } else if (isSameComponent(cn, "com.oppo.market", "com.oppo.market.activity.MainActivity")
                && "search".equals(id)) {
            drawable = resources.getDrawable(R.drawable.quickpage_special_icon_search_market,
                    null);
        } else if (isSameComponent(cn, "com.ixlalor.filemanager",
                "com.ixlalor.filemanager.HomePageActivity")
                && "send".equals(id)) {
            drawable = resources.getDrawable(R.drawable.quickpage_special_icon_share,
                    null);
        } else if (isSameComponent(cn, "com.ixlalor.calculator",
                "com.ixlalor.calculator.Calculator")) {
            // The calculator icon is returned as is, without the shadow
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Q and later get their own asset; both calculator icons return before the shadow
                // step, so neither goes through the BitmapDrawable cast below.
                return resources.getDrawable(
                        R.drawable.quickpage_special_icon_calculator_q);
            } else {
                return resources.getDrawable(
                        R.drawable.quickpage_special_icon_calculator);
            }
        } else if (isSameComponent(cn, "com.tencent.mm",
                "com.tencent.mm.plugin.scanner.ui.BaseScanUI")
                && "wechat_scan".equals(id)) {
            drawable = resources.getDrawable(
                    R.drawable.quickpage_special_icon_wechat_scan_ui);
        } else if (isSameComponent(cn, "com.tencent.mm",
                "com.tencent.mm.plugin.offline.ui.WalletOfflineCoinPurseUI")
                && "wechat_pay".equals(id)) {
            drawable = resources.getDrawable(
                    R.drawable.quickpage_special_icon_wechat_pay_ui);
        } else if (isSameComponent(cn, "com.ixlalor.note", "com.ixlalor.note.ui.MainActivity")
                && "new_note".equals(id)) {
            drawable = resources.getDrawable(
                    R.drawable.quickpage_special_icon_new_note);
        } else if (isSameComponent(cn, "com.tencent.mm", "com.tencent.mm.*")
                && "wechat_transit".equals(id)) {
            drawable = resources.getDrawable(
                    R.drawable.quickpage_special_icon_wechat_transit_ui);
        } else if (isSameComponent(cn, "com.cmcc.cmvideo",
                "com.cmcc.cmvideo.main.application.CompatibleMainActivity")
                && "cmvideo".equals(id)) {
            drawable = resources.getDrawable(R.drawable.quickpage_special_icon_cmvideo);
        }
        // Every drawable picked above is cast to BitmapDrawable, so each of these resources must
        // decode to a bitmap; the bitmap is redrawn by ShadowGenerator.recreateRecentAppsIcon and
        // wrapped again for the current resources.
        if (null != drawable) {
            ShadowGenerator shadowGenerator = new ShadowGenerator(context);
            Bitmap iconBitmap = shadowGenerator.recreateRecentAppsIcon
                    (((BitmapDrawable) drawable).getBitmap());
            drawable = new BitmapDrawable(resources, iconBitmap);
        }
        return drawable;
    }

    /**
     * Returns null at the first missing piece: context, resources, item or component, in that
     * order.
     */
    public static Drawable changeToCustomizeIcon(Context context, ShelfWorkspaceItemInfo ai) {
        if (context == null) {
            return null;
        }
        Resources resources = context.getResources();
        if (resources == null) {
            return null;
        }
        if (ai == null) {
            return null;
        }
        ComponentName cn = ai.getComponent();
        if (cn == null) {
            return null;
        }
        // The id is the deep-shortcut id for deep shortcuts, the shortcut_id intent extra for
        // items of type 999, and null otherwise; a null id can still match the calculator branch.
        String id = ai.isDeepShortcut() ? ai.getDeepShortcutId() : ai.itemType == 999
                ? ai.intent.getStringExtra("shortcut_id") : null;
        Drawable drawable = getCustomizeDrawable(context, id, cn);
        return drawable;
    }

    private static boolean isSameComponent(ComponentName cn, String pkg, String cls) {
        return ShelfHelpers.isSameComponent(cn, pkg, cls);
    }

    /**
     * Returns true for exactly the component and id pairs for which getCustomizeDrawable picks an
     * icon, with the id derived as in changeToCustomizeIcon; a pair added to one list has to be
     * added to the other.
     */
    public static boolean isDefaultSpecialCases(ShelfWorkspaceItemInfo ai) {
        if (ai == null) {
            return false;
        }
        ComponentName cn = ai.getComponent();
        if (cn == null) {
            return false;
        }
        String id = ai.isDeepShortcut() ? ai.getDeepShortcutId() : ai.itemType == 999
                ? ai.intent.getStringExtra("shortcut_id") : null;
        if (isSameComponent(cn, "com.eg.android.AlipayGphone",
                "com.eg.android.AlipayGphone.AlipayLogin")
                && "1001".equals(id)) {
            return true;
        }
        if (isSameComponent(cn, "com.eg.android.AlipayGphone",
                "com.eg.android.AlipayGphone.AlipayLogin")
                && "1002".equals(id)) {
            return true;
        }
        if (isSameComponent(cn, "com.tencent.mm",
                "com.tencent.mm.plugin.scanner.ui.BaseScanUI")
                && "wechat_scan".equals(id)) {
            return true;
        }
        if (isSameComponent(cn, "com.tencent.mm",
                "com.tencent.mm.plugin.offline.ui.WalletOfflineCoinPurseUI")
                && "wechat_pay".equals(id)) {
            return true;
        }
        if (isSameComponent(cn, "com.ixlalor.camera",
                "com.ixlalor.camera.OPCameraActivity")
                && "selfie".equals(id)) {
            return true;
        }
        if (isSameComponent(cn, "com.ixlalor.deskclock", "com.ixlalor.deskclock.DeskClock")
                && "timer".equals(id)) {
            return true;
        }
        if (isSameComponent(cn, "com.ixlalor.filemanager",
                "com.ixlalor.filemanager.HomePageActivity")
                && "send".equals(id)) {
            return true;
        }
        if (isSameComponent(cn, "com.ixlalor.calculator", "com.ixlalor.calculator.Calculator")) {
            return true;
        }
        if (isSameComponent(cn, "com.oppo.market",
                "com.oppo.market.activity.MainActivity")
                && "search".equals(id)) {
            return true;
        }
        if (isSameComponent(cn, "com.ixlalor.note", "com.ixlalor.note.ui.MainActivity") &&
                "new_note".equals(id)) {
            return true;
        }
        if (isSameComponent(cn, "com.tencent.mm", "com.tencent.mm.*")
                && "wechat_transit".equals(id)) {
            return true;
        }
        if (isSameComponent(cn, "com.cmcc.cmvideo",
                "com.cmcc.cmvideo.main.application.CompatibleMainActivity")
                && "cmvideo".equals(id)) {
            return true;
        }
        return false;
    }

    /**
     * Package-only test for three of the packages in the special-case list; unlike
     * isDefaultSpecialCases it ignores class and shortcut id, so any item from these packages
     * qualifies.
     */
    public static boolean isDefaultSpecialCasesByPkgName(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        if ("com.eg.android.AlipayGphone".equals(packageName)) {
            return true;
        }
        if ("com.tencent.mm".equals(packageName)) {
            return true;
        }
        if ("com.cmcc.cmvideo".equals(packageName)) {
            return true;
        }
        return false;
    }

    /**
     * A null context or null resources count as not landscape; only ORIENTATION_LANDSCAPE gives
     * true, so square or undefined orientations are false.
     */
    public static boolean isLandscape(Context context) {
        if (context == null) {
            return false;
        }
        Resources resources = context.getResources();
        if (resources == null) {
            return false;
        }
        Configuration config = resources.getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Formats as four-digit year, month and day joined by hyphens, in the default time zone with
     * US digits; any failure leaves the empty string.
     */
    public static String generateFormatDate(long time) {
        String result = "";
        try {
            Date date = new Date(time);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd",
                    Locale.US);
            result = simpleDateFormat.format(date);
        } catch (Exception e) {
            Log.d(TAG, "generateFormatDate error = " + e);
        }
        return result;
    }

    /**
     * Same lookup as getAppIconDrawable but keyed directly by package name; null when the package
     * is missing.
     */
    public static Drawable getAppIconDrawablePackage(String pkgName,
                                                     final PackageManager pm) {
        Drawable appIcon = null;
        try {
            appIcon = pm.getApplicationIcon(pkgName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appIcon;
    }

    /**
     * A missing package yields the literal placeholder string rather than null, so the result can
     * be shown without a null check.
     */
    public static String getAppName(PackageManager pm, String pkgName) {
        String name = "PackageNameNotFound";
        try {
            name = (String) pm.getApplicationLabel(pm.getApplicationInfo(pkgName,
                    PackageManager.GET_META_DATA));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * Finds a system app that has a broadcast receiver for the given action and returns
     * its package name together with its resources.
     */
    public static Pair<String, Resources> findSystemApk(String action, PackageManager pm) {
        // Takes the first broadcast receiver for the action whose app carries FLAG_SYSTEM and
        // whose resources load; a system app with unloadable resources is skipped and the search
        // goes on, and null means none qualified.
        final Intent intent = new Intent(action);
        for (ResolveInfo info : pm.queryBroadcastReceivers(intent, 0)) {
            ActivityInfo activityInfo = info.activityInfo;
            if (activityInfo != null &&
                    (activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                final String packageName = info.activityInfo.packageName;
                try {
                    final Resources res = pm.getResourcesForApplication(packageName);
                    return Pair.create(packageName, res);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w(TAG, "Failed to find resources for " + packageName);
                }
            }
        }
        return null;
    }

    /**
     * Turns a byte count into a number and unit in steps of 1024; -1 marks an unknown size and
     * gives dashes with no unit, while zero and other negatives give 0 B.
     */
    public static String[] convertBytesToUnits(long size) {
        if (size == -1) {
            return new String[] { "--", "" };
        }
        DecimalFormat df = new DecimalFormat("###.0");
        df.setRoundingMode(RoundingMode.HALF_UP);
        DecimalFormat detailDf = new DecimalFormat("0.0");
        detailDf.setRoundingMode(RoundingMode.DOWN);

        String showNum = "0";
        String showunit = "KB";

        // Each band divides by its unit first; a quotient of 999.5 or more moves to the next unit
        // with one decimal truncated, so 1048064 bytes, 1023.5 KB, becomes 0.9 MB.
        if (size >= 0x40000000L) {
            Double temp = ((double) size) / (1024 * 1024 * 1024);
            if (temp >= 999.5f) {// 999.5GB
                temp = temp / 1024;
                showNum = detailDf.format(temp);
                showunit = "TB";
            } else {
                showNum = formatShowNum(temp, df);
                showunit = "GB";
            }
        } else if (size >= 0x100000L) {
            Double temp = ((double) size) / (1024 * 1024);
            if (temp >= 999.5f) {
                temp = temp / 1024;
                showNum = detailDf.format(temp);
                showunit = "GB";
            } else {
                showNum = formatShowNum(temp, df);
                showunit = "MB";
            }
        } else if (size >= 0x400L) {
            Double temp = ((double) size) / (1024);
            if (temp >= 999.5f) {
                temp = temp / 1024;
                showNum = detailDf.format(temp);
                showunit = "MB";
            } else {
                // The KB band keeps the default unit set above.
                showNum = formatShowNum(temp, df);
            }
        } else if (size > 0x0L) {
            // Counts from 1000 to 1023 bytes are shown as a fraction of a KB, so 1000 bytes gives
            // 0.9 KB; smaller counts print whole in bytes.
            if (size >= 999.5f) {
                Double temp = ((double) size) / (1024);
                showNum = detailDf.format(temp);
            } else {
                showNum = "" + size;
                showunit = "B";
            }
        } else {
            showunit = "B";
        }

        return new String[] { showNum, showunit };
    }

    /**
     * Values of 10 and above are truncated to whole numbers, so 12.9 shows as 12; below 10 one
     * decimal is rounded half up, so 1.5 stays 1.5 and 9.96 becomes 10.0.
     */
    public static String formatShowNum(Double temp, DecimalFormat df) {
        String showNum = "0";
        if (temp >= 10) {
            showNum = temp.intValue() + "";
        } else {
            showNum = df.format(temp);
        }
        return showNum;
    }

    public static boolean isRtl(Resources res) {
        return (res.getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
    }

    /**
     * Hashes the UTF-8 bytes and writes each digest byte as two hex digits, giving 32 lowercase
     * characters; any failure, a null text included, returns the empty string.
     */
    public static String md5(String text) {
        try {
            MessageDigest localMessageDigest = MessageDigest.getInstance("md5");
            localMessageDigest.update(text.getBytes("UTF-8"));
            byte[] arrayOfByte = localMessageDigest.digest();
            StringBuilder localStringBuilder = new StringBuilder();
            int i = arrayOfByte.length;
            for (int j = 0; j < i; ++j) {
                byte b = arrayOfByte[j];
                // %X on a Byte prints its unsigned value, so a byte of -1 becomes FF rather than a
                // signed number.
                localStringBuilder.append(String.format("%02X", new Object[]{Byte.valueOf(b)}));
            }
            return localStringBuilder.toString().toLowerCase();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Ends the current process at once, so nothing after the call runs; from appears only in the
     * log line.
     */
    public static void killProcess(String from) {
        int pid = android.os.Process.myPid();
        Log.d(TAG, "Kill self process(" + pid
                + ") from " + from);
        android.os.Process.killProcess(pid);
    }

    /**
     * Logs and returns the call stack of the caller, up to the given depth.
     */
    public static String showCallStack(String tag, int depth) {
        // The fresh Throwable's trace starts with this method at index 0 and its caller at index
        // 1.
        StackTraceElement[] elements = new Throwable().getStackTrace();
        String result = "";
        if (elements != null && elements.length >= 2) {
            // depth bounds the index counted from the top of the trace, skipped frames included,
            // so depth 5 prints at most three frames and depth 2 or less prints only the header.
            int end = Math.min(depth, elements.length);
            StringBuilder sb = new StringBuilder("Showing call stack: \n");
            // Skip the frames of this method and its direct caller
            for (int index = 2; index < end; index++) {
                StackTraceElement element = elements[index];
                // Frames without debug info have no file name, so the class name is shown instead.
                String source = element.getFileName() == null
                        ? element.getClassName() : element.getFileName();
                sb.append(String.format(Locale.ENGLISH, "    [%s] %s, %s, line: %d\n", tag,
                        source, element.getMethodName(), element.getLineNumber()));
            }
            result = sb.toString();
            Log.d(tag, result);
        }
        return result;
    }

    /**
     * Captures the default display and its two sizes into the static fields, then computes slot
     * sizes from the display width and stores them in ShelfHelpers.
     */
    public static void updateDisplay(Context context) {
        // Update instance of Display
        if (null == context.getSystemService(Context.WINDOW_SERVICE)) {
            WindowManager wm = context.getSystemService(WindowManager.class);
            if (null != wm) {
                sDisplay = wm.getDefaultDisplay();
            } else if (context instanceof Activity) {
                if (((Activity) context).getWindowManager() != null) {
                    // activity context
                    sDisplay = ((Activity) context).getWindowManager().getDefaultDisplay();
                } else {
                    Log.e(TAG, "cannot get WindowManager instance");
                    // No window manager available, kill the process
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            } else {
                Log.e(TAG, "cannot get WindowManager instance");
                // No window manager available, kill the process
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            // On this path only sDisplay may change; sRealSize, sSize and the ShelfHelpers slot
            // sizes keep their previous values.
            return;
        }

        // Get basic window info
        WindowManager wm =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        sDisplay = wm.getDefaultDisplay();
        // The real size includes system bars and getSize may exclude them; both are kept for
        // getScreenDimensions.
        sDisplay.getRealSize(sRealSize);
        sDisplay.getSize(sSize);

        // Background size
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (sDisplay != null) {
            sDisplay.getMetrics(displayMetrics);

            int internal = 2 * context.getResources().getDimensionPixelOffset(R.dimen.hotseat_workspace_internal);
            int external = context.getResources().getDimensionPixelOffset(R.dimen.hotseat_internal);
            // With hotseat_workspace_internal 10 px doubled to 20, hotseat_internal 8 and
            // hotseat_external 12, padding is 20 + 3 * (12 + 8) = 80, so a 1080 px wide display
            // leaves widthPx 1000.
            int padding = internal + 3 * (context.getResources().getDimensionPixelOffset(R.dimen.hotseat_external) + external);
            int widthPx = displayMetrics.widthPixels - padding;
            // Four columns share that width, 250 px each in the example; singleTwo spans two
            // columns plus hotseat_label_height, 500 + 40 = 540, and _2_1 pairs that width with
            // the single height of 250.
            int singleOne = widthPx/ 4;
            ShelfHelpers._1_1 = new int[]{singleOne, singleOne};
            int singleTwo = singleOne * 2 + context.getResources().getDimensionPixelSize(R.dimen.hotseat_label_height);
            ShelfHelpers._2_2 = new int[]{singleTwo, singleTwo};
            ShelfHelpers._2_1 = new int[]{singleTwo, ShelfHelpers._1_1[0]};
        }
    }

    /**
     * Looks up the framework dimen by name, so a build without it gives 0 instead of throwing.
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = res.getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Same framework-dimen lookup as getStatusBarHeight, 0 when absent; it does not check whether
     * a navigation bar is shown.
     */
    public static int getNavigationBarHeight(Context context) {
        int navigationBarHeight = 0;
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            navigationBarHeight = res.getDimensionPixelSize(resourceId);
        }
        return navigationBarHeight;
    }

    /**
     * Coordinates are in the view's own space; slop widens every edge and the right and bottom
     * edges are exclusive, so with slop 0 a 100 px wide view accepts x from 0 up to just below
     * 100.
     */
    public static boolean pointInView(View v, float localX, float localY, float slop) {
        return localX >= -slop &&
                localY >= -slop &&
                localX < ((v.getWidth()) + slop) &&
                localY < ((v.getHeight()) + slop);
    }

    /**
     * Rasterizes the drawable through ShelfHelpers, then lets the support library clip the bitmap
     * to a circle sized by its shorter side.
     */
    public static RoundedBitmapDrawable changeToCircularDrawable(Context context, Drawable srcDrawable) {
        Bitmap bitmap = ShelfHelpers.getBitmapFromDrawable(srcDrawable);
        RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(context.getResources(),
                bitmap);
        roundDrawable.setCircular(true);
        return roundDrawable;
    }

    /**
     * Returns a new Point, so callers can change it without touching the cached sizes; 0 by 0 when
     * no display has been captured.
     */
    public static Point getScreenDimensions(boolean physicalDisplay) {
        if (sDisplay == null) {
            Log.e(TAG, "we have invalid Display instance, that would be really painful.");
            return new Point(0, 0);
        }
        Point screenSize;
        if (physicalDisplay) {
            screenSize = new Point(sRealSize);
        } else {
            screenSize = new Point(sSize);
        }
        if (screenSize.x > screenSize.y) {
            // flip the size in x-y coordinate, it will rotate screen size to
            // match the size of physical display when system changes display
            // to landscape orientation.
            int tmp = screenSize.y;
            screenSize.y = screenSize.x;
            screenSize.x = tmp;
        }
        return screenSize;
    }

    /**
     * Parses with the default locale and time zone; a parse failure returns 0, which a caller
     * cannot tell apart from the epoch itself.
     */
    public static long convertTimeStringToMillis(String date, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        long times = 0;
        try {
            times = sdf.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return times;
    }

    /**
     * tag is the SimpleDateFormat pattern; the time is rendered in the default time zone and
     * locale.
     */
    public static String convertMillisToString(long timestamp, String tag) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp);
        Date date = c.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(tag);
        String showTime = simpleDateFormat.format(date);
        return showTime;
    }

    /**
     * month is zero-based as in Calendar, so 0 is January; set leaves seconds and milliseconds at
     * the current time, which only shows if the pattern prints them.
     */
    public static String convertTimeToString(int year, int month, int day, int hourOfDay, int minute,
                                             String tag){
        Calendar c = Calendar.getInstance();
        c.set(year, month, day, hourOfDay, minute);
        Date date = c.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(tag);
        String showTime = simpleDateFormat.format(date);
        return showTime;
    }

    /**
     * Divides the shorter usable side by DEFAULT_SCREEN_SIZE and truncates, so a 1080 px short
     * side gives 420; sDisplay must already be set.
     */
    public static int getDefaultDensity() {
        Point screenSize = new Point();
        sDisplay.getSize(screenSize);
        return (int) ((float)Math.min(screenSize.x, screenSize.y) / DEFAULT_SCREEN_SIZE);
    }

    /**
     * Returns the enabled flag; a missing package or a runtime error from the package manager
     * counts as not enabled.
     */
    public static boolean isPackageEnabled(Context context, String packageName) {
        try {
            ApplicationInfo applicationInfo = context.getPackageManager()
                    .getApplicationInfo(packageName, 0);
            return applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return false;
        }
    }

    /**
     * Only tests that the package manager knows the package, so a disabled package still counts as
     * installed.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().
                    getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return false;
        }
    }

    /**
     * PNG is lossless, so the quality value is ignored; the buffer is presized at four bytes per
     * pixel and grows if needed, and an IOException gives null.
     */
    public static byte[] flattenBitmap(Bitmap icon) {
        int size = icon.getWidth() * icon.getHeight() * 4;
        ByteArrayOutputStream out = new ByteArrayOutputStream(size);
        try {
            icon.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            return out.toByteArray();
        } catch (IOException e) {
            Log.w(TAG, "Could not write bitmap");
            return null;
        }
    }

    /**
     * Null in gives null out; the input is replaced by the captured middle, so a leading no-break
     * space and a trailing tab are both dropped.
     */
    public static String trim(CharSequence s) {
        if (s == null) return null;
        return sTrimPattern.matcher(s).replaceAll("$1");
    }

    /**
     * An existing MarginLayoutParams is returned as the same object, so edits reach the view
     * directly; other params are copied into a new object with zero margins that still has to be
     * set on the view.
     */
    public static ViewGroup.MarginLayoutParams getMarginLayoutParams(ViewGroup.LayoutParams lp) {
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            return (ViewGroup.MarginLayoutParams) lp;
        } else {
            return new ViewGroup.MarginLayoutParams(lp);
        }
    }

    // gets whether oem join user plan or not
    public static boolean isUserJoinUserExperienceProgram(Context context) {
        // Reads the setting for ShelfApplication.USER_ID; only a stored 1 means joined, and any
        // other value, the fallback for a missing setting included, means not joined.
        int result = ShelfHelpers.getIntForUser(
                "oem_join_user_plan_settings",  DEFAULT_JOIN_PROGRAM_VALUE,
                ShelfApplication.USER_ID);
        return DEFAULT_USER_IS_AGREE_TO_JOIN_PROGRAM == result;
    }

    /**
     * setFlags replaces any flags already on the intent with NEW_TASK alone, which a non-activity
     * context needs to start an activity; the caught exceptions are swallowed and reported only as
     * false.
     */
    public static boolean startActivitySafely(Context context, Intent intent) {
        try {
            long beforeTime = System.currentTimeMillis();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent, /* no optional */null);
            long afterTime = System.currentTimeMillis();
            Log.d(TAG, "startActivitySafely("
                    + intent + ") takes " + (afterTime - beforeTime) + " ms");
            return true;
        } catch (ActivityNotFoundException | SecurityException | NullPointerException e) {
        }
        return false;
    }

    /**
     * Starts an activity built from the given url, action, package and class. If nothing
     * resolves it, the intent is retried with only the action and url.
     */
    public static void startActivity(Context context, String url, String action,
                                     String packageName, String className) {
        Intent intent = new Intent();
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        if (!TextUtils.isEmpty(url)) {
            intent.setData(Uri.parse(url));
        }
        // An explicit component needs both names; a package alone only limits resolution to that
        // app.
        if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)) {
            intent.setComponent(new ComponentName(packageName, className));
        } else if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        // If nothing resolves, the retry drops package and component so any app handling the
        // action and url may answer; both attempts report failure by a toast instead of throwing.
        if (context.getPackageManager().queryIntentActivities(intent, 0).size() == 0) {
            Intent fallbackIntent = new Intent();
            if (!TextUtils.isEmpty(action)) {
                fallbackIntent.setAction(action);
            }
            if (!TextUtils.isEmpty(url)) {
                fallbackIntent.setData(Uri.parse(url));
            }
            try {
                fallbackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(fallbackIntent);
            } catch (Exception e) {
                Log.w(TAG, "startActivityByUrl failed: " + e.getMessage());
                Toast.makeText(context, context.getString(R.string.start_activity_failed), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.w(TAG, "startActivityByUrl failed: " + e.getMessage());
            Toast.makeText(context, context.getString(R.string.start_activity_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike startActivitySafely it keeps the caller's flags; a missing activity is ignored with
     * false, while a permission failure also shows a toast and logs the exception.
     */
    public static boolean startActivityForResultSafely(BaseActivity activity,
                                                       Intent intent, int requestCode) {
        try {
            long beforeTime = System.currentTimeMillis();
            activity.startActivityForResult(intent, requestCode, null);
            long afterTime = System.currentTimeMillis();
            Log.d(TAG, "startActivityForResultSafely("
                    + intent + ") takes " + (afterTime - beforeTime) + " ms");
            return true;
        } catch (ActivityNotFoundException e) {
            // Failure is ignored silently
        } catch (SecurityException e) {
            Toast.makeText(activity, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            Log.e(TAG, "Launcher does not have the permission to launch " + intent +
                    ". Make sure to create a MAIN intent-filter for the corresponding activity " +
                    "or use the exported attribute for this activity.", e);
        }
        return false;
    }

    /**
     * starts Transparent Activity for showing dialog(type in bundle)
     */
    public static void startTransparentActivity(Context context, Bundle bundle) {
        // NEW_TASK lets this start from non-activity contexts; every extra in the bundle is copied
        // onto the intent.
        Intent intent = new Intent(context, TransparentActivity.class);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * shows dialog use TransparentActivity
     */
    public static void showDialog(Context context, int dialogId) {
        // is_dialog and dialog_type are the extras handed on to TransparentActivity through
        // startTransparentActivity.
        Bundle args = new Bundle();
        args.putBoolean("is_dialog", true);
        args.putInt("dialog_type", dialogId);
        startTransparentActivity(context, args);
    }

    /**
     * True only when the package exists and is enabled for the calling user; an absent package is
     * logged and gives false.
     */
    public static boolean isValidPackage(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (info != null) {
                return info.enabled;
            }
            return false;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Package not found package:" + packageName);
            return false;
        }
    }

    /**
     * Profile-aware check: with no LauncherAppsCompat instance every package passes, a null user
     * fails, and otherwise the platform LauncherApps held by LauncherAppsCompatVL decides.
     */
    public static boolean isValidPackage(Context context, String packageName, UserHandle user) {
        LauncherAppsCompat launcherApps = LauncherAppsCompat.getInstance(context);
        if (launcherApps == null) {
            return true;
        } else if (user == null) {
            return false;
        }
        try {
            return ((LauncherAppsCompatVL) launcherApps).mLauncherApps
                    .isPackageEnabled(packageName, user);
        } catch (SecurityException e) {
            Log.d(TAG, "isPackageEnabledForProfile SecurityException " + e.getMessage());
            return false;
        }
    }

    /**
     * Opens the system app-details page for this app in a new task; a missing settings activity is
     * not caught here.
     */
    public static void openSystemSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", context.getPackageName(), null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Points the intent at a replacement app when its component's package is one of three known
     * ones and the replacement is enabled for the user; on false the intent is left unchanged.
     */
    public static boolean migrateComponent(Context context, Intent intent, UserHandle user) {
        if (intent == null) {
            Log.w(TAG, "migrateComponent: intent is null");
            return false;
        }
        ComponentName component = intent.getComponent();
        if (component == null) {
            Log.w(TAG, "migrateComponent: ComponentName is null");
            return false;
        }

        String compatTarget = null;
        String packageName = component.getPackageName();
        Log.d(TAG, "migrateComponent: packageName = " + packageName + ", user= " + user);
        if (TextUtils.isEmpty(packageName)) {
            Log.w(TAG, "migrateComponent: packageName is null");
            return false;
        }

        // For the dialer package two replacements are tried in order and the first enabled one
        // wins; any other package returns false.
        switch (packageName) {
            case "com.ixlalor.camera":
                if (!isValidPackage(context, "com.oplus.camera", user)) {
                    return false;
                }
                compatTarget = "com.oplus.camera/com.oplus.camera.Camera";
                break;
            case "com.ixlalor.mms":
                if (!isValidPackage(context, "com.google.android.apps.messaging", user)) {
                    return false;
                }
                compatTarget = "com.google.android.apps.messaging/com" +
                        ".google.android.apps.messaging.ui.ConversationListActivity";
                break;
            case "com.android.dialer":
                if (isValidPackage(context, "com.google.android.dialer", user)) {
                    compatTarget = "com.google.android.dialer/com.google" +
                            ".android.dialer.extensions.GoogleDialtactsActivity";
                } else if (isValidPackage(context, "com.ixlalor.dialer", user)) {
                    compatTarget = "com.ixlalor.dialer/com.android" +
                            ".dialer.oneplus.activity.OPDialtactsActivity";
                } else {
                    return false;
                }
                break;
            default:
                return false;
        }
        // Component and package are both taken from the same flattened name, so they always agree.
        intent.setComponent(ComponentName.unflattenFromString(compatTarget));
        intent.setPackage(ComponentName.unflattenFromString(compatTarget).getPackageName());
        return true;
    }

    /**
     * Lists the package's providers for the current user and compares full component names; a null
     * provider or package gives false.
     */
    public static boolean isValidProvider(Context context, ComponentName provider) {
        if (provider != null) {
            final String packageName = provider.getPackageName();
            if (packageName == null) {
                Log.d(TAG, "isValidProvider info " + provider + " is false.");
                return false;
            }

            List<AppWidgetProviderInfo> widgetProviders = AppWidgetManager.getInstance(context)
                    .getInstalledProvidersForPackage(packageName, android.os.Process.myUserHandle());
            for (AppWidgetProviderInfo info : widgetProviders) {
                if (info.provider.equals(provider)) {
                    Log.d(TAG, "isValidProvider info " + info.provider + " is true. ");
                    return true;
                }
            }
        }
        Log.d(TAG, "isValidProvider info " + provider + " is false.");
        return false;
    }

    /**
     * Only the cause is inspected, so the binder exception has to arrive wrapped; a bare
     * TransactionTooLargeException passed in gives false.
     */
    public static boolean isBinderSizeError(Exception e) {
        return e.getCause() instanceof TransactionTooLargeException
                || e.getCause() instanceof DeadObjectException;
    }

    public static Drawable getWidgetPreview(Context context, ComponentName providerName) {
        // -1 stays below zero because resource ids are positive, so any provider other than the
        // two below gets null.
        int previewImageResId = -1;
        if (isSameComponent(providerName, "com.ixlalor.deskclock",
                "com.ixlalor.alarmclock.DigitalAppWidgetProvider")) {
            previewImageResId = R.drawable.quickpage_widget_preview_alarm_clock;
        } else if (isSameComponent(providerName, "com.ixlalor.widget",
                "com.ixlalor.widget.appwidget.ClockWidgetProvider")) {
            previewImageResId = R.drawable.opshelf_widget_preview_oneplus_weather;
        }
        if (previewImageResId > 0) {
            return context.getResources().getDrawable(previewImageResId, context.getTheme());
        }
        return null;
    }

    /**
     * Fallback returned for a missing setting; since it differs from 1, absence reads as not
     * joined.
     */
    private static final int DEFAULT_JOIN_PROGRAM_VALUE = -77;
    private static final int DEFAULT_USER_IS_AGREE_TO_JOIN_PROGRAM = 1;

    /**
     * An explicit app-op mode decides alone; MODE_DEFAULT means the op was never set, so the
     * PACKAGE_USAGE_STATS permission decides instead, and ignored or errored modes give false.
     */
    public static boolean isAppUsageStatsEnabled(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.unsafeCheckOpNoThrow("android:get_usage_stats",
                android.os.Process.myUid(), context.getPackageName());
        Log.d(TAG, "Package_Usage_Stats checkOP: " + mode);
        boolean result = (mode == AppOpsManager.MODE_ALLOWED);
        if (mode == AppOpsManager.MODE_DEFAULT) {
            result = (context.checkCallingOrSelfPermission(
                    android.Manifest.permission.PACKAGE_USAGE_STATS)
                    == PackageManager.PERMISSION_GRANTED);
        }
        Log.d(TAG, "Package_Usage_Stats permission: " + result);
        return result;
    }

    /**
     * Divisor getDefaultDensity applies to the shorter screen side in pixels to get its density
     * value.
     */
    private static final float DEFAULT_SCREEN_SIZE = 2.5714285f;


}
