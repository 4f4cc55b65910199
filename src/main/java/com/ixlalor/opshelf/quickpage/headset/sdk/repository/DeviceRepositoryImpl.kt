package com.ixlalor.opshelf.quickpage.headset.sdk.repository

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import com.ixlalor.opshelf.quickpage.headset.sdk.DeviceInfo
import com.ixlalor.opshelf.quickpage.headset.sdk.IDeviceService
import com.ixlalor.opshelf.quickpage.headset.utils.Utils

class DeviceRepositoryImpl(
    mContext: Context,
    private val mUri: Uri
) : IDeviceService {
    /**
     * Lazy, so the context is asked for its resolver only on first use.
     */
    private val mResolver: ContentResolver by lazy { mContext.contentResolver }

    /**
     * One device per row, as JSON in column "device_info"; rows that do not parse are skipped. No
     * provider (null cursor) gives an empty list.
     */
    override fun queryDevices(): List<DeviceInfo> {
        val devices = ArrayList<DeviceInfo>()
        mResolver.query(mUri, null, null, null, null)?.use { cursor ->
            val column = cursor.getColumnIndexOrThrow("device_info")
            while (cursor.moveToNext()) {
                Utils.getDeviceByJson(cursor.getString(column))?.let { devices.add(it) }
            }
        }
        return devices
    }
}
