/*
 * Shows one headset battery entry as three images: a side marker chosen from the entry's type, a
 * level icon picked by value buckets, and a charger icon. The image references are resolved in
 * onFinishInflate, so bind and updateBoxParams only work on an inflated view. bind also makes the
 * whole item visible, which lets a parent hide every item first and then show only the ones it
 * binds.
 */
package com.ixlalor.opshelf.quickpage.headset.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.ixlalor.opshelf.R
import com.ixlalor.opshelf.quickpage.headset.sdk.BatteryInfo
import com.ixlalor.opshelf.quickpage.headset.sdk.BatteryType

class BatteryItemView(context: Context?, mAttrs: AttributeSet?) : LinearLayout(context,mAttrs) {
    lateinit var mIndicator: ImageView
    lateinit var mBattery: ImageView
    lateinit var mCharger: ImageView


    override fun onFinishInflate() {
        super.onFinishInflate()
        mIndicator = findViewById(R.id.im_indicator)
        mBattery = findViewById(R.id.im_battery)
        mCharger = findViewById(R.id.im_charger)
    }

    /**
     * Buckets are centred on tens: a value of 47 falls in 46..55 and shows the 50 icon, while 5
     * shows the empty icon.
     */
    fun bind(info: BatteryInfo) {
        // Types other than LEFT, RIGHT and BOX fall back to the right-side marker.
        mIndicator.setImageResource(when(info.batteryType) {
            BatteryType.LEFT -> R.drawable.iot_headset_left_indicator
            BatteryType.RIGHT -> R.drawable.iot_headset_right_indicator
            BatteryType.BOX -> R.drawable.iot_headset_box_indicator
            else -> R.drawable.iot_headset_right_indicator
        })
        // One level drawable per battery range; out-of-range values use the full icon
        mBattery.setImageResource(when (info.value) {
            in 0..5 -> R.drawable.iot_headset_battery_0
            in 6..15 -> R.drawable.iot_headset_battery_10
            in 16..25 -> R.drawable.iot_headset_battery_20
            in 26..35 -> R.drawable.iot_headset_battery_30
            in 36..45 -> R.drawable.iot_headset_battery_40
            in 46..55 -> R.drawable.iot_headset_battery_50
            in 56..65 -> R.drawable.iot_headset_battery_60
            in 66..75 -> R.drawable.iot_headset_battery_70
            in 76..85 -> R.drawable.iot_headset_battery_80
            in 86..95 -> R.drawable.iot_headset_battery_90
            else -> R.drawable.iot_headset_battery_100
        })
        // GONE rather than INVISIBLE, so a non-charging item gives up the charger's space in the
        // row.
        mCharger.visibility = if (info.charge) View.VISIBLE else View.GONE
        visibility = View.VISIBLE
    }

    private fun getChargeIcon(): Int {
        return R.drawable.iot_headset_battery_charger_icon
    }

    /**
     * Turns the side marker into a square of the margin_16dp size with all margins zeroed; the
     * list view calls this after binding the case entry.
     */
    fun updateBoxParams() {
        var view:ImageView = findViewById<ImageView>(R.id.im_indicator)
        var params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(view.getLayoutParams())
        params.setMargins(0,0, 0,0)
        var viewSize: Int = getResources().getDimensionPixelSize(R.dimen.margin_16dp)
        params.width = viewSize
        params.height = viewSize
        view.setLayoutParams(params)
    }
}
