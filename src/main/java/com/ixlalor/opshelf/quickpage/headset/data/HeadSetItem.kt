/*
 * A quick-page card item that listens to HeadSetDataApi: it caches the latest DeviceInfo, hands
 * non-null ones to its view holder, and sets a preference flag the first time a connection is
 * reported. onRemove detaches it from the shared api's listener list. Most of the QuickPageItem
 * overrides return constants or do nothing.
 */
package com.ixlalor.opshelf.quickpage.headset.data

import android.content.Context
import com.ixlalor.opshelf.R
import com.ixlalor.opshelf.quickpage.PreferencesHelper
import com.ixlalor.opshelf.quickpage.data.QuickPageItem
import com.ixlalor.opshelf.quickpage.headset.bind.HeadSetDataApi
import com.ixlalor.opshelf.quickpage.headset.sdk.DeviceInfo
import com.ixlalor.opshelf.quickpage.headset.utils.LogUtils
import com.ixlalor.opshelf.quickpage.headset.view.HeadSetViewHolder

class HeadSetItem(context: Context, index: Int) : QuickPageItem(), HeadSetDataApi.HeadSetDataListener{

    /**
     * Assigned from outside; while it is null, data updates are only cached in mDeviceInfo.
     */
    var mViewHolder: HeadSetViewHolder? = null

    var mContext: Context = context

    var mDeviceInfo: DeviceInfo? = null

    init {
        mId = index

        LogUtils.d("HeadSetItem", "Create Head Set Item. ${this.hashCode()}")
    }

    override fun bindItem() {

    }

    /**
     * Package.toString prefixes "package ", giving e.g. "package
     * com.ixlalor.opshelf.quickpage.headset.data/com.ixlalor.opshelf.quickpage.headset.data.HeadSetItem".
     */
    override fun getComponent(): String = HeadSetItem::class.java.`package`.toString() + "/" + HeadSetItem::class.java.canonicalName

    /**
     * Returns an empty string when no device is cached.
     */
    fun getCurrentDeviceMac(): String{
        return mDeviceInfo?.macAddress ?: ""
    }

    override fun getIndex(): Int {
        return mId
    }

    override fun getPreferenceKey(): Int {
        return R.string.op_headset_in_quick_page
    }

    override fun getSize(): Int {
        return -2
    }

    override fun getTitle(): String {
        return ""
    }

    override fun getViewType(): Int {
        return 14
    }

    override fun isEmpty(): Boolean = false

    override fun isVerticalResizable(): Boolean = false

    override fun loadData() {

    }

    override fun onAdd() {

    }

    /**
     * The flag is only ever set to true here, and it is written once: later connects find it
     * already true, and a disconnect leaves it untouched.
     */
    override fun onConnectChanged(isConnected: Boolean) {
        // preference key recording that a headset has been connected
        val headShowKey = mContext.getString(R.string.pref_key_headset_connected)
        if (isConnected && !PreferencesHelper.getBoolean(mContext, headShowKey, false)) {
            PreferencesHelper.putBoolean(mContext, headShowKey, true)
        }
    }

    override fun onDeviceDataFresh(deviceInfo: DeviceInfo?) {

        // Null is cached too, so getCurrentDeviceMac becomes empty, but the view holder is not
        // told and keeps its last content.
        mDeviceInfo = deviceInfo
        LogUtils.d("HeadSetItem", "Head Set Data Fresh and begin update UI. ${deviceInfo?.name}, " +
                "view holder info : ${mViewHolder}, " +
                " current Head Item : " + "${this.hashCode()}" )
        if (deviceInfo != null ){
            mViewHolder?.run {
                updateContent(deviceInfo)
            }
        }
    }

    override fun onRemove() {
        // Only detaches this item from the existing singleton's listener list; mContext matters
        // only if no instance exists yet.
        HeadSetDataApi.getInstance(mContext).mDataListeners.remove(this)
    }

    override fun setSize(size: Int) {

    }

    override fun toString(): String = "HeadSetItem"
}
