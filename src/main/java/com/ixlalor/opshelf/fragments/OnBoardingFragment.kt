/*
 * Shows the onboarding welcome page and animates it in and out. On first creation, onViewCreated
 * builds a ShelfLayoutAnimatorController whose bind listener adds a background fade at index 0 and
 * a slide-in once binding completes, then passes the controller to MainActivity to run in sync
 * with the window. prepareExitAnimation reuses that controller for a slide-out and background
 * fade-out, while onCreateAnimator fades the whole view out during exit transitions.
 * prepareExitAnimation reads the lateinit mLayoutAnimatorController and onBoardingPage, so it
 * throws if called before onViewCreated has run.
 */
package com.ixlalor.opshelf.fragments

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.ALPHA
import android.view.View.TRANSLATION_Y
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import androidx.fragment.app.Fragment
import com.ixlalor.opshelf.util.ShelfHelpers
import com.garberex.appcompat.widget.COUIButton
import com.ixlalor.opshelf.R
import com.ixlalor.opshelf.activities.MainActivity
import com.ixlalor.opshelf.anim.Interpolators
import com.ixlalor.opshelf.anim.ShelfLayoutAnimatorController
import com.ixlalor.opshelf.quickpage.Utilities
import com.ixlalor.opshelf.quickpage.swipedowntoaccess.ShelfAnimationConfig.VERTICAL

class OnBoardingFragment : Fragment() {
    companion object {
        @JvmField var TAG: String = OnBoardingFragment::class.java.simpleName
    }

    lateinit var onBoardingPage: View;
    lateinit var mContinueBT : COUIButton

    lateinit var mLayoutAnimatorController: ShelfLayoutAnimatorController
    var mPageAnimation: AnimatorSet? = null

    /**
     * Enter transitions, and calls made when there is no view, fall back to the default. An exit
     * fades the view from alpha 1 to 0 over the exit duration.
     */
    override fun onCreateAnimator(transit: Int, enter: Boolean, nextAnim: Int): Animator? {
        val contentView = view
        if (enter || contentView == null) {
            return super.onCreateAnimator(transit, enter, nextAnim)
        }

        return ObjectAnimator.ofPropertyValuesHolder(
            contentView,
            PropertyValuesHolder.ofFloat(ALPHA,1F, 0F)
        ).apply {
            interpolator = Interpolators.PATH_POINT3_0_POINT1_1
            duration = VERTICAL.EXIT_ANIMATION_DURATION
            // The navigation bar background fades in while the page fades out
            addUpdateListener { a ->
                activity?.window?.findViewById<View>(android.R.id.navigationBarBackground)
                    ?.alpha = a.animatedFraction
            }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.onboarding_welcome,container,false)
        mContinueBT = v.findViewById(R.id.onboarding_continue_bt)
        // The click listener is attached only when the host activity implements
        // View.OnClickListener; otherwise the button has no handler.
        if(activity is View.OnClickListener) mContinueBT.setOnClickListener(
            activity as View.OnClickListener)
        return v
    }

    override fun onStop() {
        super.onStop()
        Log.d("LifeCycle", "onStop")
        mPageAnimation?.apply{
            if(isRunning || isPaused)cancel()
        }

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onBoardingPage = view.findViewById(R.id.dummy_anim_view)

        ShelfHelpers.putInt("shelf_launch_complete", 2)

        (onBoardingPage.layoutParams as MarginLayoutParams).also {
            // These margins keep the animated page between the status bar and the navigation bar.
            it.topMargin = Utilities.getStatusBarHeight(context)
            it.bottomMargin = Utilities.getNavigationBarHeight(context)
        }

        // The entry animation runs only on a fresh creation. On a restore, the page is shown in
        // its final state without animating.
        if(savedInstanceState == null){
            mLayoutAnimatorController = ShelfLayoutAnimatorController(
                0
            ).also {
                it.mIAnimationBindListener = object : ShelfLayoutAnimatorController.IAnimationBindListener{
                    // This is called once per bound index. Only index 0 adds the background
                    // fade-in. Returning 0L adds no extra delay value of its own.
                    override fun onAnimationBind(index: Int, time: Long): Long {
                        Log.d("AnimationAddListener", "${index}")
                        when(index){
                            0->{
                                it.addAnimation(prepareBGAnimation(view.findViewById(R.id.onBoardingBg), true))
                            }
                            else -> {}
                        }
                        return 0L
                    }

                    // The slide-in is added only after binding finishes, so it comes after the
                    // background fade in the controller's animator list.
                    override fun onAnimationBindComplete(time: Long){
                        it.addAnimation(prepareSlideAnimation(onBoardingPage, true))
                    }
                }
            }
            onBoardingPage.let{
                    layout->
                mLayoutAnimatorController.bindLayoutAnimation(layout as ViewGroup)
            }
            (activity as MainActivity).attachWindowSyncAnim(mLayoutAnimatorController)
        }else{
            // An idle controller is still created on restore so that the lateinit field is
            // initialized before prepareExitAnimation runs. The background alpha is forced to 1
            // because its fade-in never runs here.
            mLayoutAnimatorController = ShelfLayoutAnimatorController(0)
            view.findViewById<View>(R.id.onBoardingBg).also {
                it.alpha = 1F
            }
        }
    }

/**
 * When enter is true, alpha goes from 0 to 1 over the enter duration; otherwise it goes from 1 to
 * 0 over the exit duration. Both directions share one interpolator.
 */
fun prepareBGAnimation(view: View, enter: Boolean) : Animator{
        return if(enter) {
            ObjectAnimator.ofFloat(view, ALPHA,0F , 1F).apply {
                duration = VERTICAL.ENTER_ANIMATION_DURATION
            }
        }
        else{
            ObjectAnimator.ofFloat(view, ALPHA,1F , 0F).apply {
                duration = VERTICAL.EXIT_ANIMATION_DURATION
            }
        }.also { objectAnimator ->
            objectAnimator.interpolator = Interpolators.PATH_POINT3_0_POINT1_1
        }
}

/**
 * This resets the controller's fields and clears its animators, so the entry animations are not
 * replayed. It then binds a new listener that, at index 0, adds the slide-out and, if the fragment
 * still has a view, the background fade-out. Both are added in the same bind call rather than at
 * completion, so nothing is added in onAnimationBindComplete.
 */
fun prepareExitAnimation(){
    mLayoutAnimatorController.apply {
        mOrder = 1
        mRunnable = null
        mExcludeItem = -1
        canAnimate = true
        mAnimatorListenerAdapter = null
        animators.clear()

        mIAnimationBindListener = object : ShelfLayoutAnimatorController.IAnimationBindListener{
            override fun onAnimationBind(index: Int, time: Long): Long {
                Log.d("AnimationAddListener", "${index}")
                when(index){
                    0-> {
                        addAnimation(prepareSlideAnimation(onBoardingPage,false))
                        this@OnBoardingFragment.view?.let {
                            addAnimation(prepareBGAnimation(it.findViewById(R.id.onBoardingBg), false))
                        }
                    }
                    else->{}
                }
                return 0L
            }

            override fun onAnimationBindComplete(time: Long) {
            }
        }
        onBoardingPage.let{
                layout->
            this.bindLayoutAnimation(layout as ViewGroup)
        }
    }
}
/**
 * When entering, translationY moves from START_SLIDE_IN to END_SLIDE_IN over the enter duration.
 * The exit path swaps those endpoints and uses the exit duration, so the page slides back to where
 * it started.
 */
fun prepareSlideAnimation(layout: View, enter: Boolean) : Animator{
        return if(enter) {
            ObjectAnimator.ofFloat(
                layout, TRANSLATION_Y,
                VERTICAL.START_SLIDE_IN, VERTICAL.END_SLIDE_IN
            ).apply {
                duration = VERTICAL.ENTER_ANIMATION_DURATION
            }
        }else{
            ObjectAnimator.ofFloat(
                layout, TRANSLATION_Y,
                VERTICAL.END_SLIDE_IN, VERTICAL.START_SLIDE_IN
            ).apply {
                duration = VERTICAL.EXIT_ANIMATION_DURATION
            }
        }.also { objectAnimator ->
            objectAnimator.interpolator = Interpolators.PATH_POINT3_0_POINT1_1
        }
}

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
