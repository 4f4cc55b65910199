package com.ixlalor.opshelf.anim;

import android.animation.Animator;

/**
 * The window's open/close transition, run in step with the content animation of the page it
 * shows.
 */
public class WindowAnimation {
    public static final String LOG_TAG = "WindowAnimation";

    /** A content animation the window transition can be synced with. */
    public interface ISyncContentAnim {
    }

    private ISyncContentAnim mSyncContentAnim;
    private Animator mContentAnimator;

    /**
     * Takes over the content animation of the attached page so that it runs with the window
     * transition, and starts it.
     */
    public void setSyncContentAnim() {
        if (mSyncContentAnim instanceof ShelfLayoutAnimatorController) {
            mContentAnimator = ((ShelfLayoutAnimatorController) mSyncContentAnim).getContentAnimator();
            if (mContentAnimator != null) {
                mContentAnimator.start();
            }
        }
    }

    /** Stops the transition's content animation where it is. */
    public void cancel() {
        if (mContentAnimator != null) {
            mContentAnimator.cancel();
            mContentAnimator = null;
        }
    }
}
