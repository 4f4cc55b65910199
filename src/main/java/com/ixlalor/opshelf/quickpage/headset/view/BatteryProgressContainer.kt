/*
 * Shows one battery reading as a progress bar, a charging icon and a device-side icon. The three
 * child views are found once in onFinishInflate, so bind works only after inflation has finished
 * and the lateinit fields are set.
 */
package com.ixlalor.opshelf.quickpage.headset.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView

import com.ixlalor.opshelf.R
import com.ixlalor.opshelf.quickpage.headset.sdk.BatteryInfo
import com.ixlalor.opshelf.quickpage.headset.sdk.BatteryType

class BatteryProgressContainer(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private lateinit var mProgress: BatteryProgressBar
    private lateinit var mChargerIndicator: ImageView
    private lateinit var mDeviceIndicator: ImageView

    override fun onFinishInflate() {
        super.onFinishInflate()
        mProgress = findViewById(R.id.batteryProgress)
        mChargerIndicator = findViewById(R.id.chargerIndicator)
        mDeviceIndicator = findViewById(R.id.deviceIndicator)
    }

    fun bind(batteryInfo: BatteryInfo) {
        mProgress.setProgress(batteryInfo.value, 10)
        mChargerIndicator.visibility = if (batteryInfo.charge) VISIBLE else GONE
        // Any battery type other than LEFT, RIGHT or BOX falls back to the right-side icon, so the
        // indicator is never left empty.
        val drawable = when (batteryInfo.batteryType) {
            BatteryType.LEFT -> R.drawable.iot_headset_left_indicator
            BatteryType.RIGHT -> R.drawable.iot_headset_right_indicator
            BatteryType.BOX -> R.drawable.iot_headset_box_indicator
            else -> R.drawable.iot_headset_right_indicator   // default none battery type.
        }
        mDeviceIndicator.setImageResource(drawable)
    }
}
