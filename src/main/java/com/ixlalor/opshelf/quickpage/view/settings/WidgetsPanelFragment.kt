/*
 * Shows the widget picker inside a panel and hands the picked widget to the quick page. `initView`
 * takes the quick page from the `ShelfApplication` and wraps it in a `PickerCallback`. It then
 * inflates the picker layout, titles its toolbar, registers this fragment as the cell-click
 * listener and adds the picker to the panel's content view. A cell click reads the
 * `PendingAddItemInfo` from the cell's tag, passes its component name to the callback and closes
 * the activity. `mCallback` is only set in `initView`, so clicks must come after it.
 */
package com.ixlalor.opshelf.quickpage.view.settings

import android.annotation.SuppressLint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.garberex.appcompat.dialog.panel.COUIPanelFragment
import com.garberex.appcompat.widget.toolbar.COUIToolbar
import com.ixlalor.opshelf.PendingAddItemInfo
import com.ixlalor.opshelf.R
import com.ixlalor.opshelf.ShelfApplication
import com.ixlalor.opshelf.quickpage.QuickPage
import com.ixlalor.opshelf.quickpage.WidgetItemPicker
import com.ixlalor.opshelf.quickpage.widget.WidgetCell

class WidgetsPanelFragment : COUIPanelFragment(),
    WidgetItemPicker.OnWidgetCellClickListener {

    val mTAG = "WidgetsPanelFragment"
    private var mApplication: ShelfApplication? = null
    private var mCallback: QuickPage.PickerCallback? = null

    @SuppressLint("InflateParams")
    override fun initView(view: View?) {
        mApplication = requireActivity().application as ShelfApplication
        if (mApplication != null) {
            mCallback = QuickPage.PickerCallback(mApplication!!.quickPage)
        } else {
            Log.e(mTAG, "launcher instance is invalid on WidgetFragment view created")
        }

        toolbar.visibility = View.VISIBLE

        var maskView: WidgetItemPicker? = null
        activity?.let {
            // The picker is inflated with no parent, so it gets no layout params from the content
            // view; it is attached to the content view further down.
            maskView = LayoutInflater.from(it).inflate(R.layout.fragment_widgets, null, false) as WidgetItemPicker
            (maskView?.findViewById<COUIToolbar>(R.id.panelToolBar) as COUIToolbar?)?.apply {
                title = resources.getString(R.string.widgets)
                setIsTitleCenterStyle(true)
            }
        }
        maskView?.setCallback(this)
        getContentView()?.run {
            if (this is ViewGroup) {
                addView(maskView)
            }
        }
    }

    override fun onWidgetCellClick(cell: WidgetCell?) {
        // The cell's tag must hold a `PendingAddItemInfo`; a null cell or any other tag throws
        // here.
        val pair = cell!!.tag as PendingAddItemInfo
        // The activity is finished whether the callback reports success or not.
        if (mCallback!!.onWidgetPicked(
                pair.componentName,
                false,
                -1
            )
        ) {
            activity?.finish()
        } else {
            activity?.finish()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
