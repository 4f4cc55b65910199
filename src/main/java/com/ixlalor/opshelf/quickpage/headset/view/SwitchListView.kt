/*
 * A RelativeLayout that places ShortcutMenu entries into four SwitchView slots by shortcut id,
 * binds them, and receives their clicks itself. onFinishInflate must run before addSwitchMenus,
 * because it fills the lateinit slots. On a click, when HeadSetDataApi reports the device as used,
 * only the switch whose tag matches the clicked one is marked enabled, and the click is passed to
 * the outer listener; otherwise nothing changes.
 */
package com.ixlalor.opshelf.quickpage.headset.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import com.ixlalor.opshelf.R
import com.ixlalor.opshelf.quickpage.headset.bind.HeadSetDataApi
import com.ixlalor.opshelf.quickpage.headset.sdk.ShortcutMenu
import com.ixlalor.opshelf.quickpage.headset.utils.LogUtils

/**
 * Layout holding the headset shortcut menu switches.
 */
class SwitchListView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs), SwitchView.MenuClickListener {

    lateinit var mSwitchMenuStrong: SwitchView
    lateinit var mSwitchMenuWeak: SwitchView
    lateinit var mSwitchMenuTransparent: SwitchView
    lateinit var mSwitchMenuClose: SwitchView

    @JvmField
    var mMenuClickListener: SwitchView.MenuClickListener? = null

    fun addSwitchMenus(menus: MutableList<ShortcutMenu>) {
        var openMenu: ShortcutMenu? = null
        menus.forEach {
            val switchView = when (it.shortcutId) {
                "1" -> mSwitchMenuClose
                "2" -> mSwitchMenuTransparent
                "3" -> mSwitchMenuWeak
                "4" -> mSwitchMenuStrong
                else -> {
                    // Ids outside "1" to "4" get no slot and are skipped by the let below.
                    null
                }
            }

            // Id "5" has no slot of its own; if several enabled entries arrive, the last one wins.
            if (it.shortcutId == 5.toString() && it.state == 1) {
                LogUtils.d("Update enable open menu info because of open menu is enable.")
                openMenu = it
            }
            switchView?.let { view ->
                view.bind(it)
                // The tag keeps the bound menu so onMenuClick can pick the enabled switch by
                // comparing tags.
                view.tag = it
                view.setMenuClickListener(this)
            }
        }

        // If open menu is enable, update it to weak menu position.
        openMenu?.let {
            // This overwrites the binding and tag of the weak slot; its click listener is only set
            // inside the loop.
            mSwitchMenuWeak.bind(it)
            mSwitchMenuWeak.tag = it
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        mSwitchMenuStrong = findViewById(R.id.switch_menu_strong)
        mSwitchMenuWeak = findViewById(R.id.switch_menu_weak)
        mSwitchMenuTransparent = findViewById(R.id.switch_menu_transparent)
        mSwitchMenuClose = findViewById(R.id.switch_menu_close)
    }

    override fun onMenuClick(v: SwitchView) {
        // Update all menus' enable status manually. If device is UnUsed, not update, do nothing.
        if (HeadSetDataApi.getInstance(context).mIsUsed.get()) {
            for (index in 0 until childCount) {
                val subView = getChildAt(index)
                if (subView is SwitchView) {
                    // Tags are compared with ==, so exactly the children whose tag equals the
                    // clicked menu are enabled; non-SwitchView children are skipped.
                    val isEnable = subView.tag == v.tag
                    subView.updateEnableStatusManually(isEnable)
                }
            }

            mMenuClickListener?.onMenuClick(v)
        } else {
            LogUtils.d("UnUsed Device, not update ui firstly.")
        }
    }

    fun setMenuClickListener(listener: SwitchView.MenuClickListener) {
        mMenuClickListener = listener
    }

}
