package com.ixlalor.opshelf.quickpage.headset.sdk

import androidx.annotation.Keep

/**
 * Battery level (0-100) of one part of the headset and whether it is charging. batteryType is null
 * for a part this card does not know.
 */
@Keep
data class BatteryInfo(
    var batteryType: BatteryType? = null,
    var value: Int = 0,
    var charge: Boolean = false
)
