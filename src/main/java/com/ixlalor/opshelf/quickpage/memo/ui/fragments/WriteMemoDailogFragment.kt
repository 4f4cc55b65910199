/*
 * Runs a bottom-sheet panel for writing a memo with a title field, a content field, a reminder
 * chip and two bottom buttons. newInstance packs title, content and reminder millis into
 * arguments, onCreate reads them back, and initView inflates the layout, fills the fields and
 * turns a positive reminder into a DialogResultReminderInfo. Chip taps, cancel, save and the back
 * key are passed to the BottomSheetDailogListener given through setListener; until setListener is
 * called, these actions do nothing. The reminder chip switches between an unset state
 * (resetReminderInfo) and a state showing the set time (setReminderInfo). When the fragment
 * detaches, the typed text is copied into the host activity's intent extras.
 */
package com.ixlalor.opshelf.quickpage.memo.ui.fragments

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.garberex.appcompat.dialog.panel.COUIPanelFragment
import com.garberex.appcompat.widget.COUIChip
import com.ixlalor.opshelf.quickpage.R
import com.ixlalor.opshelf.quickpage.Utilities
import com.ixlalor.opshelf.quickpage.memo.data.DialogResultReminderInfo
import com.ixlalor.opshelf.quickpage.memo.ui.BottomSheetDailogListener
import com.ixlalor.opshelf.quickpage.memo.ui.MemoDailogActivity
import java.util.Calendar

class WriteMemoDailogFragment : COUIPanelFragment() , View.OnClickListener, TextWatcher {

    /**
     * These three fields hold the arguments from onCreate until initView copies them into the
     * views; a reminder of 0 means no reminder.
     */
    private var mNoteTitle: String? = null
    private var mContent: String? = null
    private var mReminder: Long = 0

    private lateinit var mTitleEditText : EditText
    private lateinit var mContentEditText : EditText
    private lateinit var mReminderChip : COUIChip
    private lateinit var mBottomSheetDailogListener : BottomSheetDailogListener

    private var mReminderInfo: DialogResultReminderInfo? = null
    private var instanceTag = WriteMemoDailogFragment::class.java.canonicalName

    companion object {
        var TAG = WriteMemoDailogFragment::class.java.canonicalName

        /**
         * When reminder is null, no "reminder" key is stored, so onCreate reads 0 and no reminder
         * is shown.
         */
        fun newInstance(noteTitle: String?, content: String?, reminder: Long?):
                WriteMemoDailogFragment {
            val args = Bundle()
            args.putString("title", noteTitle)
            args.putString("content", content)
            if (reminder != null) {
                args.putLong("reminder", reminder)
            }
            val fragment = WriteMemoDailogFragment()
            fragment.setArguments(args)
            return fragment
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initiate of the fragment
        mNoteTitle = getArguments()?.getString("title")
        mContent = getArguments()?.getString("content")
        // Bundle.getLong gives 0 for a missing key, and the elvis covers a missing arguments
        // bundle, so mReminder is 0 in both cases.
        mReminder = getArguments()?.getLong("reminder") ?: 0
    }

    override fun onClick(v: View?) {
        when (v?.getId()) {
            // Each branch checks isInitialized first, because touching an unset lateinit listener
            // would throw.
            R.id.memo_dailog_chip ->
                if (::mBottomSheetDailogListener.isInitialized) {
                    mBottomSheetDailogListener.onChipClicked()
                }
            android.R.id.button2 ->
                if (::mBottomSheetDailogListener.isInitialized) {
                    mBottomSheetDailogListener.onDialogDismiss()
                }
            // Save sends nothing while the content field is empty; an empty title is sent as "".
            android.R.id.button3 ->
                if (::mBottomSheetDailogListener.isInitialized) {
                    if (!TextUtils.isEmpty(mContentEditText.getText())) {
                        val title = if (mTitleEditText.getText() != null) {
                            mTitleEditText.getText().toString()
                        } else {
                            ""
                        }
                        mBottomSheetDailogListener.onSaveNotes(
                            title, mContentEditText.getText().toString(), mReminderInfo
                        )
                    }
                }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    /**
     * Only the content field registers this watcher, so the title alone never enables saving.
     */
    override fun afterTextChanged(s: Editable?) {
        var enabled = !TextUtils.isEmpty(s);
        enableSaveButton(enabled)
        enableChip(enabled)
    }

    override fun initView(view: View) {
        getToolbar().setVisibility(View.GONE)
        // Inflating needs the activity; without one, customView is null, the block at 129 is
        // skipped and the lateinit views stay unset, which is why other methods check
        // isInitialized.
        val customView = activity?.let { LayoutInflater.from(it).inflate(R.layout.dialog_panel_layout, null, false) }
        val contentLayout = getContentView() as? ViewGroup;
        contentLayout?.addView(customView)
        initOnBackKeyListener();

        setBottomButtonBar(
                getString(R.string.cancel_str), this,
                getString(R.string.save_str), this, null, null
        )

        customView?.let {
            mTitleEditText = it.findViewById(R.id.memo_dailog_title)
            mContentEditText = it.findViewById(R.id.memo_dailog_content)
            mReminderChip = it.findViewById(R.id.memo_dailog_chip)

            // The watcher is attached before the content is filled in, so setText at 142 fires
            // afterTextChanged and enables saving.
            mContentEditText.addTextChangedListener(this)
            mReminderChip.setOnClickListener(this)

            if (!TextUtils.isEmpty(mNoteTitle)) {
                mTitleEditText.setText(mNoteTitle)
            }

            if (!TextUtils.isEmpty(mContent)) {
                mContentEditText.setText(mContent)
            } else {
                // Empty preset content fires no text change, so saving has to be disabled here.
                enableSaveButton(false)
            }

            // Splits the millis into fields in the default time zone; Calendar.MONTH is
            // zero-based, so a March time stores month 2.
            if (mReminder > 0) {
                var calendar = Calendar.getInstance()
                calendar.setTimeInMillis(mReminder)
                mReminderInfo = DialogResultReminderInfo().apply {
                    setDateSelectYear(calendar.get(Calendar.YEAR))
                    setDateSelectMonth(calendar.get(Calendar.MONTH))
                    setDateSelectDay(calendar.get(Calendar.DAY_OF_MONTH))
                    setTimeSelectHour(calendar.get(Calendar.HOUR_OF_DAY))
                    setTimeSelectMinute(calendar.get(Calendar.MINUTE))
                }

                setReminderInfo(mReminderInfo!!)
            }
            setEditText(mTitleEditText)
            setEditText(mContentEditText)

            mContentEditText.requestFocus()

        }
    }

    /**
     * Clears the stored reminder and returns the chip to its unset label and padding, hiding the
     * close icon and making a plain chip tap call onChipClicked again.
     */
    fun resetReminderInfo() {
        mReminderInfo = null
        if (::mReminderChip.isInitialized) {
            mReminderChip.setText(getString(R.string.set_reminder))
            mReminderChip.setTextEndPadding(getResources().getDimension(R.dimen.reminder_chip_text_padding_end))
            mReminderChip.setCloseIconVisible(false)
            mReminderChip.setOnClickListener(this)
        }
    }

    /**
     * The reminder is stored even when the chip view does not exist yet. Once the chip exists, it
     * shows the time formatted as "MMM dd, hh:mm aaa", and its plain click is removed so that only
     * the close icon responds, which resets the reminder.
     */
    fun setReminderInfo(reminderInfo: DialogResultReminderInfo) {
        mReminderInfo = reminderInfo
        val localTime = Utilities.convertTimeToString(
                reminderInfo.getDateSelectYear(),
                reminderInfo.getDateSelectMonth(),
                reminderInfo.getDateSelectDay(),
                reminderInfo.getTimeSelectHour(),
                reminderInfo.getTimeSelectMinute(),
                "MMM dd, hh:mm aaa")
        Log.d(instanceTag, "reminder time $localTime")
        if (::mReminderChip.isInitialized) {
            mReminderChip.setText(localTime)
            mReminderChip.setCloseIconVisible(true)
            mReminderChip.setTextEndPadding(getResources().getDimension(R.dimen.reminder_chip_text_padding_end_with_reminder))
            mReminderChip.setOnClickListener(null)
            mReminderChip.setOnCloseIconClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    resetReminderInfo()
                }
            })
        }
    }

    /**
     * The null check covers calls made before the button bar exists.
     */
    fun enableSaveButton(enable: Boolean) {
        if (getCenterButton() != null) {
            getCenterButton().setEnabled(enable)
        }
    }

    fun enableChip(enable: Boolean) {
    }

    fun setListener(bottomSheetDailogListener: BottomSheetDailogListener) {
        this.mBottomSheetDailogListener = bottomSheetDailogListener;
    }

    private fun setEditText(editText: EditText) {
        //this can restrict the scroll event of the scroll view, so that you can scroll the content inside
        editText.setOnTouchListener(EditTextTouchListener)
    }

    override fun onResume() {
        super.onResume();
        // Hiding the divider is posted so it runs after the current layout pass; the layout is
        // checked again because it may be gone by the time the runnable runs.
        if (getDraggableLinearLayout() != null) {
            getDraggableLinearLayout()?.post(Runnable {
                if (getDraggableLinearLayout() != null) {
                    getDraggableLinearLayout()?.setDividerVisibility(false)
                }
            })

        }
    }

    override fun onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Copies the current title and content into the extras under MemoDailogActivity's keys and
     * merges them back with putExtras; if the intent has no extras, nothing is stored.
     */
    override fun onDetach() {
        super.onDetach()

        //Store the entered text in the hosting activity's intent.
        var resultIntent = activity?.getIntent()?.getExtras()
        if (resultIntent != null) {
            if (::mTitleEditText.isInitialized) {
                resultIntent.putString(MemoDailogActivity.KEY_DIALOG_TITLE, mTitleEditText.getText().toString())
            }

            if (::mContentEditText.isInitialized) {
                resultIntent.putString(MemoDailogActivity.KEY_DIALOG_Content, mContentEditText.getText().toString())
            }

            activity?.getIntent()?.putExtras(resultIntent!!);
        }
    }

    /**
     * Back is consumed only on ACTION_UP, where it asks the listener to dismiss; ACTION_DOWN and
     * other keys return false and are left to default handling.
     */
    private fun initOnBackKeyListener() {
        val keyListener =
        DialogInterface.OnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_UP) {
                    if (::mBottomSheetDailogListener.isInitialized) {
                        mBottomSheetDailogListener.onDialogDismiss()
                    }
                    return@OnKeyListener true
                }
            }
            false
        }
        setDialogOnKeyListener(keyListener)
    }
}
