/*
 * Holds one read-only list of ten widget provider components of system apps, each named by package
 * and provider class. Collections.unmodifiableList makes add, remove or set on it throw
 * UnsupportedOperationException. A membership test uses ComponentName equality, which compares
 * both the package and the class name, so a provider matches only when both are identical.
 */
package com.ixlalor.opshelf.quickpage.widget;

import android.content.ComponentName;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Widgets of the system's own apps. On a widget card they can be resized vertically only when
 * their provider allows it.
 */
public final class WidgetConstant {

    /**
     * Arrays.asList keeps the listed order, and the wrapper blocks changes made through this
     * reference.
     */
    public static final List<ComponentName> IN_HOUSE_WIDGET_LIST = Collections.unmodifiableList(
            Arrays.asList(
                    new ComponentName("com.ixlalor.note", "com.ixlalor.note.ui.QuickNoteWidgetProvider"),
                    new ComponentName("com.ixlalor.note", "com.ixlalor.note.widget.QuickWidgetProvider"),
                    new ComponentName("com.ixlalor.card", "com.ixlalor.card.widget.CardWidgetProvider"),
                    new ComponentName("com.ixlalor.card", "com.ixlalor.card.widget.VipCardWidgetProvider"),
                    new ComponentName("com.ixlalor.calendar",
                            "com.android.calendar.oneplus.appwidget.OPCalendarAppWidgetProvider"),
                    new ComponentName("com.ixlalor.brickmode",
                            "com.ixlalor.brickmode.receiver.BreathAppWidgetProvider"),
                    new ComponentName("com.ixlalor.deskclock",
                            "com.ixlalor.alarmclock.DigitalAppWidgetProvider"),
                    new ComponentName("com.ixlalor.security",
                            "com.ixlalor.security.view.SecurityWidgetProvider"),
                    new ComponentName("com.ixlalor.opscout",
                            "com.ixlalor.searchplus.widget.SearchWidgetProvider"),
                    new ComponentName("com.ixlalor.widget",
                            "com.ixlalor.widget.appwidget.ClockWidgetProvider")));

    /**
     * The private constructor means the class only carries the constant.
     */
    private WidgetConstant() {
    }
}
