/*
 * Dashboard card item holding used and total storage for the quick page. Loading data calls
 * bindItem, which passes the two AtomicLong holders to StorageQueryUtils to be filled in. The id,
 * preference key, title and view type 13 identify the card; size is fixed at 0 and the item never
 * reports empty.
 */
package com.ixlalor.opshelf.quickpage.dashboard.data

import android.content.Context
import com.ixlalor.opshelf.R
import com.ixlalor.opshelf.quickpage.dashboard.utils.StorageQueryUtils
import com.ixlalor.opshelf.quickpage.data.QuickPageItem
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong

class StorageUsageItem(val mContext: Context, mId: Int) : QuickPageItem() {

  init {
    this.mId = mId
  }

  override fun onAdd() {
  }

  override fun onRemove() {
  }

  /**
   * AtomicLong holders let the query utility fill values in place; both read 0 before the first
   * load.
   */
  var mUsedStorage = AtomicLong()
  var mTotalStorage = AtomicLong()

  override fun bindItem() {
    StorageQueryUtils.queryWithStorageStatsManager(mContext ,mUsedStorage, mTotalStorage)
  }

  override fun getIndex(): Int = mId

  override fun getComponent(): String {
    return this::class.java.`package`.toString() + "/" + this::class.java.canonicalName
  }

  override fun setSize(size: Int) {}

  override fun getPreferenceKey(): Int = R.string.pref_key_storage

  override fun getViewType(): Int = 13

  override fun getSize(): Int = 0

  override fun isEmpty(): Boolean = false

  override fun getTitle(): String = mContext.getString(R.string.storage_usage_title)

  override fun loadData() {
    bindItem()
  }

  override fun toString(): String {
    val locale = Locale.getDefault()
    return "$locale StorageUsageCardItem $mId"
  }
}
