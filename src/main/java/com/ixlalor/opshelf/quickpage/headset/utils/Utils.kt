package com.ixlalor.opshelf.quickpage.headset.utils

import android.net.Uri
import com.google.gson.Gson
import com.ixlalor.opshelf.quickpage.headset.sdk.DeviceInfo

object Utils {
    var mLastClickTimeStamp: Long = 0

    @JvmStatic
    fun getUri(
        authority: String?,
        path: String?
    ): Uri {
        val builder: Uri.Builder =
            Uri.parse(if (authority != null) "content://" + authority else null)
                .buildUpon()
        return if (path != null) {
            builder.appendPath(path).build()
        } else builder.build()
    }

    @JvmStatic
    fun getDeviceByJson(json: String?): DeviceInfo? {
        var device: DeviceInfo? = null
        // Any parse failure is logged at debug level and returns null instead of throwing.
        try {
            device = Gson().fromJson(json, DeviceInfo::class.java)
        } catch (e: java.lang.Exception) {
            LogUtils.d("Utils", "json parse error! " + e.message)
        }
        return device
    }
}
