/*
 * Hosts the memo editor and the reminder pickers as panels inside a MemoDialogFragment and reports
 * the outcome to the application's quickPage. The launch intent's dialog_type extra picks the
 * flow: 1 opens the memo editor and 2 opens a date picker. Fragments are given this activity as
 * their BottomSheetDailogListener. A picked date is stored in mDailogReminderInfo and the time
 * picker is swapped in. The picked time then either saves the reminder at once or returns to a
 * rebuilt editor that carries it. Saving sends an accepted DialogResult to onDailogAccepted, and
 * cancelling calls onDailogCancelled; either way the panel is dismissed, and the activity finishes
 * whenever it stops.
 */
package com.ixlalor.opshelf.quickpage.memo.ui

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import com.garberex.appcompat.dialog.app.COUIAlertDialog
import com.garberex.appcompat.dialog.panel.COUIPanelFragment
import com.ixlalor.opshelf.R
import com.ixlalor.opshelf.ShelfApplication
import com.ixlalor.opshelf.activities.BaseActivity
import com.ixlalor.opshelf.quickpage.Utilities
import com.ixlalor.opshelf.quickpage.data.DialogResult
import com.ixlalor.opshelf.quickpage.memo.data.DialogResultReminderInfo
import com.ixlalor.opshelf.quickpage.memo.ui.fragments.DatePickerDailogFragment
import com.ixlalor.opshelf.quickpage.memo.ui.fragments.MemoDialogFragment
import com.ixlalor.opshelf.quickpage.memo.ui.fragments.TimePickerDailogFragment
import com.ixlalor.opshelf.quickpage.memo.ui.fragments.WriteMemoDailogFragment

class MemoDailogActivity : BaseActivity(), BottomSheetDailogListener,
    DialogInterface.OnClickListener {
    /**
     * Used both as the log tag and as the fragment-manager tag when the panel is shown.
     */
    private val TAG = MemoDailogActivity::class.java.canonicalName
    /**
     * The single panel currently shown. showNoteBottomSheet dismisses it before creating the next
     * one, and every other use goes through safe calls, so nothing happens while it is null.
     */
    private var mBottomSheetDialogFragment: MemoDialogFragment? = null
    /**
     * Set only by onDatePicked, which is why onTimePicked checks isInitialized before writing the
     * time into it.
     */
    private lateinit var mDailogReminderInfo: DialogResultReminderInfo
    /**
     * Request code matched in onRequestPermissionsResult; results for any other code are ignored.
     */
    private val mRC_PERMISSION = 10000

    /**
     * Values of the dialog_type extra. A missing extra reads as 0, which matches neither flow, so
     * onCreate shows no panel.
     */
    companion object {
        val NOTE_PANNEL_NEW_NOTE_DIALOG = 1
        val NOTE_PANNEL_REMINDER_DIALOG = 2
        val KEY_DIALOG_TYPE = "dialog_type"
        val KEY_DIALOG_TITLE = "dialog_title"
        val KEY_DIALOG_Content = "dialog_content"
        val KEY_DIALOG_Reminder = "dialog_reminder"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var intent: Intent = getIntent()
        var bundle = intent.extras
        bundle?.let {
            if (it.getInt(KEY_DIALOG_TYPE, 0) ===
                NOTE_PANNEL_NEW_NOTE_DIALOG
            ) {
                getWriteMemoFragment()?.let {
                    showNoteBottomSheet(it)
                }
                return
            }
        }
        bundle?.let {
            if (it.getInt(KEY_DIALOG_TYPE, 0) ===
                NOTE_PANNEL_REMINDER_DIALOG
            ) {
                // The reminder flow starts at the date picker; onDatePicked later swaps in the
                // time picker within the same panel.
                var timePicker =
                    DatePickerDailogFragment.newInstance()
                timePicker.setListener(this)
                showNoteBottomSheet(timePicker)
            }
        }

    }

    /**
     * Builds a new editor from the launch extras on every call, so its title, content and reminder
     * date always come from the intent; getLong yields 0 when no reminder date was passed. It
     * returns null unless the type is new note, so callers in the reminder flow get nothing to
     * show.
     */
    fun getWriteMemoFragment(): WriteMemoDailogFragment? {
        var intent: Intent = getIntent()
        var bundle = intent.extras
        bundle?.let {
            if (it.getInt(KEY_DIALOG_TYPE, 0) ===
                NOTE_PANNEL_NEW_NOTE_DIALOG
            ) {
                var title = it.getString(KEY_DIALOG_TITLE)
                var content = it.getString(KEY_DIALOG_Content)
                var reminderDate = it.getLong(KEY_DIALOG_Reminder)
                var writeMemoDailogFragment = WriteMemoDailogFragment.newInstance(
                    title, content, reminderDate
                )
                writeMemoDailogFragment.setListener(this)
                return writeMemoDailogFragment
            }
            return null
        }
        return null
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Dismisses any panel already shown and hosts the given fragment in a new MemoDialogFragment,
     * so at most one panel is tracked at a time.
     */
    fun showNoteBottomSheet(fragment: COUIPanelFragment?) {
        mBottomSheetDialogFragment?.let {
            it.dismiss()
        }
        mBottomSheetDialogFragment = MemoDialogFragment()
        mBottomSheetDialogFragment?.setListener(this)
        mBottomSheetDialogFragment?.setMainPanelFragment(fragment)
        mBottomSheetDialogFragment?.show(getSupportFragmentManager(), TAG)
    }

    /**
     * Finishing here means the flow is not resumed once the activity leaves the foreground.
     */
    override fun onStop() {
        super.onStop()
        finish()
    }

    /**
     * Tells quickPage the dialog was cancelled and dismisses the panel. The type may be null when
     * the intent had no extras.
     */
    fun onDailogClose(dailogType: Int?) {
        var quickPage = (getApplicationContext() as ShelfApplication).quickPage
        var dailogResult = DialogResult()
        dailogResult.isAccepted = false
        dailogType?.let {
            dailogResult.dailogType = it
        }
        quickPage.onDailogCancelled(null)
        mBottomSheetDialogFragment?.dismiss()
    }

    /**
     * date and reminder interface methods
     */
    override fun onDatePicked(year: Int, month: Int, day: Int) {
        // A new reminder object is made for each date pick, so any earlier date or time is
        // discarded when the user picks again.
        mDailogReminderInfo = DialogResultReminderInfo()
        mDailogReminderInfo.setDateSelectYear(year)
        mDailogReminderInfo.setDateSelectMonth(month)
        mDailogReminderInfo.setDateSelectDay(day)

        // The time picker replaces the date picker inside the same panel instead of opening a new
        // one.
        var timePicker = TimePickerDailogFragment.newInstance()
        timePicker.setListener(this)
        replaceFragment(timePicker)
    }

    override fun onTimePicked(hour: Int, minute: Int) {
        if (this::mDailogReminderInfo.isInitialized) {
            mDailogReminderInfo.setTimeSelectHour(hour)
            mDailogReminderInfo.setTimeSelectMinute(minute)
        } else Log.e(TAG, "reminderInfo not initialized")
        // The launch type decides where the finished reminder goes: type 2 saves it at once, type
        // 1 returns to the editor with it, and any other type does nothing.
        var intent: Intent = getIntent()
        var bundle = intent.extras
        var dailog_type: Int? = bundle?.getInt(KEY_DIALOG_TYPE, 0)
        when (dailog_type) {
            NOTE_PANNEL_REMINDER_DIALOG
            -> {
                saveReminderInfo(mDailogReminderInfo)
            }
            NOTE_PANNEL_NEW_NOTE_DIALOG
            -> {
                var dailogFragment = getWriteMemoFragment()
                dailogFragment?.let {
                    // The editor is rebuilt from the intent and placed in the panel, and only then
                    // given the reminder.
                    replaceFragment(it)
                    it.setReminderInfo(mDailogReminderInfo)
                }
            }
        }
    }

    override fun onChipClicked() {
        // The old panel's listener is cleared first, so if dismissing it in showNoteBottomSheet
        // raises onDialogDismiss, the flow is not closed as cancelled.
        mBottomSheetDialogFragment?.setListener(null)
        var timePicker = DatePickerDailogFragment.newInstance()
        timePicker.setListener(this)
        mBottomSheetDialogFragment?.setCloseActivity(true)
        showNoteBottomSheet(timePicker)
        mBottomSheetDialogFragment?.setListener(this)
    }

    override fun onDialogDismiss() {
        // Dismissing a picker leads back to a rebuilt editor instead of closing. In the reminder
        // flow getWriteMemoFragment returns null, so nothing is replaced and the method returns
        // without reporting cancellation.
        var dailogFragment = mBottomSheetDialogFragment?.getCurrentFragment()
        if (dailogFragment is DatePickerDailogFragment
            || dailogFragment is TimePickerDailogFragment
        ) {
            var dailogFragment = getWriteMemoFragment()
            dailogFragment?.let {
                replaceFragment(it)
            }
            return
        }
        // Any other current fragment, such as the editor, ends the whole flow as cancelled.
        var bundle: Bundle? = getIntent().getExtras()
        var dailogType: Int? = bundle?.getInt(KEY_DIALOG_TYPE, 0)
        onDailogClose(dailogType)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores which of the three known panels is showing under "fragment" and sets
        // isDialogShowing. For any other fragment, or when there is no panel, nothing is added.
        var fragment = mBottomSheetDialogFragment?.getCurrentFragment()
        var fragmentName: String? = null
        if (fragment is WriteMemoDailogFragment) {
            fragmentName = WriteMemoDailogFragment.TAG
        } else if (fragment is DatePickerDailogFragment) {
            fragmentName = DatePickerDailogFragment.TAG
        } else if (fragment is TimePickerDailogFragment) {
            fragmentName = TimePickerDailogFragment.TAG
        }
        fragmentName?.let {
            outState.putString("fragment", it)
            outState.putBoolean("isDialogShowing", true)
        }
    }


    /**
     * While the panel is being swapped its listener is null, so any callback it raises during the
     * swap does not reach this activity; afterwards the listener points back here.
     */
    fun replaceFragment(bottomSheetDialog: COUIPanelFragment) {
        mBottomSheetDialogFragment?.setListener(null)
        mBottomSheetDialogFragment?.replacePanelFragment(bottomSheetDialog)
        mBottomSheetDialogFragment?.setListener(this)
    }

    /**
     * Sends an accepted new-note result holding the title, content and reminder to quickPage, then
     * dismisses the panel. A null reminderInfo is passed through unchanged.
     */
    override fun onSaveNotes(title: String, content: String, reminderInfo: DialogResultReminderInfo?) {
        var dialogResult = DialogResult()
        dialogResult.inputText = content
        dialogResult.noteTitle = title
        dialogResult.reminderInfo = reminderInfo
        Log.d(
            TAG, " save memo: title" + title
                    + " , content" + content
        )
        dialogResult.isAccepted = true
        dialogResult.dailogType = NOTE_PANNEL_NEW_NOTE_DIALOG
        (getApplicationContext() as ShelfApplication).quickPage.onDailogAccepted(dialogResult)
        mBottomSheetDialogFragment?.dismiss()
    }

    /**
     * Does the same as onSaveNotes for the reminder flow; the result carries only the reminder and
     * the reminder type.
     */
    fun saveReminderInfo(reminderInfo: DialogResultReminderInfo) {
        var dialogResult = DialogResult()
        dialogResult.reminderInfo = reminderInfo
        dialogResult.isAccepted = true
        dialogResult.dailogType = NOTE_PANNEL_REMINDER_DIALOG
        (getApplicationContext() as ShelfApplication).quickPage.onDailogAccepted(dialogResult)
        mBottomSheetDialogFragment?.dismiss()
    }

    /**
     * Handles the buttons of the permission alert built in onRequestPermissionsResult.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            // Cancel ends the reminder flow entirely. In a new-note flow it closes only the alert,
            // and the panel stays.
            DialogInterface.BUTTON_NEGATIVE -> {
                var intent: Intent = getIntent()
                var bundle = intent.extras
                if (bundle != null && bundle.getInt(KEY_DIALOG_TYPE, 0) ===
                    NOTE_PANNEL_REMINDER_DIALOG
                ) {
                    onDailogClose(NOTE_PANNEL_REMINDER_DIALOG)
                } else dialog.dismiss()
            }
            DialogInterface.BUTTON_POSITIVE -> {
                dialog.dismiss()
                Utilities.openSystemSettings(this)
            }
        }
    }

    /**
     * Pairs each grant result with its permission and stops at the first denial. If no rationale
     * should be shown, an alert offers the settings screen; otherwise the reminder flow closes as
     * cancelled and a new-note flow is left as it is. For example, results [GRANTED, DENIED] stop
     * at the second entry, while [GRANTED, GRANTED] fall through to the date picker.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == mRC_PERMISSION) {
            var intent: Intent = getIntent()
            var bundle = intent.extras
            for ((grantResult, permission) in grantResults.zip(permissions)) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    Log.d(TAG, "permisions denied " + permission)
                    if (!shouldShowRequestPermissionRationale(permission)) {
                        var rational =
                            getString(R.string.permission_dailog_calendar_text)
                        var dialog =
                            COUIAlertDialog.Builder(this)
                                .setTitle(R.string.permission_dialog_title)
                                .setMessage(rational)
                                .setPositiveButton(
                                    R.string.permission_dialog_setting,
                                    this
                                )
                                .setNegativeButton(R.string.cancel, this).create()
                        dialog.show()
                        return
                    }
                    bundle?.let {
                        if (it.getInt(KEY_DIALOG_TYPE, 0) ===
                            NOTE_PANNEL_REMINDER_DIALOG
                        ) {
                            onDailogClose(NOTE_PANNEL_REMINDER_DIALOG)
                        }
                    }
                    return
                }
            }
            // An interrupted request delivers empty results and is treated as cancelled.
            if (grantResults.isEmpty()) return
            // Every permission was granted.
            var timePicker =
                DatePickerDailogFragment.newInstance()
            timePicker.setListener(this)
            // The date picker replaces the current panel fragment, which starts the date step and
            // then the time step.
            replaceFragment(timePicker)
        }
    }
}
