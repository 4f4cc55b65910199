/*
 * Carries the outcome of a dialog (type, whether it was accepted, entered text, note title,
 * reminder info and widget details) as a Parcelable so it can be passed between Android
 * components. Callers fill it through the setters and read it back through the getters.
 * writeToParcel and the Parcel constructor have to handle the fields in exactly the same order,
 * and CREATOR lets the framework rebuild instances.
 */
package com.ixlalor.opshelf.quickpage.data;

import android.content.ComponentName;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixlalor.opshelf.quickpage.memo.data.DialogResultReminderInfo;

public class DialogResult implements Parcelable {
    public int mDailogType;
    public boolean isAccepted;
    public String mInputText;
    public String mNoteTitle;
    public DialogResultReminderInfo mReminderInfo;
    public ComponentName mWidgetComponentName;
    public int mWidgetId;


    public DialogResult(){

    }

    public int getDailogType() {
        return mDailogType;
    }

    public String getInputText() {
        return mInputText;
    }

    public String getNoteTitle() {
        return mNoteTitle;
    }

    public DialogResultReminderInfo getReminderInfo() {
        return mReminderInfo;
    }

    public ComponentName getWidgetComponentName() {
        return mWidgetComponentName;
    }

    public int getWidgetId() {
        return mWidgetId;
    }

    public boolean isAccepted() {
        return isAccepted;
    }

    public void setAccepted(boolean accepted) {
        isAccepted = accepted;
    }

    public void setDailogType(int dailogType) {
        mDailogType = dailogType;
    }

    public void setInputText(String inputText) {
        mInputText = inputText;
    }

    public void setNoteTitle(String noteTitle) {
        mNoteTitle = noteTitle;
    }

    public void setReminderInfo(DialogResultReminderInfo reminderInfo) {
        mReminderInfo = reminderInfo;
    }

    public void setWidgetComponentName(ComponentName widgetComponentName) {
        mWidgetComponentName = widgetComponentName;
    }

    public void setWidgetId(int widgetId) {
        mWidgetId = widgetId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mDailogType);
        // A Parcel has no boolean writer here, so the flag is stored as a byte and read back as
        // any nonzero value meaning true.
        dest.writeByte(this.isAccepted ? (byte) 1 : (byte) 0);
        dest.writeString(this.mInputText);
        dest.writeString(this.mNoteTitle);
        // The nested parcelables are written with their class names and may be null. Reading them
        // needs matching class loaders.
        dest.writeParcelable(this.mReminderInfo, flags);
        dest.writeParcelable(this.mWidgetComponentName, flags);
        dest.writeInt(this.mWidgetId);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. Reordering either side shifts every
     * later field.
     */
    public DialogResult(Parcel in) {
        this.mDailogType = in.readInt();
        this.isAccepted = in.readByte() != 0;
        this.mInputText = in.readString();
        this.mNoteTitle = in.readString();
        this.mReminderInfo = in.readParcelable(DialogResultReminderInfo.class.getClassLoader());
        this.mWidgetComponentName = in.readParcelable(ComponentName.class.getClassLoader());
        this.mWidgetId = in.readInt();
    }

    /**
     * Required by the Parcelable contract so the framework can create single instances and typed
     * arrays from a Parcel.
     */
    public static final Creator<DialogResult> CREATOR = new Creator<DialogResult>() {
        @Override
        public DialogResult createFromParcel(Parcel source) {
            return new DialogResult(source);
        }

        @Override
        public DialogResult[] newArray(int size) {
            return new DialogResult[size];
        }
    };
}
