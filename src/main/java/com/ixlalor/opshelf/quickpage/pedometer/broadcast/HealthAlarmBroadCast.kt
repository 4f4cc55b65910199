/*
 * Turns every delivery this receiver gets, whatever its action, into a local in-process broadcast
 * with action "action_alarm_broadcast", which HealthPresenter's receiver turns into a health data
 * query. The LocalBroadcastManager is looked up on first use with a non-null context and then
 * reused.
 */
package com.ixlalor.opshelf.quickpage.pedometer.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

class HealthAlarmBroadCast : BroadcastReceiver() {

    private var mLocalBroadcastManager: LocalBroadcastManager? = null

    companion object {
        private val TAG = HealthAlarmBroadCast::class.java.simpleName
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        Log.i(TAG, "onReceive: ${intent?.action}")
        context ?: return
        if (mLocalBroadcastManager == null) {
            mLocalBroadcastManager = LocalBroadcastManager.getInstance(context)
        }

        Intent().also {
            it.action = "action_alarm_broadcast"
            mLocalBroadcastManager!!.sendBroadcast(it)
        }
    }

}
