/*
 * A linear layout manager that refuses all horizontal scrolling, whatever orientation it is given.
 */
package com.ixlalor.opshelf.quickpage.spotify

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

class SpotifyLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {
    override fun canScrollHorizontally(): Boolean{
        return false
    }
}
