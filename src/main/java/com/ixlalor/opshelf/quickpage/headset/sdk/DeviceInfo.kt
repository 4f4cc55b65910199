package com.ixlalor.opshelf.quickpage.headset.sdk

import androidx.annotation.Keep

/**
 * One headset as the device card provider describes it (a Gson-parsed JSON row, see
 * Utils.getDeviceByJson). Every field has a default, so Gson uses the no-argument constructor and a
 * field missing from the JSON keeps its default.
 */
@Keep
data class DeviceInfo(
    var name: String = "",
    var macAddress: String? = null,
    var modelId: String = "",
    var isSupportNoiseCanceling: Boolean = false,
    var useState: UseState? = null,
    var mConnectState: ConnectState? = null,
    var batteryInfoList: List<BatteryInfo> = emptyList(),
    var shortcuts: MutableList<ShortcutMenu>? = null,
    var actionMenuList: List<ActionMenu>? = null
)
