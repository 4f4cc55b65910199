/*
 * Lays out up to three battery entries (left earbud, right earbud and case) in one row, with two
 * divider images between them, from a list of battery readings. onFinishInflate resolves the child
 * views and loads the margin dimensions once, in pixels. bind first hides every child, then fills
 * and shows each entry present in the list. It also sets divider margins according to whether the
 * neighbouring entry is charging.
 */
package com.ixlalor.opshelf.quickpage.headset.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.ixlalor.opshelf.R
import com.ixlalor.opshelf.quickpage.headset.sdk.BatteryInfo
import com.ixlalor.opshelf.quickpage.headset.sdk.BatteryType
import com.ixlalor.opshelf.quickpage.headset.utils.LogUtils

class BatteryListView : LinearLayout {

    lateinit var mLeftHeadSet: BatteryItemView
    lateinit var mRightHeadSet: BatteryItemView
    lateinit var mBox: BatteryItemView
    lateinit var mDividerOne: ImageView
    lateinit var mDividerTwo: ImageView
    /**
     * Divider margins in pixels, loaded in onFinishInflate and reused on every bind.
     */
    var mBatteryMargin1_5: Int = 0
    var mBatteryMargin2_5: Int = 0
    var mBatteryMargin3_5: Int = 0
    var mBatteryMargin4_5: Int = 0


    constructor(context: Context?, mAttrs: AttributeSet?) : super(context,mAttrs)

    override fun onFinishInflate() {
        super.onFinishInflate()
        mLeftHeadSet = findViewById(R.id.left_battery_item)
        mRightHeadSet = findViewById(R.id.right_battery_item)
        mBox = findViewById(R.id.box_battery_item)
        mDividerOne = findViewById(R.id.battery_divider_one)
        mDividerTwo = findViewById(R.id.battery_divider_two)
        mBatteryMargin1_5 = resources.getDimensionPixelSize(R.dimen.iot_headset_card_battery_margin1_5)
        mBatteryMargin2_5 = resources.getDimensionPixelSize(R.dimen.iot_headset_card_battery_margin2_5)
        mBatteryMargin3_5 = resources.getDimensionPixelSize(R.dimen.iot_headset_card_battery_margin3_5)
        mBatteryMargin4_5 = resources.getDimensionPixelSize(R.dimen.iot_headset_card_battery_margin4_5)
        resources.getDimensionPixelSize(R.dimen.iot_headset_card_battery_margin5_5)
    }

    @SuppressLint("NewApi")
    fun bind(batteryList: List<BatteryInfo>) {
        // Everything starts hidden because BatteryItemView.bind makes an item visible; entries
        // missing from the list, or an empty list, leave their slots hidden.
        mBox.visibility = View.GONE
        mRightHeadSet.visibility = View.GONE
        mLeftHeadSet.visibility = View.GONE
        mDividerOne.visibility = View.GONE
        mDividerTwo.visibility = View.GONE
        // Entries are applied in list order, so a type repeated in the list ends up showing its
        // last reading; types other than the three handled cases are ignored.
        for (info in batteryList) {
            when (info.batteryType) {
                BatteryType.LEFT -> {
                    mLeftHeadSet.bind(info)
                    mDividerOne.visibility = View.VISIBLE
                    // A charging left entry also shows its charger icon, so the divider gets the
                    // 2_5 start and 4_5 end margins; otherwise both sides get 3_5.
                    var startMargin = if (info.charge) mBatteryMargin2_5 else mBatteryMargin3_5
                    var endMargin = if (info.charge) mBatteryMargin4_5 else mBatteryMargin3_5
                    // A new params object is set back on the divider so the changed margins cause
                    // a new layout pass.
                    var params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(mDividerOne.getLayoutParams())
                    params.setMargins(startMargin,0, endMargin,0)
                    mDividerOne.setLayoutParams(params)
                }
                BatteryType.RIGHT -> {
                    mRightHeadSet.bind(info)
                    mDividerTwo.visibility = View.VISIBLE
                    // Only the start margin depends on charging here; the end margin is the 1_5
                    // value either way.
                    var startMargin = if (info.charge) mBatteryMargin2_5 else mBatteryMargin3_5
                    var endMargin = if (info.charge) mBatteryMargin1_5 else mBatteryMargin1_5
                    var params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(mDividerTwo.getLayoutParams())
                    params.setMargins(startMargin,0,endMargin,0)
                    mDividerTwo.setLayoutParams(params)
                }
                BatteryType.BOX -> {
                    mBox.bind(info)
                    mBox.updateBoxParams()
                }
                else -> {}
            }
        }

        // The second divider is kept only when the case entry was bound in this call.
        if (mBox.visibility == View.GONE) {
            mDividerTwo.visibility = View.GONE
        }
        LogUtils.d(
            "BatteryListView",
            "Current Battery List Size = ${batteryList.size}"
        )
    }

}
