/*
 * Callbacks for the memo dialog flow: a picked date, a picked time, dismissal, a chip tap, and
 * saving a title and content with an optional reminder.
 */
package com.ixlalor.opshelf.quickpage.memo.ui

import com.ixlalor.opshelf.quickpage.memo.data.DialogResultReminderInfo

interface BottomSheetDailogListener {
    fun onDatePicked(year: Int, month: Int, day: Int)
    fun onTimePicked(hour: Int, minute: Int)
    fun onDialogDismiss()
    fun onChipClicked()
    fun onSaveNotes(
        title: String,
        content: String,
        reminderInfo: DialogResultReminderInfo?
    )
}
