package com.ixlalor.opshelf.quickpage.pedometer.utils

/**
 * Process-wide holder for the last visible card name, initially "steps".
 */
object PedometerMDMUtils {
    var mLastVisibleCard: String? = "steps"
}
