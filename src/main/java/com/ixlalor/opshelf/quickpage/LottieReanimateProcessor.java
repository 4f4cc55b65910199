package com.ixlalor.opshelf.quickpage;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;

/**
 * Walks a card's view tree and restarts the looping Lottie animations that stopped while the card
 * was off screen.
 */
public class LottieReanimateProcessor {

    public void traverse(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof LottieAnimationView) {
                LottieAnimationView lottie = (LottieAnimationView) child;
                if (lottie.getRepeatCount() == ValueAnimator.INFINITE && !lottie.isAnimating()) {
                    lottie.playAnimation();
                }
            } else if (child instanceof ViewGroup) {
                traverse((ViewGroup) child);
            }
        }
    }
}
