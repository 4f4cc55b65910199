package com.ixlalor.opshelf.quickpage

import android.util.Log

internal class UsageStatsPermissionRunnable(private val quickPage: QuickPage) :
    ShelfPresettingRunnale() {
    override fun run() {
        // Without a context the permission request cannot be made, so this step only logs and
        // returns.
        if (quickPage.mContext == null) {
            Log.d("QuickPage", "requestUsageStatsPermission launcher is null")
            return
        }
        quickPage.requestPackageUsageStatsPermissionImmediately()
    }
}
