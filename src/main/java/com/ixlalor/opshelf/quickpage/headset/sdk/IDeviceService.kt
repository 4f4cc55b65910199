package com.ixlalor.opshelf.quickpage.headset.sdk

/**
 * Source of the headsets known to the device card provider.
 */
interface IDeviceService {
    fun queryDevices(): List<DeviceInfo>
}
