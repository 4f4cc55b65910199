package com.android.tools.r8;

import android.content.ComponentName;
import android.util.Log;

import com.ixlalor.opshelf.util.ShelfHelpers;

/**
 * String and log helpers that the release build's shrinker (R8) had outlined from the app's code;
 * each does what the inlined code did at its call sites.
 */
public final class GeneratedOutlineSupport {

    private GeneratedOutlineSupport() {
    }

    public static StringBuilder newStringBuilder(String s) {
        return new StringBuilder().append(s);
    }

    public static void appendMessageAndLogError(Exception e, StringBuilder sb, String tag) {
        sb.append(e.getMessage());
        Log.e(tag, sb.toString());
    }

    public static void logError(String s, int i, String tag) {
        Log.e(tag, s + i);
    }

    public static void logWarning(String s, int i, String tag) {
        Log.w(tag, s + i);
    }

    public static void logWarning(String s1, String s2, String tag) {
        Log.w(tag, s1 + s2);
    }

    public static void appendAndLogDebug(StringBuilder sb, int i, String tag) {
        sb.append(i);
        Log.d(tag, sb.toString());
    }

    public static void appendAndLogWarning(StringBuilder sb, String s, String tag) {
        sb.append(s);
        Log.w(tag, sb.toString());
    }

    public static boolean isSameComponent(String packageName, String className, ComponentName cn) {
        return ShelfHelpers.isSameComponent(cn, packageName, className);
    }
}
