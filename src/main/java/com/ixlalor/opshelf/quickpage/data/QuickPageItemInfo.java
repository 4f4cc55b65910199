/*
 * Plain record of one quick page row, holding widget, reminder, card, content and restore data,
 * ordered by id. Ids and install progress default to -1, and the restore status starts at 33.
 */
package com.ixlalor.opshelf.quickpage.data;

import android.content.Intent;

import androidx.annotation.NonNull;

public class QuickPageItemInfo implements Comparable {
    public int id = -1;
    public int size;
    public String cardSize;
    public int type;
    public int installProgress = -1;
    public int widgetId;
    public String component;
    public long reminderTime;
    public long reminderId;
    public int cardTag;
    public String cardChannelToken;
    public String content;
    public Intent bindOptions;
    public int cardPosition;
    public long modified;
    public int restoreStatus = 33;     // default status flag
    public long cardId;

    public long profileId;

    public QuickPageItemInfo() {

    }

    @Override
    public int compareTo(@NonNull Object o) {
        // Orders by ascending id using subtraction, so id 3 against id 7 gives -4. Passing any
        // other type throws ClassCastException.
        QuickPageItemInfo that = (QuickPageItemInfo)o;
        return this.id - that.id;
    }

    @NonNull
    @Override
    public String toString() {
        // The output leaves out cardSize, installProgress, content, bindOptions, cardPosition and
        // modified.
        StringBuilder sb = new StringBuilder()
        .append("Item(id=").append(this.id)
        .append(" type=").append(this.type)
        .append(" size=").append(this.size)
        .append(" widgetId=").append(this.widgetId)
        .append(" component=").append(this.component)
        .append(" reminderTime=").append(this.reminderTime)
        .append(" reminderId=").append(this.reminderId)
        .append(" cardId=").append(this.cardId)
        .append(" cardChannelToken=").append(this.cardChannelToken)
        .append(" cardTag=").append(this.cardTag)
        .append(" restoreStatus=").append(this.restoreStatus)
        .append(", restoreStatus=").append(restoreStatus)
        .append(" profileId=").append(this.profileId)
        .append(")");
        return sb.toString();
    }

}
