package com.ixlalor.opshelf.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.toolbox.HttpHeaderParser;
import com.ixlalor.opshelf.activities.TransparentActivity;
import com.ixlalor.opshelf.quickpage.Utilities;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The app's small helpers: per-user system settings, permissions, component matching, card cell
 * sizes and a few conversions.
 */
public final class ShelfHelpers {
    private static final String TAG = "ShelfHelpers";

    /** Project tags of the OP8 generation of devices and later, OP10 (the lists WelcomePanel sizes for). */
    private static final List<String> OP8_DEVICE_TAGS =
            Arrays.asList("14001", "14049", "15055", "15801", "15811", "16859", "17819", "18801", "18811");

    /** Card cell sizes in pixels {width, height}, set by Utilities.updateDisplay. */
    public static int[] _1_1;
    public static int[] _2_1;
    public static int[] _2_2;

    private static Context sContext;

    private ShelfHelpers() {
    }

    /** Gives the settings helpers the application context; called by the Application. */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /** Writes an int system setting of the current user. */
    public static boolean putInt(String key, int value) {
        if (sContext == null) {
            Log.w(TAG, "putInt before init: " + key);
            return false;
        }
        try {
            return Settings.System.putInt(sContext.getContentResolver(), key, value);
        } catch (RuntimeException e) {
            // Without the write-settings grant the platform refuses the write.
            Log.w(TAG, "cannot write setting " + key + ": " + e);
            return false;
        }
    }

    /**
     * Writes an int system setting. The resolver of this app writes for the user it runs as,
     * which is the userId every caller passes (ShelfApplication.USER_ID).
     */
    public static boolean putIntForUser(String key, int value, int userId) {
        return putInt(key, value);
    }

    /** Reads an int system setting of the user this app runs as; def when unset. */
    public static int getIntForUser(String key, int def, int userId) {
        if (sContext == null) {
            Log.w(TAG, "getIntForUser before init: " + key);
            return def;
        }
        return Settings.System.getInt(sContext.getContentResolver(), key, def);
    }

    public static boolean hasGrantedPermissions(Context context, String permission) {
        return context != null
                && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for one permission; the answer comes to activity.onRequestPermissionsResult. */
    public static void requestPermission(Activity activity, String permission, int requestCode) {
        activity.requestPermissions(new String[]{permission}, requestCode);
    }

    /**
     * Asks for permissions from any context, through TransparentActivity; a grant reaches the
     * quick page as notifyPermissionsChanged.
     */
    public static void requestPermissions(Context context, String[] permissions, int requestCode) {
        if (context == null) {
            Log.w(TAG, "requestPermissions without context: " + Arrays.toString(permissions));
            return;
        }
        Intent intent = new Intent(context, TransparentActivity.class)
                .putExtra("permissions", permissions)
                .putExtra("rc_permission", requestCode)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Whether this app has usage access. */
    public static boolean checkAppUsagePermission(Context context) {
        return context != null && Utilities.isAppUsageStatsEnabled(context);
    }

    /** Whether another package holds a permission. */
    public static boolean checkTargetPermission(Context context, String packageName, String permission) {
        return context != null && context.getPackageManager().checkPermission(permission, packageName)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Matches a component; a class name ending in ".*" matches every class under that prefix. */
    public static boolean isSameComponent(ComponentName cn, String packageName, String className) {
        if (cn == null || packageName == null || className == null
                || !packageName.equals(cn.getPackageName())) {
            return false;
        }
        if (className.endsWith(".*")) {
            return cn.getClassName().startsWith(className.substring(0, className.length() - 1));
        }
        return className.equals(cn.getClassName());
    }

    /** Matches a component against a flattened one (ComponentName.flattenToString form). */
    public static boolean isSameComponent(ComponentName cn, String flattened) {
        return cn != null && flattened != null && cn.equals(ComponentName.unflattenFromString(flattened));
    }

    public static boolean isSameComponent(ComponentName cn, ComponentName other) {
        return cn != null && cn.equals(other);
    }

    public static boolean isSamePackage(ComponentName cn, String packageName) {
        return cn != null && cn.getPackageName().equals(packageName);
    }

    /** The flattened component, the same string ComponentName.flattenToString gives. */
    public static String getComponentNameString(String packageName, String className) {
        return new ComponentName(packageName, className).flattenToString();
    }

    /** The component of a broadcast receiver's ResolveInfo, or null. */
    public static ComponentName getBroadcastReceiverComponent(ResolveInfo info) {
        if (info == null || info.activityInfo == null) {
            return null;
        }
        return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /** Cell size {width, height} of a "2*2", "2*1" or "1*1" card; null for any other size. */
    public static int[] getCellSize(String cardSize) {
        if ("2*2".equals(cardSize)) {
            return _2_2;
        } else if ("2*1".equals(cardSize)) {
            return _2_1;
        } else if ("1*1".equals(cardSize)) {
            return _1_1;
        }
        return null;
    }

    /** The device's project tag, "" when unknown. */
    public static String getDeviceTag() {
        return Utilities.getSystemProperty("ro.boot.project_name", "");
    }

    public static boolean isAtLeastOP8DeviceVersion() {
        return OP8_DEVICE_TAGS.contains(getDeviceTag());
    }

    /** The parts of text between the delimiter (taken literally); empty for null text. */
    public static List<String> getSplitString(String text, String delimiter) {
        if (TextUtils.isEmpty(text)) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(text.split(Pattern.quote(delimiter))));
    }

    public static Bitmap getBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /** Whether the view holds a list (an AdapterView) that scrolls by itself. */
    public static boolean hasScrollableChildren(View view) {
        if (view instanceof AdapterView) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (hasScrollableChildren(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Opens the app's store page, on the web when no store app is there. */
    public static void openPlayStore(Context context, String packageName) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** An HTTP date header in ms since the epoch; 0 when missing or malformed. */
    public static long parseDateAsEpoch(String date) {
        return date == null ? 0 : HttpHeaderParser.parseDateAsEpoch(date);
    }

    public static int roundToInt(double value) {
        return (int) Math.round(value);
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            Log.w(TAG, "close failed: " + e);
        }
    }
}
