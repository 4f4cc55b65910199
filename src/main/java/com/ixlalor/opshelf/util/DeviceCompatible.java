package com.ixlalor.opshelf.util;

import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.util.Log;

/**
 * Whether the shelf can run on this device. It needs Android 10 (API 29) or later: it reads usage
 * access with AppOpsManager.unsafeCheckOpNoThrow and uses other API 29 calls. On any other device
 * the activity's process is ended (BaseActivity).
 */
public final class DeviceCompatible {
    private static final String TAG = "DeviceCompatible";

    private DeviceCompatible() {
    }

    public static boolean compatible(Context context) {
        boolean compatible = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        if (!compatible) {
            Log.e(TAG, "device not supported: SDK " + Build.VERSION.SDK_INT);
        }
        return compatible;
    }

    /** Ends the process of an incompatible device; caller names where it was detected. */
    public static void killIncompatibleProcess(int pid, String caller) {
        Log.e(TAG, "device not supported, killing process " + pid + " from " + caller);
        Process.killProcess(pid);
    }
}
