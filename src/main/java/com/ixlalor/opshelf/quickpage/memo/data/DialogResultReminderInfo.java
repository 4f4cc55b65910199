/*
 * Carries the date and time picked in a reminder dialog as five plain ints, so they can travel
 * between components inside a Parcel. writeToParcel and the Parcel constructor must use the same
 * field order (year, month, day, hour, minute); CREATOR rebuilds instances through that
 * constructor. Nothing checks ranges, so whatever the dialog stores is passed on unchanged.
 */
package com.ixlalor.opshelf.quickpage.memo.data;

import android.os.Parcel;
import android.os.Parcelable;

public class DialogResultReminderInfo implements Parcelable {
    public int mDateSelectDay;
    public int mDateSelectMonth;
    public int mDateSelectYear;
    public int mTimeSelectHour;
    public int mTimeSelectMinute;

    /**
     * Android looks up this static CREATOR field to rebuild instances, and arrays of them, from a
     * Parcel.
     */
    public static final Parcelable.Creator<DialogResultReminderInfo> CREATOR =
            new Creator<DialogResultReminderInfo>() {
                @Override
                public DialogResultReminderInfo createFromParcel(Parcel source) {
                    return new DialogResultReminderInfo(source);
                }

                @Override
                public DialogResultReminderInfo[] newArray(int size) {
                    return new DialogResultReminderInfo[size];
                }
            };

    public DialogResultReminderInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order written here must match the read order in the Parcel constructor, or the
        // fields come back swapped.
        dest.writeInt(this.mDateSelectYear);
        dest.writeInt(this.mDateSelectMonth);
        dest.writeInt(this.mDateSelectDay);
        dest.writeInt(this.mTimeSelectHour);
        dest.writeInt(this.mTimeSelectMinute);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them.
     */
    public DialogResultReminderInfo(Parcel parcel) {
        this.mDateSelectYear = parcel.readInt();
        this.mDateSelectMonth = parcel.readInt();
        this.mDateSelectDay = parcel.readInt();
        this.mTimeSelectHour = parcel.readInt();
        this.mTimeSelectMinute = parcel.readInt();
    }

    public int getDateSelectDay() {
        return this.mDateSelectDay;
    }

    public int getDateSelectMonth() {
        return this.mDateSelectMonth;
    }

    public int getDateSelectYear() {
        return this.mDateSelectYear;
    }

    public int getTimeSelectHour() {
        return this.mTimeSelectHour;
    }

    public int getTimeSelectMinute() {
        return this.mTimeSelectMinute;
    }

    public void setDateSelectDay(int day) {
        this.mDateSelectDay = day;
    }

    public void setDateSelectMonth(int month) {
        this.mDateSelectMonth = month;
    }

    public void setDateSelectYear(int year) {
        this.mDateSelectYear = year;
    }

    public void setTimeSelectHour(int hour) {
        this.mTimeSelectHour = hour;
    }

    public void setTimeSelectMinute(int minute) {
        this.mTimeSelectMinute = minute;
    }
}
