/*
 * Shows a date picker as a bottom-sheet panel and reports the result to a
 * BottomSheetDailogListener set through setListener. initView hides the toolbar, adds the inflated
 * picker layout under the panel's content view, sets up the two bottom buttons with this fragment
 * as their click handler, and hooks the Back key. A click on button3 passes the picker's year,
 * month and day to onDatePicked. Button2 and a released Back key call onDialogDismiss instead.
 * Each path does nothing while the listener is null, so setListener must run before the user acts.
 */
package com.ixlalor.opshelf.quickpage.memo.ui.fragments

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.garberex.appcompat.dialog.panel.COUIPanelFragment
import com.garberex.appcompat.widget.picker.DatePicker
import com.ixlalor.opshelf.R
import com.ixlalor.opshelf.quickpage.memo.ui.BottomSheetDailogListener
import java.util.Calendar

class DatePickerDailogFragment: COUIPanelFragment(), View.OnClickListener {
    companion object {
        var TAG = DatePickerDailogFragment::class.java.canonicalName

        fun newInstance() : DatePickerDailogFragment {
            return DatePickerDailogFragment()
        }
    }

    var mDatePicker : DatePicker? = null
    var mBottomSheetDailogListener : BottomSheetDailogListener? = null

    private fun initOnBackKeyListener() {
        // Only the key-up of Back is consumed and reported. The key-down returns false and passes
        // on, so a single press calls onDialogDismiss once.
        setDialogOnKeyListener { dialog, keyCode, event ->
            if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                if (event.action == KeyEvent.ACTION_UP) {
                    mBottomSheetDailogListener?.onDialogDismiss()
                    return@setDialogOnKeyListener true
                }
            }
            return@setDialogOnKeyListener false
        }
    }

    override fun initView(view: View) {
        var toolbar: ViewGroup = toolbar
        toolbar.visibility = View.GONE
        // Inflating needs the activity. Without one, contentLayout stays null and so does
        // mDatePicker, and button3 then reports nothing.
        var contentLayout = activity?.let {
            LayoutInflater.from(it).inflate(R.layout.fragment_date_picker, null, false)
        }

        var parent = (contentView as? ViewGroup)
        parent?.addView(contentLayout)

        // Both buttons share this fragment's onClick, which tells them apart by view id.
        setBottomButtonBar(getString(R.string.cancel), this, getString(R.string.ok), this,null,null)

        initOnBackKeyListener()

        contentLayout?.let {
            mDatePicker = it.findViewById(R.id.datePicker)
            mDatePicker?.let {
                // Latest selectable date is 31 December 2049
                val maxDate =Calendar.getInstance()
                var maxYear = 2049
                maxDate[maxYear, Calendar.DECEMBER] = 31
                it.setMaxDate(maxDate.timeInMillis)
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The picker's fields are read at click time, so whatever is shown when the button is
            // pressed is what gets reported.
            android.R.id.button3 -> {
                mBottomSheetDailogListener?.let { bottomSheetDailogListener ->
                    mDatePicker?.let{
                        bottomSheetDailogListener.onDatePicked(it.year, it.month, it.dayOfMonth)
                    }
                }
            }
            android.R.id.button2 -> {
                mBottomSheetDailogListener?.let { bottomSheetDailogListener ->
                    bottomSheetDailogListener.onDialogDismiss()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Posting defers the call to the view's message queue, so the divider is hidden after work
        // already pending on that view.
        getDraggableLinearLayout()?.post {
            getDraggableLinearLayout()?.setDividerVisibility(false)
        }
    }

    fun setListener(bottomSheetDailogListener: BottomSheetDailogListener) {
        mBottomSheetDailogListener = bottomSheetDailogListener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
