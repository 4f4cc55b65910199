/*
 * Reports the default data SIM's mobile data use and opens the data usage settings screen, picking
 * a path by an OS version check. When VersionUtils.isOsVersion11_3 passes, queryDataUsage sums
 * device-wide mobile traffic from the start of the current month through
 * NetworkStatsManagerNative. Otherwise it asks a content provider for that SIM slot's usage in a
 * Bundle. Both paths call isHasSimCard first, so -1 means no SIM, while 0 covers a missing
 * subscription, missing usage-stats access or a failed provider call.
 */
package com.ixlalor.opshelf.quickpage.dashboard.utils

import android.app.usage.NetworkStatsManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.util.Log
import com.ixlalor.opshelf.quickpage.Utilities
import com.oplus.compat.app.usage.NetworkStatsManagerNative
import com.oplus.compat.telephony.TelephonyManagerNative
import com.oplus.compat.utils.util.VersionUtils
import java.util.Calendar

/**
 * 流量使用相关操作
 */
class DataUsageUtils {
    companion object {
        private val TAG = DataUsageUtils::class.java.simpleName

        /**
         * 判断是否存在SIM卡
         */
        fun isHasSimCard(context: Context): Boolean {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val simState = telephonyManager.simState
            // Only absent and unknown count as no SIM; states such as locked or not ready still
            // return true.
            return !(simState == TelephonyManager.SIM_STATE_ABSENT || simState == TelephonyManager.SIM_STATE_UNKNOWN)

        }

        //查询已用流量，无SIM卡时返回-1
        fun queryDataUsage(context: Context): Long {
            if (VersionUtils.isOsVersion11_3()) {
                if (!isHasSimCard(context)) return -1
                var summaryTotal: Long = 0
                if (VersionUtils.isOsVersion11_3()) {
                    val defaultDataSubId = SubscriptionManager.getDefaultDataSubscriptionId()
                    // This returns 0, not -1, so a present SIM with no default data subscription
                    // reads as zero usage.
                    if (defaultDataSubId == SubscriptionManager.INVALID_SUBSCRIPTION_ID) return summaryTotal
                    val subscriberId = TelephonyManagerNative.getSubscriberId(defaultDataSubId)
                    val networkStatsManager = context.getSystemService("netstats") as NetworkStatsManager?
                    if (Utilities.isAppUsageStatsEnabled(context)) {
                        val calendar = Calendar.getInstance()
                        // Resets today to 00:00:00 and then moves the day to the month's first, so
                        // the query window runs from the start of the current month up to now.
                        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DATE), 0, 0, 0)
                        calendar[Calendar.DATE] = calendar.getActualMinimum(Calendar.DATE)
                        summaryTotal = NetworkStatsManagerNative.querySummaryForDeviceWithMobileAllTemplate(networkStatsManager, subscriberId,
                                calendar.timeInMillis, System.currentTimeMillis())
                    }
                    Log.i(TAG, "summaryTotal=$summaryTotal")
                }

                return summaryTotal
            } else {
                if (!isHasSimCard(context)) return -1
                val defaultDataSubId = SubscriptionManager.getDefaultDataSubscriptionId()
                // The provider receives the slot index, not the subscription ID, through the
                // extras bundle.
                val slot = SubscriptionManager.getSlotIndex(defaultDataSubId)
                val extras = Bundle()
                extras.putInt("oneplus_datausage_slotid", slot)
                try {
                    val res: Bundle? = context.contentResolver.call(Uri.parse("content://com.ixlalor.security.database.SafeProvider"),
                            "method_query_oneplus_datausage", null, extras)
                    var used: Long = 0
                    if (res != null) {
                        used = res.getLong("oneplus_datausage_used")
                    }
                    return used

                } catch (e: Exception) {
                    // Errors from the provider call are logged, and execution falls through to
                    // return 0.
                    Log.e(TAG, e.toString())
                }


            }
            return 0
        }

        //流量上限，当前固定返回0
        fun queryDataUsageLimit(context: Context): Long {
            return 0
        }

        //打开流量详情显示页面
        fun openSettingDataUsagePage(context: Context) {
            // On versions failing this check the method does nothing.
            if (VersionUtils.isOsVersion11_3()) {
                val intent = Intent("oplus.datausage.settings.DATA_USAGE_SETTINGS")
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                Utilities.startActivitySafely(context, intent)
            }
        }
    }
}
