package com.ixlalor.opshelf.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LayoutAnimationController;

import com.ixlalor.opshelf.quickpage.swipedowntoaccess.ShelfAnimationConfig.VERTICAL;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a page's enter or exit animation from its children. bindLayoutAnimation walks the
 * children in mOrder (skipping mExcludeItem) and lets mIAnimationBindListener add animations for
 * each one; every bound child gets the running delay, which grows by what the listener returns.
 * The collected animations then play together as the content animator. A controller binds once;
 * reset() (or canAnimate = true) arms it again.
 */
public class ShelfLayoutAnimatorController implements WindowAnimation.ISyncContentAnim {
    /** LayoutAnimationController.ORDER_NORMAL or ORDER_REVERSE. */
    public int mOrder;
    /** Child index that gets no animation, or -1. */
    public int mExcludeItem = -1;
    public boolean canAnimate = true;
    public IAnimationBindListener mIAnimationBindListener;
    /** Listener of the content animator, attached when it is built. */
    public AnimatorListenerAdapter mAnimatorListenerAdapter;
    /** Run once, when the content animator is ready. */
    public Runnable mRunnable;
    public final List<Animator> animators = new ArrayList<>();

    private Animator mContentAnimator;

    public interface IAnimationBindListener {
        /**
         * Called for the index-th bound child (counting in bind order) with the delay reached so
         * far; returns the delay to add before the following children.
         */
        long onAnimationBind(int index, long time);

        /** Called once after the last child, with the total delay. */
        void onAnimationBindComplete(long time);
    }

    public ShelfLayoutAnimatorController(int order) {
        mOrder = order;
    }

    public void setOrder(int order) {
        mOrder = order;
    }

    public void setExcludeItem(int excludeItem) {
        mExcludeItem = excludeItem;
    }

    /** Drops the collected animations and listeners so the controller can bind again. */
    public void reset() {
        mRunnable = null;
        mExcludeItem = -1;
        canAnimate = true;
        mAnimatorListenerAdapter = null;
        animators.clear();
        mContentAnimator = null;
    }

    public void addAnimation(Animator animator) {
        if (animator != null) {
            animators.add(animator);
        }
    }

    public void bindLayoutAnimation(ViewGroup parent) {
        if (!canAnimate || parent == null) {
            return;
        }
        canAnimate = false;
        long delay = 0;
        int count = parent.getChildCount();
        int bound = 0;
        for (int i = 0; i < count; i++) {
            int child = mOrder == LayoutAnimationController.ORDER_REVERSE ? count - 1 - i : i;
            if (child == mExcludeItem) {
                continue;
            }
            if (mIAnimationBindListener != null) {
                delay += mIAnimationBindListener.onAnimationBind(bound, delay);
            }
            bound++;
        }
        if (mIAnimationBindListener != null) {
            mIAnimationBindListener.onAnimationBindComplete(delay);
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(new ArrayList<>(animators));
        if (mAnimatorListenerAdapter != null) {
            set.addListener(mAnimatorListenerAdapter);
        }
        mContentAnimator = set;
        Runnable runnable = mRunnable;
        mRunnable = null;
        if (runnable != null) {
            runnable.run();
        }
    }

    public boolean isContentReady() {
        return mContentAnimator != null;
    }

    /** The animations collected by the last bind, played together; null before a bind. */
    public Animator getContentAnimator() {
        return mContentAnimator;
    }

    /** Fades the view in, starting after delay. */
    public Animator prepareEnterAnimation(View view, long delay) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f));
        animator.setDuration(VERTICAL.Companion.getENTER_ANIMATION_DURATION());
        animator.setStartDelay(delay);
        animator.setInterpolator(VERTICAL.Companion.getLIST_ITEM_ENTER_INTERPOLATOR());
        return animator;
    }

    /** Fades the view out, starting after delay. */
    public Animator prepareExitAnimation(View view, long delay) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f));
        animator.setDuration(VERTICAL.Companion.getEXIT_ANIMATION_DURATION());
        animator.setStartDelay(delay);
        animator.setInterpolator(VERTICAL.Companion.getLIST_ITEM_EXIT_INTERPOLATOR());
        return animator;
    }
}
