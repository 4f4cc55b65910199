/*
 * Holds the easing curves, durations and slide offsets for the vertical shelf enter and exit
 * animations, kept as constants on the nested VERTICAL companion.
 */
package com.ixlalor.opshelf.quickpage.swipedowntoaccess

import android.view.animation.Interpolator
import android.view.animation.PathInterpolator

import com.ixlalor.opshelf.anim.Interpolators

class ShelfAnimationConfig {
    class VERTICAL {
        companion object {

            private val WALLPAPER_ANIMATION = 0


            val QUICK_PAGE_INTERPOLATOR: Interpolator = PathInterpolator(0.3f, 0f, 0.1f, 1f)

            val LIST_ITEM_ENTER_INTERPOLATOR: Interpolator = Interpolators.PATH_POINT17_POINT17_POINT1_1
            val LIST_ITEM_EXIT_INTERPOLATOR: Interpolator = PathInterpolator(0.33f, 0f, 0.83f, 0.83f)

            /**
             * WALLPAPER_ANIMATION is 0, so enter takes 320 ms and each list item is delayed 320 /
             * 10 = 32 ms.
             */
            val ENTER_ANIMATION_DURATION = 320L + WALLPAPER_ANIMATION
            val LIST_ITEM_ANIMATION_DELAY = ENTER_ANIMATION_DURATION / 10
            val EXIT_ANIMATION_DURATION = 320L
            /**
             * Items slide from -300 to 0.
             */
            val START_SLIDE_IN = -300f
            val END_SLIDE_IN = 0f

        }
    }
}
