/*
 * Starts the shelf's entry content animation once MainActivity's root view is attached to a
 * window. If the sync-content controller already reports its content ready, the content animator
 * starts at once. Otherwise a runnable is stored in the controller's mRunnable field, for the
 * controller to run when content arrives. MainActivity adds this listener only on a fresh launch,
 * not when restoring saved state.
 */
package com.ixlalor.opshelf.activities;

import android.animation.Animator;
import android.util.Log;
import android.view.View;

import com.ixlalor.opshelf.anim.ShelfLayoutAnimatorController;
import com.ixlalor.opshelf.anim.WindowAnimation;

public class AttachStateListener implements View.OnAttachStateChangeListener {
    public final MainActivity activity;

    public AttachStateListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        Log.d(MainActivity.TAG, WindowAnimation.LOG_TAG + " - registerEntryAnimation - onViewAttachedToWindow");
        Log.d("LifeCycler", "registerEntryAnimation - onViewAttachedToWindow");
        // With no controller attached yet, nothing is started or deferred, so the entry animation
        // does not play.
        if (this.activity.mISyncContentAnim != null) {
            // The cast requires mISyncContentAnim to be a ShelfLayoutAnimatorController, or a
            // ClassCastException is thrown.
            if (((ShelfLayoutAnimatorController) this.activity.mISyncContentAnim).isContentReady()) {
                Log.d(MainActivity.TAG, WindowAnimation.LOG_TAG + " - registerEntryAnimation - onViewAttachedToWindow - Content is ready");
                Animator contentAnimator = ((ShelfLayoutAnimatorController) this.activity.mISyncContentAnim).getContentAnimator();
                if (contentAnimator != null) {
                    contentAnimator.start();
                    return;
                }
                // A ready controller without an animator ends here without storing a runnable.
                return;
            }
            // Start the content animation once the content becomes ready
            ((ShelfLayoutAnimatorController) this.activity.mISyncContentAnim).mRunnable = new Runnable() {

                @Override
                public void run() {
                    Log.d(MainActivity.TAG, WindowAnimation.LOG_TAG + " - registerEntryAnimation - onViewAttachedToWindow - onContentReady");
                    Animator contentAnimator = ((ShelfLayoutAnimatorController) AttachStateListener.this.activity.mISyncContentAnim).getContentAnimator();
                    if (contentAnimator != null) {
                        contentAnimator.start();
                    }
                }
            };
        }
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
    }
}
