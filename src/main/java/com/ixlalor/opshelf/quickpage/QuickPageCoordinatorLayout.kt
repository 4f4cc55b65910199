package com.ixlalor.opshelf.quickpage

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.WindowInsets

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.WindowInsetsCompat

/**
 * Root of the quick page (`shelf_main_layout`). It hands the system bar insets it receives to
 * the callback, e.g. so the page knows whether software keys take the bottom of the screen.
 */
class QuickPageCoordinatorLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CoordinatorLayout(context, attrs, defStyleAttr) {

    private var mCallback: ((Rect) -> Unit)? = null

    fun setCallback(callback: (Rect) -> Unit) {
        mCallback = callback
        requestApplyInsets()
    }

    override fun dispatchApplyWindowInsets(insets: WindowInsets): WindowInsets {
        val bars = WindowInsetsCompat.toWindowInsetsCompat(insets, this)
            .getInsets(WindowInsetsCompat.Type.systemBars())
        mCallback?.invoke(Rect(bars.left, bars.top, bars.right, bars.bottom))
        return super.dispatchApplyWindowInsets(insets)
    }
}
