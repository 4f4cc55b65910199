/*
 * Holds one date's step count and turns it into ContentValues with "date" and "step" columns for a
 * database write.
 */
package com.ixlalor.opshelf.quickpage.pedometer.data;

import android.content.ContentValues;

public class StepEntity {
    public String mDate;
    public int mStep;

    public static ContentValues buildContentValues(StepEntity record) {
        ContentValues cv = new ContentValues();
        cv.put("date", record.mDate);
        cv.put("step", record.mStep);
        return cv;
    }
}
