/*
 * Builds and drives the quick page headset card. The init block inflates the layout and wires
 * clicks. bind links the HeadSetItem to this holder and asks HeadSetDataApi to observe and reload
 * data. updateContent pushes a DeviceInfo into both card variants and resizes the card. A tap
 * launches the device's first activity menu and logs an event.
 */
package com.ixlalor.opshelf.quickpage.headset.view

import android.content.Intent
import android.view.View
import android.view.ViewGroup

import androidx.preference.PreferenceManager

import com.ixlalor.opshelf.R
import com.ixlalor.opshelf.datacollection.AnalyticHelper
import com.ixlalor.opshelf.quickpage.QuickPageAdapter
import com.ixlalor.opshelf.quickpage.SpringItemAnimator
import com.ixlalor.opshelf.quickpage.data.QuickPageItem
import com.ixlalor.opshelf.quickpage.headset.bind.HeadSetDataApi
import com.ixlalor.opshelf.quickpage.headset.data.HeadSetItem
import com.ixlalor.opshelf.quickpage.headset.sdk.DeviceInfo
import com.ixlalor.opshelf.quickpage.headset.utils.LogUtils
import com.ixlalor.opshelf.quickpage.view.viewholder.QuickPageViewHolder

class HeadSetViewHolder(
    parent: ViewGroup,
    v: View,
    itemAnimator: SpringItemAnimator,
    adapter: QuickPageAdapter
) : QuickPageViewHolder(v, itemAnimator, adapter), View.OnClickListener {

    /**
     * Stays null until bind runs; onClick does nothing while it is null, but updateContent asserts
     * it is non-null.
     */
    var mHeadSetItem: HeadSetItem? = null
    private lateinit var mSupportCancelNoiseContainer: SupportCancelNoiseCard
    private lateinit var mUnSupportCancelNoiseContainer: UnSupportCancelNoiseCard

    init {
        // The layout holds both card variants, so both are looked up here and always updated
        // together.
        mItemView = View.inflate(parent.context, R.layout.headset_item_layout, null) as ViewGroup
        mSupportCancelNoiseContainer = mItemView.findViewById(R.id.support_cancel_noise_container)
        mUnSupportCancelNoiseContainer = mItemView.findViewById(R.id.un_support_cancel_noise_container)
        mItemView.setOnClickListener(this)
    }

    override fun getParent(): View {
        return mItemView
    }

    override fun bind(item: QuickPageItem) {
        super.bind(item)
        // The cast throws for any other item type. The item gets this holder and is registered as
        // a listener before the database load is requested.
        mHeadSetItem = item as HeadSetItem
        mHeadSetItem?.let {
            it.mViewHolder = this
            HeadSetDataApi.getInstance(it.mContext).registerContentObserver()
            HeadSetDataApi.getInstance(it.mContext).addHeadSetDataListener(it)
            // pull info from db.
            HeadSetDataApi.getInstance(it.mContext).loadInfoFromPudsDb()
            LogUtils.d("HeadSetItem", "bindViewHolder : ${it.mViewHolder}, " +
                    "current headsetItem:${it.hashCode()}")
        }
    }

    override fun onClick(v: View?) {
        var intent: Intent?
        mHeadSetItem?.let {
            // Only the first menu typed "activity" counts. With no device info, no menu list or no
            // such menu, clickMenu is null and the tap is ignored.
            val clickMenu = it.mDeviceInfo?.actionMenuList?.filter { menu ->
                menu.mMenuActionType == "activity"
            }?.firstOrNull()
            if (clickMenu != null) {
                intent = Intent(clickMenu.mMenuIntentAction)
                intent?.`package` = clickMenu.mMenuIntentPackage
                intent?.putExtra("device_mac_info", it.getCurrentDeviceMac())
                // The same current device MAC goes out under both extra keys.
                intent?.putExtra("device_id", it.getCurrentDeviceMac())
                intent?.flags = (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
            } else {
                intent = null
            }
            if (intent != null) {
                mContext.startActivity(intent)
                // Report analytics when user tap on head set card from quick page.
                AnalyticHelper.sInstance.putDCSAnalytics(
                    "Shelf_Events",
                    "buds_card_click",
                    "type",
                    "others")
                LogUtils.v("HeadsetMDMUtils", "Report Headset click action, value = others")
            }
        }
    }

    /**
     * Remove is the only option; onOptionSelectedInternal leaves the choice unhandled.
     */
    override fun getCardOptions(): Array<String> {
        return arrayOf(mContext.getString(R.string.remove))
    }

    override fun onOptionSelectedInternal(option: String) {
    }

    override fun onShow() {
        quickPageItem?.bindItem()
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext)
        // A missing preference defaults to true, so the show event is logged.
        val isNewUser = sharedPreferences.getBoolean(mContext.getString(R.string.shelf_is_new_users), true)
        if (isNewUser) {
            AnalyticHelper.sInstance.putDCSAnalytics("Shelf_Events", "buds_card_show", null, null)
            LogUtils.v("HeadsetMDMUtils", "Report Headset card is created.")
        }
    }

    fun updateContent(deviceInfo: DeviceInfo) {
        mSupportCancelNoiseContainer.updateContent(deviceInfo)
        mUnSupportCancelNoiseContainer.updateContent(deviceInfo)
        // Noise-canceling devices get size "4*x" and others "2*2". The item then goes back through
        // the base bind after its size changes.
        if (deviceInfo.isSupportNoiseCanceling) {
            mHeadSetItem!!.setCardSize("4*x")
        } else {
            mHeadSetItem!!.setCardSize("2*2")
        }
        super.bind(mHeadSetItem!!)
    }
}
