/*
 * Shows a full-screen onboarding tutorial that loops a slider image drop-in animation, fades in a
 * continue prompt, and finishes the host activity when a finger is lifted anywhere on the layout.
 * onViewCreated sizes the root to the screen, wires the touch handler and starts both animator
 * sets. The sets are kept in fields so onStop can cancel the prompt set and detach the listener
 * that keeps the slider looping.
 */
package com.ixlalor.opshelf.fragments

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ixlalor.opshelf.R
import com.ixlalor.opshelf.anim.Interpolators
import com.ixlalor.opshelf.quickpage.Utilities
import com.ixlalor.opshelf.quickpage.headset.utils.LogUtils

class TutorialFragment : Fragment() {
    companion object {
        @JvmField val TAG: String = TutorialFragment::class.java.simpleName
    }

    lateinit var mAnimationSetSilder: AnimatorSet
    lateinit var mAnimtorSet: AnimatorSet
    lateinit var mSliderAnimatorListener: SliderAnimatorListener

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.onboarding_tutorial, container, false)
    }

    override fun onStop() {
        super.onStop()
        // The isInitialized checks cover onStop being reached before onViewCreated assigned these
        // fields, where reading them would throw.
        if (::mAnimtorSet.isInitialized) {
            if (mAnimtorSet.isStarted) {
                mAnimtorSet.cancel()
            }
        }
        // Detaching the listener ends the loop, because nothing restarts the slider set once its
        // current run ends. The set is assigned just before this listener, so it exists whenever
        // this check passes.
        if (::mSliderAnimatorListener.isInitialized) {
            mAnimationSetSilder.removeListener(mSliderAnimatorListener)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The cast assumes the parent supplies MarginLayoutParams; any other type throws
        // ClassCastException.
        val layoutParams: ViewGroup.MarginLayoutParams =
            view.layoutParams as ViewGroup.MarginLayoutParams
        val size: Point = Utilities.getScreenDimensions(true)
        layoutParams.width = size.x
        layoutParams.height = size.y
        view.layoutParams = layoutParams
        val slider: ImageView = view.findViewById(R.id.onboarding_screen_one_iv) as ImageView
        val continueBT: TextView = view.findViewById(R.id.onboarding_screen_one_tv) as TextView
        val onboardingLayout = view.findViewById(R.id.onboarding_one_layout) as View
        onboardingLayout.layoutDirection = View.LAYOUT_DIRECTION_LTR
        // Returning true for every event also consumes ACTION_DOWN, which is needed for the later
        // ACTION_UP to be delivered here.
        onboardingLayout.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    activity?.finish()
                }
            }
            true
        }
        startSliderAnimation(slider)
        startPromtBoxAnimation(continueBT)
    }

    /**
     * 开启提示框动画
     */
    fun startPromtBoxAnimation(continueBT: TextView) {
        var animatorSet = AnimatorSet()
        mAnimtorSet = animatorSet


        // Timeline: alpha rises from 0 to 1 over 0-240 ms, then the other two animators hold it at
        // 1 from 240 to 3000 ms, so the prompt ends fully visible.
        var animatorFadeIn = ObjectAnimator.ofFloat(continueBT, "alpha", 0f, 1f)
        animatorFadeIn.duration = 240

        var animatorHideShow =
            ObjectAnimator.ofFloat(continueBT, "alpha", 1f, 1f)
        animatorHideShow.duration = 2520
        animatorHideShow.startDelay = 240

        var animatorFadeOut =
            ObjectAnimator.ofFloat(continueBT, "alpha", 1f, 1f)
        animatorFadeOut.duration = 240
        animatorFadeOut.startDelay = 2760

        animatorSet.playTogether(
            animatorFadeIn,
            animatorHideShow,
            animatorFadeOut
        )
        // An interpolator set on the AnimatorSet is applied to each child animator, so every
        // segment is eased separately.
        animatorSet.interpolator =
            Interpolators.PATH_POINT3_0_POINT1_1

        animatorSet.start()
    }

    /**
     * 开启滑动条动画
     */
    fun startSliderAnimation(slider: ImageView) {
        mAnimationSetSilder = AnimatorSet()
        // One 1000 ms cycle: from 480 ms the slider drops from y = -570 to 0 over 420 ms.
        // Meanwhile alpha goes from 0 to 1 at 480-580 ms, holds at 1 until 900 ms, and falls to 0
        // by 1000 ms.
        var animatorTransition = ObjectAnimator.ofFloat(slider, "y", -570f, 0f)
        animatorTransition.duration = 420
        animatorTransition.startDelay = 480

        var animatorFadeIn = ObjectAnimator.ofFloat(slider, "alpha", 0f, 1f)
        animatorFadeIn.duration = 100
        animatorFadeIn.startDelay = 480

        var animatorHideShow = ObjectAnimator.ofFloat(slider, "alpha", 1f, 1f)
        animatorHideShow.duration = 320
        animatorHideShow.startDelay = 580

        var animatorFadeOut =
            ObjectAnimator.ofFloat(slider, "alpha", 1f, 0f)
        animatorFadeOut.duration = 100
        animatorFadeOut.startDelay = 900

        mAnimationSetSilder.playTogether(
            animatorTransition,
            animatorFadeIn,
            animatorHideShow,
            animatorFadeOut
        )
        mAnimationSetSilder.interpolator =
            Interpolators.PATH_POINT3_0_POINT1_1
        mSliderAnimatorListener = SliderAnimatorListener(slider)
        mAnimationSetSilder.addListener(mSliderAnimatorListener)
        mAnimationSetSilder.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class SliderAnimatorListener(val slider: ImageView) : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {
            LogUtils.d(TAG, "mAnimationSetSilder onAnimationRepeat")
        }

        // Restarts the set so the slider animation loops
        override fun onAnimationEnd(animator: Animator) {
            LogUtils.d(TAG, "mAnimationSetSilder onAnimationEnd")
            animator.start()
        }

        override fun onAnimationCancel(animator: Animator) {
            LogUtils.d(TAG, "mAnimationSetSilder onAnimationCancel")
        }

        /**
         * Every cycle, restarts included, begins with the slider hidden and above its end
         * position, because the delayed animators leave the view untouched for the first 480 ms.
         */
        override fun onAnimationStart(animator: Animator) {
            LogUtils.d(TAG, "mAnimationSetSilder onAnimationStart")
            slider.alpha = 0f
            slider.y = -570f
        }
    }
}
