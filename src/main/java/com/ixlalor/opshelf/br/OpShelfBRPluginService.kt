/*
 * Chooses, from the backup configs offered at load time, the one whose unique ID equals UID, and
 * returns null when none match or none are given.
 */
package com.ixlalor.opshelf.br

import android.util.Log
import com.oplus.backup.sdk.common.plugin.BRPluginConfig
import com.oplus.backup.sdk.component.BRPluginService

class OpShelfBRPluginService: BRPluginService() {
    companion object {
        @JvmField
        var TAG = "OpShelfBRPluginService"
        @JvmField
        var UID = "930"
    }

    override fun onLoad(list: Array<out BRPluginConfig>?, prv: Int): BRPluginConfig? {
        Log.e(TAG, "OpShelfBRPluginService 11uid = $UID")
        if (list == null || list.isEmpty()) {
            return null
        }
        for (config in list) {
            // The first match wins; UID is a mutable static field, so changing it changes which
            // config is picked.
            if (UID == config.uniqueID) {
                Log.e(TAG, "OpShelfBRPluginService uid = $UID")
                return config
            }
        }
        return null
    }


}
