/*
 * Reads the total and free bytes of the internal storage volume through StorageStatsManager. It
 * writes total and used bytes into AtomicLong holders supplied by the caller and returns used
 * space as a rounded percentage.
 */
package com.ixlalor.opshelf.quickpage.dashboard.utils

import android.app.usage.StorageStatsManager
import android.content.Context
import android.os.storage.StorageManager
import android.text.format.Formatter
import android.util.Log
import java.io.IOException
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.roundToInt

class StorageQueryUtils {

    companion object {
        fun queryWithStorageStatsManager(context: Context, usedStorage: AtomicLong, totalStorage: AtomicLong): Int {
            val storageStatsManager: StorageStatsManager = context.getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager
            var percent = 0
            // UUID_DEFAULT selects the primary internal volume.
            val mInternalStorageVolume = StorageManager.UUID_DEFAULT
            try {
                //StorageStatsManager拿到都是使用的的存储空间大小，没有做过单位换算
                val totalBytes: Long = storageStatsManager.getTotalBytes(mInternalStorageVolume)
                val freeBytes: Long = storageStatsManager.getFreeBytes(mInternalStorageVolume)
                val usedBytes = totalBytes - freeBytes
                Log.d("storage", "getFreeBytes: " + Formatter.formatShortFileSize(context, freeBytes))
                Log.d("storage", "getTotalBytes: " + Formatter.formatShortFileSize(context, totalBytes))
                Log.d("storage", "getUsedBytes: " + Formatter.formatShortFileSize(context, usedBytes))
                // Callers read the byte counts from these holders, because the return value
                // carries only the percentage.
                totalStorage.set(totalBytes)
                usedStorage.set(usedBytes)
                // Rounds to the nearest whole percent: 128 GB total with 32 GB free gives 96 GB
                // used and a result of 75.
                percent = (usedBytes.toDouble() * 100 / totalBytes).roundToInt()
            } catch (e: IOException) {
                // On IOException neither AtomicLong is set and the method returns 0.
                Log.e("storage", "exception: " + e.cause)
            }

            return percent
        }
    }
}
