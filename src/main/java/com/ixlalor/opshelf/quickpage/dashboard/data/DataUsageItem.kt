/*
 * Dashboard card item that holds the device's data usage figures for the quick page. Loading data
 * calls bindItem, which refreshes mDataUsage through DataUsageUtils only when app usage stats
 * access is enabled; otherwise the previous values stay. Its identity comes from the id passed in,
 * and the component string joins the class's package and canonical name.
 */
package com.ixlalor.opshelf.quickpage.dashboard.data

import android.content.Context
import com.ixlalor.opshelf.R
import com.ixlalor.opshelf.quickpage.Utilities
import com.ixlalor.opshelf.quickpage.dashboard.utils.DataUsageUtils
import com.ixlalor.opshelf.quickpage.data.QuickPageItem
import java.util.Locale

class DataUsageItem(val mContext: Context, mId: Int) : QuickPageItem() {

    init {
        this.mId = mId
    }

    override fun onAdd() {
    }

    override fun onRemove() {
    }

    /**
     * Stays 0 until bindItem runs with usage stats access enabled.
     */
    var mDataUsage: Long = 0L
    var mDataUsageLimit: Long = 0L

    override fun bindItem() {
        if (Utilities.isAppUsageStatsEnabled(mContext)) {
            mDataUsage = DataUsageUtils.queryDataUsage(mContext).also {
                DataUsageUtils.queryDataUsageLimit(mContext)
                mDataUsageLimit = 0L
            }
        }
    }

    override fun getIndex(): Int = mId

    override fun getComponent(): String {
        return this::class.java.`package`.toString() + "/" + this::class.java.canonicalName
    }

    override fun setSize(size: Int) {}

    override fun getPreferenceKey(): Int = R.string.pref_key_dashboard

    /**
     * Fixed view type 12 distinguishes this card from the storage card's 13.
     */
    override fun getViewType(): Int = 12

    override fun getSize(): Int = 0

    override fun isEmpty(): Boolean = false

    override fun getTitle(): String = mContext.getString(R.string.data_usage_title)

    override fun loadData() {
        bindItem()
    }

    override fun toString(): String {
        val locale = Locale.getDefault()
        return "$locale DataUsageCardItem $mId"
    }
}
