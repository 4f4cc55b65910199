package com.ixlalor.opshelf.quickpage.headset.sdk.repository

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import com.ixlalor.opshelf.quickpage.headset.sdk.IDeviceService

class DeviceRepositoryImpl(
    mContext: Context,
    private val mUri: Uri
) : IDeviceService {
    /**
     * Lazy, so the context is asked for its resolver only on first use.
     */
    private val mResolver: ContentResolver by lazy { mContext.contentResolver }
}
