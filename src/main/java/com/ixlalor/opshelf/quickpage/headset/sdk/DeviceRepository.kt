package com.ixlalor.opshelf.quickpage.headset.sdk

import android.content.Context
import com.ixlalor.opshelf.quickpage.headset.sdk.repository.DeviceRepositoryImpl
import com.ixlalor.opshelf.quickpage.headset.utils.Utils

/**
 * Reads the devices of the device card provider with the given authority, from its table
 * "device_info_table_new". Queries block, so call them off the main thread.
 */
class DeviceRepository(context: Context, authority: String) {

    private val mService: IDeviceService =
        DeviceRepositoryImpl(context, Utils.getUri(authority, "device_info_table_new"))

    fun queryDevices(): List<DeviceInfo> = mService.queryDevices()
}
