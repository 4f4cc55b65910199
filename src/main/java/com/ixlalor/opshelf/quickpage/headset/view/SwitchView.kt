/*
 * Shows one headset shortcut as a tappable tile: a Lottie icon over a background image, chosen and
 * rotated from the bound ShortcutMenu's shortcutId through the companion maps. onFinishInflate has
 * to run before bind or updateContent, because it looks up the lateinit icon and background and
 * builds the show and dismiss animator sets that updateContent starts. bind applies the menu's
 * state without animation, while updateEnableStatusManually applies a new state with the
 * fade-and-scale transition. A click that passes the throttle sends the menu's action as a
 * broadcast, notifies the MenuClickListener and reports an analytics event.
 */
package com.ixlalor.opshelf.quickpage.headset.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.view.animation.PathInterpolatorCompat
import androidx.media.R

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieFrameInfo
import com.airbnb.lottie.value.SimpleLottieValueCallback
import com.ixlalor.opshelf.datacollection.AnalyticHelper
import com.ixlalor.opshelf.quickpage.headset.sdk.ShortcutMenu
import com.ixlalor.opshelf.quickpage.headset.utils.LogUtils
import com.ixlalor.opshelf.quickpage.headset.utils.Utils

class SwitchView(val mContext: Context?,
                 attrs: AttributeSet?
) : RelativeLayout(
    mContext, attrs
) {

    /**
     * Every map is keyed by shortcutId strings "1" to "6"; the image and rotation lookups in
     * updateContent are null-checked, so another id leaves those parts unchanged.
     */
    companion object {
        // Menu Item - Image Drawable, first for LTR layout, second for RTL layout
        private val MENU_MAP = mapOf(
            5.toString() to Pair(com.ixlalor.opshelf.R.drawable.iot_headset_menu_weak_cancel_bg, com.ixlalor.opshelf.R.drawable.iot_headset_menu_transparency_bg),
            1.toString() to Pair(com.ixlalor.opshelf.R.drawable.iot_headset_menu_close_bg, com.ixlalor.opshelf.R.drawable.iot_headset_menu_strong_cancel_bg),
            4.toString() to Pair(com.ixlalor.opshelf.R.drawable.iot_headset_menu_strong_cancel_bg, com.ixlalor.opshelf.R.drawable.iot_headset_menu_close_bg),
            3.toString() to Pair(com.ixlalor.opshelf.R.drawable.iot_headset_menu_weak_cancel_bg, com.ixlalor.opshelf.R.drawable.iot_headset_menu_transparency_bg),
            2.toString() to Pair(com.ixlalor.opshelf.R.drawable.iot_headset_menu_transparency_bg, com.ixlalor.opshelf.R.drawable.iot_headset_menu_weak_cancel_bg),
            6.toString() to Pair(com.ixlalor.opshelf.R.drawable.iot_headset_menu_transparency_bg, com.ixlalor.opshelf.R.drawable.iot_headset_menu_weak_cancel_bg)
        )

        /**
         * Lottie asset names per shortcutId; updateContent loads one of them only during its first
         * setup pass.
         */
        private val MENU_LOTTIE_FILES_MAP = mapOf(
            5.toString() to "iot_headset_switch_menu_weak_cancel_noise.json",
            1.toString() to "iot_headset_switch_menu_close.json",
            4.toString() to "iot_headset_switch_menu_strong_cancel_noise.json",
            3.toString() to "iot_headset_switch_menu_weak_cancel_noise.json",
            2.toString() to "iot_headset_switch_menu_transparency.json",
            6.toString() to "iot_headset_switch_menu_transparency.json"
        )

        // Icon Rotate Angle - LTR layout. In RTL layout, the angle is opposite.
        private val BACKGROUND_ROTATE_ANGLE = mapOf(
            5.toString() to 51.5f,
            1.toString() to 51.5f,
            4.toString() to -51.5f,
            3.toString() to -17.3f,
            2.toString() to 17.3f,
            6.toString() to 17.3f
        )
    }

    /**
     * Both views are assigned in onFinishInflate; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mBackground: ImageView
    private lateinit var mIcon: LottieAnimationView

    /**
     * Set true after the first updateContent that has a menu whose id is not "0", and never reset,
     * so a later bind with another menu keeps the first menu's animation, image and rotation.
     */
    private var mIsViewInitialed = false
    private var mMenuInfo: ShortcutMenu? = null
    private var mMenuCLickListener: MenuClickListener? = null

    private lateinit var mShowAnimatorSet: AnimatorSet
    private lateinit var mDismissAnimatorSet: AnimatorSet

    /**
     * Only state 1 counts as enabled; any other value shows the disabled look, applied without
     * animation.
     */
    fun bind(menu: ShortcutMenu) {
        this.mMenuInfo = menu

        val enable = (menu.state == 1)
        updateContent(enable, false)
    }

    fun isRtlMode(): Boolean {
        return (layoutDirection == View.LAYOUT_DIRECTION_RTL)
    }

    public override fun onFinishInflate() {
        super.onFinishInflate()

        // Firstly, get and initial Switch Views
        mIcon = findViewById<LottieAnimationView>(R.id.icon)
        mBackground = findViewById<ImageView>(com.ixlalor.opshelf.R.id.switch_menu_background)

        // Define Click Listener
        val isRTLMode = isRtlMode()
        // The throttle compares against Utils.mLastClickTimeStamp, a value held outside this
        // instance; for example, a click at 10000 ms is recorded, one at 11500 ms is skipped
        // without moving the stamp, and one at 12000 ms passes.
        setOnClickListener { v ->
            // Skip this click event if it is too frequently.
            val currentTimeMillis = System.currentTimeMillis()
            var preventClickCheck = true
            if (currentTimeMillis - Utils.mLastClickTimeStamp >= 2000) {
                Utils.mLastClickTimeStamp = currentTimeMillis
                preventClickCheck = false
            }
            if (!preventClickCheck) {
                // Trigger the action if it is defined.
                if (mMenuInfo != null) {
                    mMenuInfo?.let { menu ->
                        try {
                            // The broadcast is limited to one package and carries the menu's
                            // extra; any exception is logged and swallowed, so the listener call
                            // and analytics report below still run.
                            val intent =  Intent(menu.action)
                            intent.setPackage("com.oplus.melody")
                            intent.putExtra("extra", menu.extra)
                            mContext?.sendBroadcast(intent)
                            LogUtils.d("SwitchView", " Send Deep Link successfully. Menu Info = $menu")
                        }
                        catch (e : Exception) {
                            LogUtils.e("SwitchView", "Execute deep-link action error.", e)
                        }
                    }
                }

                // Notify the click listener
                mMenuCLickListener?.onMenuClick(v as SwitchView)

                // Report DCS event
                mMenuInfo?.let {
                    val headset_item_type: String
                    // Ids "5", "6" and any unknown id are all reported as "others", although "5"
                    // and "6" have their own drawables.
                    when (it.shortcutId) {
                        "1" -> headset_item_type = "off"
                        "4",
                        "3" -> headset_item_type = "noise_cancellation"

                        "2" -> headset_item_type = "transparency"

                        else -> {
                            headset_item_type = "others"
                        }
                    }

                    val dcsName = "buds_card_click"
                    // Sent once per accepted click, after the broadcast attempt and the listener
                    // call.
                    AnalyticHelper.sInstance.putDCSAnalytics("Shelf_Events", dcsName, "type", headset_item_type)
                    LogUtils.v("HeadsetMDMUtils", "Report Headset click action, value = $headset_item_type")
                }
            }
            else {
                LogUtils.i("SwitchView", "User click too frequently, skip this click event. ")
            }
        }

        // The show set fades the background in and grows it from 60% to full size in 150 ms;
        // whether it ends or is cancelled, the background stays VISIBLE.
        val showAlphaAnim = ObjectAnimator.ofFloat(mBackground, "alpha", 0f, 1f)
        val showScaleXAnim = ObjectAnimator.ofFloat(mBackground, "scaleX", 0.6f, 1f)
        val showScaleYAnim = ObjectAnimator.ofFloat(mBackground, "scaleY", 0.6f, 1f)
        mShowAnimatorSet = AnimatorSet()
        mShowAnimatorSet!!.playTogether(showAlphaAnim, showScaleXAnim, showScaleYAnim)
        mShowAnimatorSet!!.duration = 150L
        mShowAnimatorSet!!.interpolator =PathInterpolatorCompat.create(0.17f, 0.17f, 0.1f, 1.0f)
        mShowAnimatorSet!!.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                mBackground.visibility = VISIBLE
            }

            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                // Keep the background visible when the show animation is cancelled.
                mBackground.visibility = VISIBLE
            }
        })

        // The dismiss set mirrors the show set and, on end or cancel, calls
        // resetBgAfterDismissAnimal, so the view never stays half faded or shrunk.
        val dismissAlphaAnim = ObjectAnimator.ofFloat(mBackground, "alpha", 1f, 0f)
        val dismissScaleXAnim = ObjectAnimator.ofFloat(mBackground, "scaleX", 1f, 0.6f)
        val dismissScaleYAnim = ObjectAnimator.ofFloat(mBackground, "scaleY", 1f, 0.6f)
        mDismissAnimatorSet = AnimatorSet()
        mDismissAnimatorSet.playTogether(dismissAlphaAnim, dismissScaleXAnim, dismissScaleYAnim)
        mDismissAnimatorSet.duration = 150L
        mDismissAnimatorSet.interpolator = PathInterpolatorCompat.create(0.33f, 0.0f, 0.83f, 0.83f)
        mDismissAnimatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                resetBgAfterDismissAnimal()
            }

            override fun onAnimationCancel(animation: Animator) {
                super.onAnimationCancel(animation)
                // Reset the background when the dismiss animation is cancelled.
                resetBgAfterDismissAnimal()
            }
        })
    }

    /**
     * Restores alpha and scale to 1 while hidden, so the next non-animated show appears at full
     * size; INVISIBLE keeps the view's layout space.
     */
    private fun resetBgAfterDismissAnimal() {
        mBackground.visibility = INVISIBLE
        mBackground.setAlpha(1f)
        mBackground.setScaleX(1f)
        mBackground.setScaleY(1f)
    }

    fun setMenuClickListener(listener: MenuClickListener) {
        this.mMenuCLickListener = listener
    }

    /**
     * Does nothing until a menu is bound, and nothing for shortcutId "0".
     */
    fun updateContent(enable: Boolean, needAnimation: Boolean) {
        if ((mMenuInfo != null) && (0.toString() != mMenuInfo?.shortcutId)) {
            // Read before setEnabled so the animation branch below can tell a real transition from
            // a repeat of the same state.
            val oldEnableStatus = mIcon?.isEnabled()
            mIcon?.setEnabled(enable)
            // Visibility is set at once except for an animated disable of an icon that was
            // enabled: with enable false, needAnimation true and old true, the condition is false
            // and the dismiss set hides the background when it ends.
            if (enable || !needAnimation || oldEnableStatus != true) mBackground.visibility = if (enable == true) VISIBLE else INVISIBLE
            if (!mIsViewInitialed) {
                // Set the Lottie animation file.
                mIcon?.setAnimation(MENU_LOTTIE_FILES_MAP.get(mMenuInfo?.shortcutId))
                // Progress 1.0 shows the final frame at rest; the animation plays only on an
                // animated enable.
                mIcon?.setProgress(1.0f)
                // Set background image resource
                val imgResId: Pair<Int, Int>? = MENU_MAP.get(mMenuInfo?.shortcutId)
                if (imgResId != null) {
                    // In RTL the second drawable of the pair is used.
                    mBackground.setImageResource(if (isRtlMode()) imgResId.second else imgResId.first)
                }
                // Set icon rotate angle.
                val rotateAngle: Float? = BACKGROUND_ROTATE_ANGLE.get(mMenuInfo?.shortcutId)
                if (rotateAngle != null) {
                    // In RTL the angle is negated, for example 51.5 becomes -51.5 for ids "5" and
                    // "1".
                    mIcon?.setRotation(if (isRtlMode()) (rotateAngle * (-1)) else rotateAngle)
                }
                mIsViewInitialed = true
            }

            // Tint the whole Lottie icon according to the enabled state.
            mIcon?.addValueCallback(
                KeyPath("**"),
                LottieProperty.COLOR_FILTER,
                object : SimpleLottieValueCallback<ColorFilter> {
                    // The callback captures this call's enable value and tints every layer matched
                    // by "**" with SRC_ATOP, so shapes keep their outline while taking the enabled
                    // or disabled color.
                    override fun getValue(frameInfo: LottieFrameInfo<ColorFilter>): ColorFilter {
                        val colorId = if (enable) com.ixlalor.opshelf.R.color.headset_switch_menu_enabled_color else com.ixlalor.opshelf.R.color.headset_switch_menu_disabled_color
                        return PorterDuffColorFilter(resources.getColor(colorId, null), PorterDuff.Mode.SRC_ATOP)
                    }
                }
            )

            // Only real transitions animate: false to true plays the icon and the show set, true
            // to false plays the dismiss set, and an unchanged state plays nothing.
            if (needAnimation) {
                if (enable == true && oldEnableStatus == false) {
                    // Play the enable status change animation
                    mDismissAnimatorSet.cancel()
                    mIcon?.playAnimation()
                    mShowAnimatorSet.start()
                } else if (oldEnableStatus == true && enable == false) {
                    // Likewise stops any show still running before the dismiss starts.
                    mShowAnimatorSet.cancel()
                    mDismissAnimatorSet.start()
                }
            }
        }
    }

    /**
     * Used for state changes after bind, so the transition animations apply.
     */
    fun updateEnableStatusManually(enable: Boolean) {
        updateContent(enable, true)
        LogUtils.d("SwitchView", "Update current Menu Status Manually, enable = $enable, info = $mMenuInfo")
    }

    /**
     * Called only for clicks that pass the two-second throttle, after the broadcast has been
     * tried.
     */
    interface MenuClickListener {
        fun onMenuClick(menu: SwitchView)
    }
}
