/*
 * Shows per-component battery levels for a headset without noise canceling. After inflation, the
 * card looks up three battery progress containers. updateContent hides the card when the device
 * reports noise-canceling support; otherwise it binds each battery entry to the container matching
 * its type and shows the card. updateContent must run only after onFinishInflate, since the
 * containers are lateinit.
 */
package com.ixlalor.opshelf.quickpage.headset.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.ixlalor.opshelf.R
import com.ixlalor.opshelf.quickpage.headset.sdk.BatteryType
import com.ixlalor.opshelf.quickpage.headset.sdk.DeviceInfo

class UnSupportCancelNoiseCard @JvmOverloads constructor(context: Context, attributeSet: AttributeSet?)
    : ConstraintLayout(context, attributeSet) {

    lateinit var mLeftProgressContainer: BatteryProgressContainer
    lateinit var mRightProgressContainer: BatteryProgressContainer
    lateinit var mBoxProgressContainer: BatteryProgressContainer

    override fun onFinishInflate() {
        super.onFinishInflate()
        mLeftProgressContainer = findViewById(R.id.headset_left_progress)
        mRightProgressContainer = findViewById(R.id.headset_right_progress)
        mBoxProgressContainer = findViewById(R.id.headset_box_progress)
        val otherProgressContainer: BatteryProgressContainer = findViewById(R.id.headset_other_progress)
    }

    fun updateContent(deviceInfo: DeviceInfo) {
        visibility = if(deviceInfo.isSupportNoiseCanceling) View.GONE else {
            for (info in deviceInfo.batteryInfoList) {
                // Entries with a null battery type are skipped by continue, and types other than
                // LEFT, RIGHT and BOX bind nothing. A container with no matching entry keeps
                // whatever it showed before.
                when (info.batteryType ?: continue) {
                    BatteryType.LEFT -> mLeftProgressContainer.bind(info)
                    BatteryType.RIGHT -> mRightProgressContainer.bind(info)
                    BatteryType.BOX -> mBoxProgressContainer.bind(info)
                    else -> {}
                }
            }
            View.VISIBLE
        }
    }
}
