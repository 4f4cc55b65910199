/*
 * Builds a dashboard card that shows data usage, or a permission prompt when usage-stats access is
 * not granted. The constructor inflates the shared usage card layout, caches its child views and
 * installs a click handler that picks its target from the current permission state. On onShow the
 * item is refreshed with bindItem, then bindViewHolder formats the usage value and units and fills
 * the progress container with either a percentage view or a plain icon.
 */
package com.ixlalor.opshelf.quickpage.dashboard.view

import android.content.Intent
import android.graphics.Paint
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group

import com.ixlalor.opshelf.R
import com.ixlalor.opshelf.quickpage.QuickPageAdapter
import com.ixlalor.opshelf.quickpage.SpringItemAnimator
import com.ixlalor.opshelf.quickpage.Utilities
import com.ixlalor.opshelf.quickpage.dashboard.data.DataUsageItem
import com.ixlalor.opshelf.quickpage.dashboard.utils.DataUsageUtils
import com.ixlalor.opshelf.quickpage.view.viewholder.QuickPageViewHolder

class DataUsageViewHolder(
    parent: ViewGroup,
    v: View,
    itemAnimator: SpringItemAnimator,
    adapter: QuickPageAdapter
) : QuickPageViewHolder(v, itemAnimator, adapter) {
    val TAG = DataUsageViewHolder::class.java.simpleName
    lateinit var dataUsageValue: TextView
    lateinit var dataUsageType: TextView
    lateinit var mDataUsageUnits: TextView
    lateinit var mProgressLayout: FrameLayout
    lateinit var mDockCardGroup: Group
    lateinit var mDockNoPermissionCardGroup: Group

    init {
        // Inflated with no root, so parent only supplies the context and the card is not attached
        // to it here.
        mItemView = View.inflate(parent.context, R.layout.quickpage_usage_card,
            null) as ConstraintLayout
        dataUsageValue = mItemView.findViewById(R.id.usage_value)
        dataUsageType = mItemView.findViewById(R.id.usage_type)
        mDataUsageUnits = mItemView.findViewById(R.id.usage_units)
        mProgressLayout = mItemView.findViewById(R.id.usage_progress_layout)
        mDockCardGroup = mItemView.findViewById(R.id.usage_card_group)
        mDockNoPermissionCardGroup = mItemView.findViewById(R.id.usage_no_permission_group)
        contentHolder.setCardBackgroundColor(mContext.getColor(R.color.data_usage_card_bg_color))
        dataUsageType.text = parent.context.getString(R.string.data_usage_title)

        // Permission is checked at click time, so access granted later changes the target without
        // rebuilding the holder.
        mItemView.setOnClickListener {
            if (Utilities.isAppUsageStatsEnabled(mContext)) {
                DataUsageUtils.openSettingDataUsagePage(v.context)
            } else {
                val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
                intent.putExtra(Intent.EXTRA_PACKAGE_NAME, mContext.packageName)
                // Needed so the launch does not depend on mContext being an Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                mContext.startActivity(intent)
            }
        }
    }

    fun bindViewHolder() {
        Log.i(TAG, "[Dashboard] bindViewHolder, mInitialized=")
        // Permission is checked again on each bind, and exactly one of the two groups is left
        // visible.
        if (Utilities.isAppUsageStatsEnabled(mContext)) {
            mDockCardGroup.visibility = View.VISIBLE
            mDockNoPermissionCardGroup.visibility = View.GONE

            // Throws ClassCastException if the bound item is not a DataUsageItem.
            val item: DataUsageItem = quickPageItem as DataUsageItem
            val dataUsage: Long = item.mDataUsage
            // The result is read as a pair: index 0 holds the number and index 1 the unit label.
            val units = Utilities.convertBytesToUnits(dataUsage)
            val dataUsageLimit: Long = item.mDataUsageLimit
            dataUsageValue.text = units[0]
            mDataUsageUnits.text = units[1]
            // A "--" value swaps the title to the no-SIM string, and any other value restores the
            // normal title.
            if ("--" == units[0]) {
                dataUsageType.text = mContext.getString(R.string.data_usage_no_sim)
            } else {
                dataUsageType.text = mContext.getString(R.string.data_usage_title)
            }
            // A percentage is drawn only when both values are positive, which also keeps a zero
            // limit out of the division. Long division truncates: 750 of 1000 gives 75, and 999 of
            // 1000 gives 99.
            if (dataUsageLimit > 0 && dataUsage > 0) {
                val dataUsagePercent = dataUsage * 100 / dataUsageLimit
                setProgressBar(dataUsagePercent.toInt())
            } else {
                setDataUsageIcon()
            }
        } else {
            mDockCardGroup.visibility = View.GONE
            mDockNoPermissionCardGroup.visibility = View.VISIBLE
        }
    }

    override fun getCardOptions(): Array<String>? {
        return null
    }

    /**
     * bindItem runs first so that bindViewHolder reads refreshed values.
     */
    override fun onShow() {
        Log.i(TAG, "Dashboard card show")
        quickPageItem.bindItem()
        bindViewHolder()
    }

    override fun getParent(): View {
        return mItemView
    }

    /**
     * A new ImageView replaces whatever the container held, so repeated binds never stack views.
     */
    fun setDataUsageIcon() {
        val iconView = ImageView(mContext)
        iconView.setImageResource(R.drawable.ic_data_usage)
        if (this::mProgressLayout.isInitialized) {
            mProgressLayout.removeAllViews()
            mProgressLayout.addView(iconView)
        }
    }

    /**
     * A new stroke-style view in the card background colour is built on each bind and replaces the
     * container's content.
     */
    fun setProgressBar(progress: Int) {
        val view = DataAndStorageProgressView(mContext, Paint.Style.STROKE,
            mContext.getColor(R.color.data_usage_card_bg_color))
        view.progress = progress
        if (this::mProgressLayout.isInitialized) {
            mProgressLayout.removeAllViews()
            mProgressLayout.addView(view)
        }
    }

    override fun onResume() {}
}
