/*
 * Represents a memo note shown as a quick-page item, with an optional reminder time and event id.
 * Whether the note text is empty decides its behaviour: an empty note uses view type 4, the
 * component "WRITE_NEW_NOTE" and the memo preference key, while a filled note uses view type 16
 * and a component built from its title, text and reminder time. cancelReminder clears the reminder
 * flag, asks MemoUtil to remove the notification using the stored context, then records an
 * analytics event.
 */
package com.ixlalor.opshelf.quickpage.memo.data;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.tools.r8.GeneratedOutlineSupport;
import com.ixlalor.opshelf.R;
import com.ixlalor.opshelf.datacollection.AnalyticHelper;
import com.ixlalor.opshelf.quickpage.data.QuickPageItem;
import com.ixlalor.opshelf.quickpage.memo.MemoUtil;

import java.util.Locale;

public class MemoItem extends QuickPageItem {

    public final String LOG_TAG = MemoItem.class.getSimpleName();

    public Context mContext;
    public boolean mHasAddedReminder;
    public long mReminderId;
    public String mNoteText;
    public String mNoteTitle;
    public long mReminderTime;
    public long mModified;
    public int mSize;

    @Override
    public boolean isVerticalResizable() {
        return false;
    }

    @Override
    public String getContent() {
        return this.mNoteText.isEmpty() ? "" : this.mNoteText;
    }

    @Override
    public String getTitle() {
        return this.mNoteTitle;
    }

    @Override
    public int getPreferenceKey() {
        // Only an empty note reports the memo preference key; a note with text reports 0.
        if (TextUtils.isEmpty(this.mNoteText)) {
            return R.string.pref_key_memo;
        }
        return 0;
    }

    @Override
    public void onAdd() {
    }

    public MemoItem(int id, String titleText, String msgText, long time, long eventId) {
        this.mId = id;
        this.mNoteTitle = titleText;
        this.mNoteText = msgText;
        this.mReminderTime = time;
        this.mReminderId = eventId;
    }

    /**
     * The index becomes mId, which getIndex returns.
     */
    public MemoItem(Context context, String noteTitle, String msg, long time, long eventId, long modified, int size, int index) {
        this.mContext = context;
        this.mId = index;
        this.mModified = modified;
        this.mSize = size;
        this.mReminderId = eventId;
        this.mModified = modified;
        this.mNoteTitle = noteTitle;
        // A null message becomes an empty string, so isEmpty and getContent can read it, and the
        // reminder time becomes -1.
        if (msg != null) {
            this.mNoteText = msg;
            // Only a positive time counts as a reminder: time 0 gives mReminderTime -1 and
            // mHasAddedReminder false.
            if (time > 0) {
                this.mReminderTime = time;
                this.mHasAddedReminder = true;
            } else {
                this.mReminderTime = -1;
                this.mHasAddedReminder = false;
            }
        } else {
            this.mNoteText = "";
            this.mReminderTime = -1;
        }
        this.mVerticalResizable = false;
    }

    @Override
    public int getViewType() {
        // Text present gives view type 16; empty text gives 4, which getComponent maps to the
        // write-new-note entry.
        if (!TextUtils.isEmpty(this.mNoteText)) {
            return 16;
        }
        return 4;
    }

    @Override
    public boolean isEmpty() {
        return this.mNoteText.isEmpty();
    }

    @Override
    public void loadData() {
    }

    @Override
    public int getSize() {
        return this.mSize;
    }

    @Override
    public int getIndex() {
        return this.mId;
    }

    @Override
    public String getComponent() {
        if (getViewType() == 4) {
            return "WRITE_NEW_NOTE";
        }
        // For example, title "Shop", text "milk" and no reminder give "Shop:milk:-1".
        return this.mNoteTitle + ":" + this.mNoteText + ":" + this.mReminderTime;
    }

    @Override
    public void onRemove() {
        GeneratedOutlineSupport.appendAndLogWarning(GeneratedOutlineSupport.newStringBuilder("NotePanel removed, content: "),
                this.mNoteText, this.LOG_TAG);
    }

    @Override
    public void bindItem() {
    }

    @Override
    public void setSize(int size) {
        this.mSize = size;
    }

    @Override
    @NonNull
    public String toString() {
        return String.format(Locale.getDefault(), "NotePanel{id=%d, size=%d, modified=%d, reminderTime=%d, reminderId=%d}", new Object[]{Integer.valueOf(this.mId), Integer.valueOf(this.mSize), Long.valueOf(this.mModified), Long.valueOf(this.mReminderTime), Long.valueOf(this.mReminderId)});
    }

    public void cancelReminder() {
        this.mHasAddedReminder = false;
        GeneratedOutlineSupport.appendAndLogWarning(GeneratedOutlineSupport.newStringBuilder("cancelReminder,Id:")
                .append(this.mReminderId).append(" message:").append(this.mNoteText).append(" title:"),
                this.mNoteTitle, this.LOG_TAG);
        // Passes the reminder id, text and title so MemoUtil can find the matching notification to
        // remove.
        MemoUtil.Companion.removeReminderNotification(this.mContext, this.mReminderId, this.mNoteText, this.mNoteTitle);
        // Logs that the reminder was switched off.
        AnalyticHelper.sInstance.putDCSAnalytics("shelf_settings", "shelf_event_0003", "notif_shelf", "OFF");
    }
}
