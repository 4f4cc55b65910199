/*
 * Presetting task that asks the quick page to request the pedometer permission at once, only
 * logging and returning when the page has no context.
 */
package com.ixlalor.opshelf.quickpage

import android.util.Log

internal class PedometerPermissionRunnable(private val quickPage: QuickPage) :
    ShelfPresettingRunnale() {
    public override fun run() {
        if (quickPage.mContext == null) {
            Log.d("QuickPage", "requestPedometerPermission launcher is null")
            return
        }
        quickPage.requestPedometerPermissionImmediately()
    }
}
