/*
 * Weather entry for the quick page. Its title comes from a string resource, its preference key is
 * fixed, its view type is 15 and its size is 0. It never reports itself empty, and its add,
 * remove, load and bind hooks do nothing, so it only holds its id and context.
 */
package com.ixlalor.opshelf.quickpage.weather.data

import android.content.Context

import com.ixlalor.opshelf.R
import com.ixlalor.opshelf.quickpage.data.QuickPageItem

import java.util.Locale

class WeatherItem(

    context: Context,

    mId: Int
) : QuickPageItem() {

    private var mContext: Context

    init {
        this.mId = mId
        this.mContext = context
    }

    override fun getTitle(): String {
        return mContext.getString(R.string.weather)
    }

    override fun isEmpty(): Boolean {
        return false
    }

    override fun getPreferenceKey(): Int {
        return R.string.preference_key_weather
    }

    override fun getViewType(): Int {
        return 15
    }

    override fun onAdd() {
    }

    override fun onRemove() {
    }

    override fun loadData() {
    }

    override fun bindItem() {
    }

    override fun getComponent(): String {
        // `Package.toString()` adds the "package " prefix, so this yields "package
        // com.ixlalor.opshelf.quickpage.weather.data/" followed by the canonical class name.
        return "${this::class.java.`package`}/${this::class.java.canonicalName}"
    }

    override fun getIndex(): Int {
        return mId
    }

    override fun getSize(): Int {
        return 0
    }

    override fun setSize(value: Int) {
    }

    override fun toString(): String {
        // The default locale comes first, e.g. "en_US WeatherItem 3".
        return Locale.getDefault().toString() + " WeatherItem " + mId
    }
}
