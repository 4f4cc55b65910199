// Stand-in for the maker's compat library class com.oplus.compat.utils.util.VersionUtils (not
// published): which release the device runs. Each check means "this release or a later one", read
// from the platform's own Build.VERSION. The maker's OS 11.3 is an Android 11 (R) release; with no
// maker OS version to read, the platform release stands for it.
package com.oplus.compat.utils.util;

import android.os.Build;

public class VersionUtils {

    public static boolean isOsVersion11_3() {
        return isR();
    }

    public static boolean isR() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    public static boolean isQ() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public static boolean isN_MR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
    }
}
