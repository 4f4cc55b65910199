/*
 * Builds a dashboard card that shows used storage as a percentage, reusing the usage card layout
 * with its main group always shown. The constructor resolves the theme's colorAccent for both the
 * card background and the progress view. It also installs a click handler that launches the first
 * of two file manager packages that is installed. On onShow the item is refreshed with bindItem,
 * then bindViewHolder reads used and total bytes, computes the percentage and shows it as text and
 * as a filled progress view.
 */
package com.ixlalor.opshelf.quickpage.dashboard.view

import android.content.Intent
import android.graphics.Paint
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group

import com.ixlalor.opshelf.R
import com.ixlalor.opshelf.quickpage.QuickPageAdapter
import com.ixlalor.opshelf.quickpage.SpringItemAnimator
import com.ixlalor.opshelf.quickpage.Utilities
import com.ixlalor.opshelf.quickpage.dashboard.data.StorageUsageItem
import com.ixlalor.opshelf.quickpage.view.viewholder.QuickPageViewHolder

class StorageUsageViewHolder(
    parent: ViewGroup,
    v: View,
    itemAnimator: SpringItemAnimator,
    adapter: QuickPageAdapter
) : QuickPageViewHolder(v, itemAnimator, adapter) {
    val TAG = StorageUsageViewHolder::class.java.simpleName
    lateinit var storageUsageValue: TextView
    lateinit var storageUsageType: TextView
    lateinit var mProgressLayout: FrameLayout

    @ColorInt
    var mBgColor: Int = 0

    /**
     * No permission check is made, so the permission group stays hidden for this card.
     */
    init {
        mItemView = View.inflate(parent.context, R.layout.quickpage_usage_card,
            null) as ConstraintLayout
        storageUsageValue = mItemView.findViewById(R.id.usage_value)
        storageUsageType = mItemView.findViewById(R.id.usage_type)
        val mDataUsageUnits = mItemView.findViewById<TextView>(R.id.usage_units)
        mProgressLayout = mItemView.findViewById(R.id.usage_progress_layout)
        val mDockCardGroup = mItemView.findViewById<Group>(R.id.usage_card_group)
        val mDockNoPermissionCardGroup =
            mItemView.findViewById<Group>(R.id.usage_no_permission_group)
        mDockCardGroup.visibility = View.VISIBLE
        mDockNoPermissionCardGroup.visibility = View.GONE

        // With resolveRefs true, references are followed, and typedValue.data holds the colour
        // when the attribute resolves to a colour value.
        val typedValue = TypedValue()
        mContext.theme.resolveAttribute(R.attr.colorAccent, typedValue, true)
        mBgColor = typedValue.data

        contentHolder.setCardBackgroundColor(mBgColor)
        storageUsageType.text = parent.context.getString(R.string.storage_usage_title)

        mItemView.setOnClickListener {
            var intent: Intent? = Intent("com.ixlalor.filemanager.action.SMART_CLEAN")
            // The first package is tried, then the second as a fallback.
            intent = v.context.packageManager.getLaunchIntentForPackage("com.coloros.filemanager")
            if (intent == null) {
                intent =
                    v.context.packageManager.getLaunchIntentForPackage("com.ixlalor.filemanager")
            }
            // If neither package is installed, the click is only logged and nothing is launched.
            if (intent == null) {
                Log.e(this.TAG, "File manager app not found")
                return@setOnClickListener
            }
            // Used together with NEW_TASK, CLEAR_TASK clears any existing task of that app, so it
            // opens fresh at its launch screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            Utilities.startActivitySafely(v.context, intent)
        }
    }

    fun bindViewHolder() {
        Log.i(TAG, "[Dashboard] bindViewHolder, mInitialized=")

        // Throws ClassCastException if the bound item is not a StorageUsageItem.
        val item: StorageUsageItem = quickPageItem as StorageUsageItem
        val storageUsage: Long = item.mUsedStorage.get()
        val totalStorage: Long = item.mTotalStorage.get()

        val units = Utilities.convertBytesToUnits(storageUsage)
        // Computed in double and then truncated: 30 used of 64 total gives 46.875, so 46 is shown
        // as a bare number.
        val dataUsagePercent = (storageUsage.toDouble() * 100 / totalStorage.toDouble()).toInt()
        storageUsageValue.text = dataUsagePercent.toString()
        setProgressBar(dataUsagePercent)
    }

    /**
     * bindItem runs first so that the used and total values are current when bindViewHolder reads
     * them.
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
     * A filled view in the accent colour is built on each bind and replaces the container's
     * previous child.
     */
    fun setProgressBar(progress: Int) {
        val view = DataAndStorageProgressView(mContext, Paint.Style.FILL,
            mBgColor)
        view.progress = progress
        if (this::mProgressLayout.isInitialized) {
            mProgressLayout.removeAllViews()
            mProgressLayout.addView(view)
        }
    }

    override fun onResume() {
    }

}
