/*
 * Receives broadcasts, logs the action and package name, and forwards both to the quick page held
 * by `ShelfApplication`. A null context, or an application of any other type, is ignored.
 */
package com.ixlalor.opshelf.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.ixlalor.opshelf.ShelfApplication

class PackageChangeReceiver: BroadcastReceiver() {

    private val TAG = PackageChangeReceiver::class.java.simpleName

    interface IPackageChange {
        fun onPackageChanged(packageName: String?, action: String?)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        val action: String? = intent?.action
        // The package name is the data URI's scheme-specific part, e.g. "package:com.example.app"
        // gives "com.example.app"; without an intent or data it is null.
        val packageName: String? = intent?.data?.schemeSpecificPart
        Log.d(TAG, "onReceive:$action, PackageName: $packageName")

        when (val appContext = context?.applicationContext) {
            is ShelfApplication -> {
                appContext.quickPage.onPackageChanged(packageName, action)
            }
        }
    }
}
