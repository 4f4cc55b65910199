package com.ixlalor.opshelf.anim;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

/**
 * Shared animation curves. PATH_X_Y_Z_W is the cubic Bezier with control points (x, y) and (z, w);
 * POINTn stands for 0.n.
 */
public final class Interpolators {
    public static final Interpolator ACCEL_1_5 = new AccelerateInterpolator(1.5f);
    public static final Interpolator PATH_0_0_2_1 = new PathInterpolator(0f, 0f, 0.2f, 1f);
    public static final Interpolator PATH_POINT3_0_POINT1_1 = new PathInterpolator(0.3f, 0f, 0.1f, 1f);
    public static final Interpolator PATH_POINT17_POINT17_POINT1_1 =
            new PathInterpolator(0.17f, 0.17f, 0.1f, 1f);

    private Interpolators() {
    }
}
