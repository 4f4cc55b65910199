/*
 * Builds the page's exit animation when the layout animator controller binds item animations. Only
 * the bind for position 0 does work: it queues a slide-out of the page and the search bar's exit
 * animator, and fades the adapter's header view in step with that animator. Every bind returns
 * zero extra delay, and bind completion does nothing.
 */
package com.ixlalor.opshelf.quickpage

import android.animation.Animator
import android.animation.ValueAnimator
import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import com.ixlalor.opshelf.anim.ShelfLayoutAnimatorController

internal class ExitAnimationBindListener(private val quickPage: QuickPage) :
    ShelfLayoutAnimatorController.IAnimationBindListener {

    override fun onAnimationBindComplete(delay: Long) {}

    override fun onAnimationBind(position: Int, delay: Long): Long {
        Log.d("AnimationAddListener", position.toString())
        // Other positions add nothing, so the exit animations are queued only from the first
        // item's bind.
        if (position == 0) {
            quickPage.controller!!.addAnimation(quickPage.slideOut(delay))
            val exitAnimator: Animator =
                quickPage.controller!!.prepareExitAnimation(quickPage.mSearchBar, delay)
            if (exitAnimator is ValueAnimator) {
                // Header alpha is 1 minus the animated fraction, so 0.25 of the way through gives
                // alpha 0.75; the update is skipped while the adapter or its header holder is
                // null.
                exitAnimator.addUpdateListener(
                        ValueAnimator.AnimatorUpdateListener { animation ->
                            if (quickPage.mQuickPageAdapter != null
                                && quickPage.mQuickPageAdapter!!.headerViewHolder != null
                            ) {
                                (quickPage.mQuickPageAdapter!!.headerViewHolder as RecyclerView.ViewHolder)
                                    .itemView.alpha = 1.0f - animation.animatedFraction
                            }
                        }
                    )
            }
            quickPage.controller!!.addAnimation(exitAnimator)
            return 0
        }
        return 0
    }
}
