/*
 * Forwards the end of the exit animation, in either direction, to the quick page's
 * onExitAnimationEnd handler.
 */
package com.ixlalor.opshelf.quickpage

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

internal class ExitAnimationEndListener(private val quickPage: QuickPage) :
    AnimatorListenerAdapter() {

    override fun onAnimationEnd(animator: Animator?, isReverse: Boolean) {
        quickPage.onExitAnimationEnd()
    }
}
