/*
 * Keeps a view's parent from intercepting touches from the first event until ACTION_UP, and
 * returns false so the view still handles every event itself.
 */
package com.ixlalor.opshelf.quickpage.memo.ui.fragments

import android.view.MotionEvent
import android.view.View

internal object EditTextTouchListener : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        v.parent.requestDisallowInterceptTouchEvent(true)
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_UP -> v.parent.requestDisallowInterceptTouchEvent(false)
        }
        return false
    }
}
