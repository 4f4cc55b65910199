/*
 * Hosts bottom-sheet panels, keeps the keyboard shown while the sheet is up, and ties its lifetime
 * to the host activity. setMainPanelFragment and replacePanelFragment both record the panel they
 * receive, so getCurrentFragment returns whichever was set last, or null before either call.
 * Cancelling reports onDialogDismiss to the listener, and dismissing hides the keyboard. Detaching
 * finishes the activity without animation unless setCloseActivity(true) was called first.
 */
package com.ixlalor.opshelf.quickpage.memo.ui.fragments

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import com.garberex.appcompat.dialog.panel.COUIBottomSheetDialogFragment
import com.garberex.appcompat.dialog.panel.COUIPanelFragment
import com.ixlalor.opshelf.R
import com.ixlalor.opshelf.quickpage.memo.ui.BottomSheetDailogListener

open class MemoDialogFragment: COUIBottomSheetDialogFragment() {
    companion object {
        val TAG = MemoDialogFragment::class.java.name
    }

    var mCurrentFragment : COUIPanelFragment? = null

    /**
     * False by default, which makes onDetach finish the host activity.
     */
    var mCloseActivity : Boolean = false

    /**
     * Forces the keyboard visible whenever the dialog shows.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        var dailog = super.onCreateDialog(savedInstanceState)

        // The mode is applied once the dialog is shown, when its window exists.
        dailog.setOnShowListener {
            dialog ->
            (dialog as Dialog).window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
        return dailog
    }
    
    var mListener : BottomSheetDailogListener? = null

    fun setListener(listener: BottomSheetDailogListener?) {
        mListener = listener
    }

    /**
     * A sheet tapped or swiped away reports the dismissal, as Cancel and Back do.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        mListener?.onDialogDismiss()
    }

    /**
     * Hides the keyboard through the dialog's own window token. The dialog's dismiss listener is
     * the fragment's, so the keyboard is hidden here.
     */
    override fun onDismiss(dialog: DialogInterface) {
        val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        // A null dialog window passes a null token, and the flags value 0 requests no special
        // hiding behaviour.
        imm?.hideSoftInputFromWindow((dialog as? Dialog)?.window?.decorView?.windowToken, 0)
        super.onDismiss(dialog)
    }

    fun setCloseActivity(closeActivity: Boolean) {
        mCloseActivity = closeActivity
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onDetach() {
        super.onDetach()

        Log.d(TAG, "onDettach")
        // Calling overridePendingTransition right after finish makes the no_anim resources apply
        // to this finish, for both enter and exit.
        if(!mCloseActivity) {
            activity?.finish()
            activity?.overridePendingTransition(R.anim.no_anim, R.anim.no_anim)
        }
    }

    override fun replacePanelFragment(fragment: COUIPanelFragment?) {
        super.replacePanelFragment(fragment)

        // Kept in step with the superclass so callers can ask which panel is on top without
        // tracking it themselves.
        mCurrentFragment = fragment
    }

    override fun setMainPanelFragment(fragment: COUIPanelFragment?) {
        super.setMainPanelFragment(fragment)

        mCurrentFragment = fragment
    }

    fun getCurrentFragment() : COUIPanelFragment? {
        return mCurrentFragment
    }
}
