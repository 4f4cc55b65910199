/*
 * Shows the noise-canceling headset card with a title, a battery list and shortcut switches. The
 * card is hidden when the device lacks noise canceling. Tapping a shortcut fades the title out,
 * swaps in the shortcut name and fades it back in. A main-thread message sent 2150 ms later runs
 * the same fade to restore the device name. mTitle holds the name to return to, and
 * mCurrentDisplayTitle holds the text applied when the fade-out stops.
 */
package com.ixlalor.opshelf.quickpage.headset.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.view.animation.PathInterpolatorCompat

import com.ixlalor.opshelf.R
import com.ixlalor.opshelf.quickpage.headset.sdk.DeviceInfo
import com.ixlalor.opshelf.quickpage.headset.sdk.ShortcutMenu
import com.ixlalor.opshelf.quickpage.headset.utils.LogUtils

class SupportCancelNoiseCard(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val UPDATE_TITLE_MSG = 100
    /**
     * The value is in milliseconds, as passed to sendEmptyMessageDelayed.
     */
    private val UPDATE_TIME_DELAY = 2150

    lateinit var mSwitchList: SwitchListView
    private lateinit var mDeviceName: TextView
    private lateinit var mBatteryList: BatteryListView
    private lateinit var mTitle : String
    private lateinit var mCurrentDisplayTitle : String
    private lateinit var mObjectShowAnimaSet: AnimatorSet

    override fun onFinishInflate() {
        super.onFinishInflate()
        mDeviceName = findViewById(R.id.deviceName)
        mBatteryList = findViewById(R.id.batteryList)
        mSwitchList = findViewById(R.id.switch_list_container)
        mSwitchList.setMenuClickListener(object : SwitchView.MenuClickListener {
            override fun onMenuClick(v: SwitchView) {
                if(v.tag is ShortcutMenu) {
                    // Removing the pending message first restarts the wait on each tap. Rapid taps
                    // therefore keep the shortcut name up until 2150 ms after the last one.
                    mHandler.removeMessages(UPDATE_TITLE_MSG)
                    mHandler.sendEmptyMessageDelayed(UPDATE_TITLE_MSG, UPDATE_TIME_DELAY.toLong());
                    mCurrentDisplayTitle = (v.tag as ShortcutMenu).shortcutName
                    mObjectShowAnimaSet.start()
                } else {
                    // A switch without a ShortcutMenu tag shows mTitle at once, with no animation.
                    mDeviceName.text = mTitle
                }
            }
        })
        mTitle = resources.getString(R.string.headset_cancel_noise_title)
        mCurrentDisplayTitle = mTitle
        var objectShow = ObjectAnimator.ofFloat(mDeviceName, "alpha", 0f, 1f)
        objectShow.duration = 150
        objectShow.interpolator = PathInterpolatorCompat.create(0.17f, 0.17f, 0.1f, 1.0f)
        var objectDismiss = ObjectAnimator.ofFloat(mDeviceName, "alpha", 1f, 0f)
        objectDismiss.duration = 150
        objectDismiss.interpolator = PathInterpolatorCompat.create(0.33f, 0f, 0.83f, 0.83f)
        objectDismiss.addListener(object : AnimatorListenerAdapter(){
            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                // The text is swapped while alpha is 0. Setting it on cancel as well as on end
                // applies the pending title even when the fade-out is cut short.
                mDeviceName.text = mCurrentDisplayTitle
                LogUtils.d("SupportCancelNoiseCard", "Dismiss Animator Cancel, update title = $mCurrentDisplayTitle")
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                mDeviceName.text = mCurrentDisplayTitle
                LogUtils.d("SupportCancelNoiseCard", "Dismiss Animator end, update title = $mCurrentDisplayTitle")
            }
        })
        mObjectShowAnimaSet = AnimatorSet()
        // Played in order, a 150 ms fade-out then a 150 ms fade-in take about 300 ms in all.
        mObjectShowAnimaSet.playSequentially(objectDismiss, objectShow)
    }

    fun updateContent(deviceInfo: DeviceInfo) {
        if (deviceInfo.isSupportNoiseCanceling) {
            // A noise-canceling device must carry shortcuts, or the non-null assertion throws.
            mSwitchList.addSwitchMenus(deviceInfo.shortcuts!!)
            // While the animation runs or a restore is pending, the new name goes only into mTitle
            // and appears when the timer restores the title.
            if (!mObjectShowAnimaSet.isRunning && !mHandler.hasMessages(UPDATE_TITLE_MSG)) {
                mDeviceName.text = deviceInfo.name
            }
            mTitle = deviceInfo.name
            mBatteryList.bind(deviceInfo.batteryInfoList)
            visibility = View.VISIBLE
        }else {
            visibility = View.GONE
        }
    }

    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                UPDATE_TITLE_MSG -> {
                    mCurrentDisplayTitle = mTitle
                    mObjectShowAnimaSet.start()
                    LogUtils.d("SupportCancelNoiseCard", "It is time back to device title, AnimatorSet Start.")
                }
            }
        }
    }
}
