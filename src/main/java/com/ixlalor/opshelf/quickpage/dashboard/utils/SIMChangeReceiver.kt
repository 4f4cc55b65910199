/*
 * Forwards SIM state change broadcasts to a QuickPageProxy that the owner assigns after creating
 * the receiver.
 */
package com.ixlalor.opshelf.quickpage.dashboard.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.ixlalor.opshelf.quickpage.QuickPageProxy

class SIMChangeReceiver : BroadcastReceiver() {
    val TAG = SIMChangeReceiver::class.java.canonicalName
    lateinit var mQuickPageProxy: QuickPageProxy

    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action
        Log.d(TAG, "received $action")
        if ("android.intent.action.SIM_STATE_CHANGED" == action) {
            // Broadcasts that arrive before mQuickPageProxy is assigned are dropped, instead of
            // throwing on the uninitialized lateinit field.
            if (::mQuickPageProxy.isInitialized) {
                mQuickPageProxy.onSIMStateChanged()
            }
        }
    }


}
