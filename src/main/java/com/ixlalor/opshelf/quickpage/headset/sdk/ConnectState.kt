/*
 * Connection state of a DeviceInfo headset; it stays null when the JSON omits it.
 */
package com.ixlalor.opshelf.quickpage.headset.sdk

import androidx.annotation.Keep

@Keep
enum class ConnectState {
    CONNECTED,
    DISCONNECTED
}
