package com.ixlalor.opshelf.quickpage.animator;

import android.animation.TimeInterpolator;

import androidx.recyclerview.widget.DefaultItemAnimator;

import com.ixlalor.opshelf.anim.Interpolators;

/**
 * Item animator of the list of online ("configurable") cards. The list's own height follows a
 * dismissed card with the same change duration and this interpolator.
 */
public class ConfigurableCardItemAnimator extends DefaultItemAnimator {

    public TimeInterpolator getChangeInterpolator() {
        return Interpolators.PATH_POINT3_0_POINT1_1;
    }
}
