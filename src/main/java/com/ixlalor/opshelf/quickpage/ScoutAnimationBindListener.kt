/*
 * Builds the quick page's enter animation when the layout animator controller binds items. For
 * position 0 with a visible search bar it queues the scout bar's enter animator, mirrors its alpha
 * onto the header, and returns the list item delay so later items start after it; every other bind
 * returns zero. When binding completes it queues a vertical slide-in of the whole page view.
 */
package com.ixlalor.opshelf.quickpage

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.util.Log
import android.view.View
import com.ixlalor.opshelf.anim.ShelfLayoutAnimatorController
import com.ixlalor.opshelf.anim.WindowAnimation
import com.ixlalor.opshelf.quickpage.swipedowntoaccess.ShelfAnimationConfig

internal class ScoutAnimationBindListener(private val quickPage: QuickPage) :
    ShelfLayoutAnimatorController.IAnimationBindListener {

    override fun onAnimationBind(position: Int, duration: Long): Long {
        if (position == 0 && quickPage.mSearchBar!!.visibility == View.VISIBLE) {
            val scoutAnimator: Animator =
                quickPage.controller!!.prepareEnterAnimation(
                    quickPage.mSearchBar!!.scoutBar,
                    ShelfAnimationConfig.VERTICAL.LIST_ITEM_ANIMATION_DELAY
                )
            // Header alpha follows the scout bar's alpha only for value animators, starting from 0
            // so the header stays hidden until the first update.
            if (scoutAnimator is ValueAnimator) {
                quickPage.updateHeaderAlpha(0f)
                scoutAnimator.addUpdateListener(
                    ValueAnimator.AnimatorUpdateListener { animation ->
                        quickPage.updateHeaderAlpha(quickPage.mSearchBar!!.scoutBar.alpha)
                    })
                Log.d("QuickPage", WindowAnimation.LOG_TAG + " - Adding scout animation")
                quickPage.controller!!.addAnimation(scoutAnimator)
                // Cancel and end both restore full header alpha, so an interrupted scout animation
                // does not leave the header transparent.
                scoutAnimator.addListener(object : AnimatorListenerAdapter() {

                    override fun onAnimationCancel(animation: Animator?) {
                        super.onAnimationCancel(animation)
                        Log.d("QuickPage", WindowAnimation.LOG_TAG + " - Scout animation Cancel")
                        quickPage.updateHeaderAlpha(1f)
                    }

                    override fun onAnimationEnd(animation: Animator?, isReverse: Boolean) {
                        Log.d("QuickPage", WindowAnimation.LOG_TAG + " - Scout animation End")
                        quickPage.updateHeaderAlpha(1f)
                    }
                })
            }
            return ShelfAnimationConfig.VERTICAL.LIST_ITEM_ANIMATION_DELAY
        } else {
            return 0
        }
    }

    override fun onAnimationBindComplete(delay: Long) {
        val animationController = quickPage.controller!!
        // Slides the page view along Y from START_SLIDE_IN to END_SLIDE_IN, queued after all item
        // bindings are done.
        val openAnimator: Animator =
            ObjectAnimator.ofFloat(
                quickPage.mQuickPageView,
                View.TRANSLATION_Y,
                ShelfAnimationConfig.VERTICAL.START_SLIDE_IN,
                ShelfAnimationConfig.VERTICAL.END_SLIDE_IN
            )
        openAnimator.setDuration(ShelfAnimationConfig.VERTICAL.ENTER_ANIMATION_DURATION)
        openAnimator.setInterpolator(ShelfAnimationConfig.VERTICAL.QUICK_PAGE_INTERPOLATOR)
        animationController.addAnimation(openAnimator)
    }
}
