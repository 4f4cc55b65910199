package com.ixlalor.opshelf;

/**
 * Date-change source for cards that show the calendar date.
 */
public class CalendarDateProvider {

    /** Implemented by listeners of date changes; called when they stop listening. */
    public interface CalendarDateChangeCallback {
        void unregisterCalendarCallback();
    }
}
