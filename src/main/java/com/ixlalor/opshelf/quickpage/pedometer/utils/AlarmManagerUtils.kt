/*
 * Holds a context and a log tag, and has no other members.
 */
package com.ixlalor.opshelf.quickpage.pedometer.utils

import android.content.Context

class AlarmManagerUtils(val mContext: Context) {

    companion object {
        val TAG = AlarmManagerUtils::class.java.simpleName
    }
}
