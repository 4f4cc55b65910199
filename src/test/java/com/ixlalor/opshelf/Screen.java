/*
 * Turns an activity's view tree into indented text for test assertions and printed output. `of`
 * first runs pending main-looper work, then walks depth-first from the decor view, writing each
 * visible view's class, resource entry name (or hex id) and quoted text. `texts` keeps only the
 * quoted parts of that dump, while `find` does its own search for a shown text view with exactly
 * the given text.
 */
package com.ixlalor.opshelf;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

/** What an activity's window shows: the visible views, one a line, with their ids and texts. */
public final class Screen {
    private Screen() {
    }

    public static String of(Activity activity) {
        // Running queued main-looper tasks first makes posted layout or text changes show up in
        // the dump.
        ShadowLooper.idleMainLooper();
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
        dump(activity.getWindow().getDecorView(), 1, out);
        return out.toString();
    }

    private static void dump(View view, int depth, StringBuilder out) {
        // A view that is GONE or INVISIBLE is dropped together with its whole subtree, so children
        // of hidden parents never appear.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() != View.NO_ID) {
            // Ids with no resource entry, such as generated ones, throw here and fall back to the
            // hex form.
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                id = " #" + Integer.toHexString(view.getId());
            }
        }
        String text = view instanceof TextView && ((TextView) view).getText().length() > 0
                ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Two spaces per level: the decor view at depth 1 gets two spaces, its children four, and
        // so on.
        out.append("  ".repeat(depth)).append(view.getClass().getSimpleName()).append(id).append(text).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), depth + 1, out);
            }
        }
    }

    /** The texts of the visible views of the activity, in order. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        for (String line : of(activity).split("\n")) {
            // Every line that carries a text has a quote, so cutting from the first quote keeps
            // the text and drops lines without one.
            int q = line.indexOf('"');
            if (q >= 0) {
                out.append(line.substring(q)).append('\n');
            }
        }
        return out.toString();
    }

    /** The visible text view whose text is the given text, searched from the view down; null if none. */
    public static View find(View v, String text) {
        // `isShown` also checks every ancestor, and the first match in depth-first order wins, so
        // a row hidden inside a collapsed parent is not returned.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }
}
