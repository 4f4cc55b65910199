/*
 * Wraps android.util.Log, adding a shared head to every tag and, in most methods, the current
 * thread name in parentheses before the message. The level is set once at load: VERBOSE if the
 * head tag is loggable at verbose, else INFO.
 */
package com.ixlalor.opshelf.quickpage.headset.utils

import android.util.Log

object LogUtils {
    private const val MINIMUM_LOG_LEVEL_DEBUG: Int = Log.DEBUG
    private const val MINIMUM_LOG_LEVEL_INFO: Int = Log.INFO
    private const val MINIMUM_LOG_LEVEL_ERROR: Int = Log.ERROR
    private const val MINIMUM_LOG_LEVEL_VERBOSE: Int = Log.VERBOSE
    private var sTagHead = "Iot-Card-"

    /**
     * Checked again on every call, so enabling the head tag's log property at runtime turns on v
     * and d output without a restart.
     */
    private fun isHeadTagLoggable(): Boolean {
        return Log.isLoggable(sTagHead, Log.VERBOSE)
    }

    private var sDebug = Log.isLoggable(sTagHead, Log.VERBOSE)

    /**
     * Either VERBOSE or INFO, so the level checks in i and e always pass.
     */
    private var sLevel = if (sDebug) Log.VERBOSE else Log.INFO

    fun v(tag: String, msg: String) {
        if (sLevel <= MINIMUM_LOG_LEVEL_VERBOSE || isHeadTagLoggable()) {
            Log.v(sTagHead + tag, '(' + Thread.currentThread().name + ')' + msg)
        }
    }

    fun d(tag: String, msg: String) {
        if (sLevel <= MINIMUM_LOG_LEVEL_DEBUG || isHeadTagLoggable()) {
            Log.d(sTagHead + tag, '(' + Thread.currentThread().name + ')' + msg)
        }
    }

    fun i(tag: String, msg: String) {
        if (sLevel <= MINIMUM_LOG_LEVEL_INFO) Log.i(
            sTagHead + tag,
            '(' + Thread.currentThread().name + ')' + msg
        )
    }

    fun e(tag: String, msg: String) {
        if (sLevel <= MINIMUM_LOG_LEVEL_ERROR) Log.e(
            sTagHead + tag,
            '(' + Thread.currentThread().name + ')' + msg
        )
    }

    /**
     * Logs under the bare head tag, without the thread name.
     */
    fun d(msg: String) {
        if (sLevel <= MINIMUM_LOG_LEVEL_DEBUG || isHeadTagLoggable()) {
            Log.d(sTagHead, msg)
        }
    }

    fun e(tag: String, msg: String?, throwable: Throwable?) {
        if (sLevel <= MINIMUM_LOG_LEVEL_ERROR) Log.e(sTagHead + tag, msg, throwable)
    }
}
