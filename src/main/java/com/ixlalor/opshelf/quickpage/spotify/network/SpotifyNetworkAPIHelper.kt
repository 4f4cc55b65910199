package com.ixlalor.opshelf.quickpage.spotify.network

import android.content.Context
import android.util.Log

import com.android.volley.Request
import com.ixlalor.opshelf.network.VolleyHelper
import com.ixlalor.opshelf.quickpage.spotify.SpotifyItem

class SpotifyNetworkAPIHelper(context: Context){
    val TAG = SpotifyNetworkAPIHelper::class.java.simpleName

    companion object {
        @Volatile
        private var INSTANCE: SpotifyNetworkAPIHelper? = null

        private var mContext: Context? = null
        /**
         * Double-checked locking: the volatile read skips the lock once an instance exists, and
         * the recheck inside the lock stops a second one being created.
         */
        fun getInstance(context: Context): SpotifyNetworkAPIHelper {
            return INSTANCE?: synchronized(this) {
                val instance = INSTANCE ?: SpotifyNetworkAPIHelper(context)
                INSTANCE = instance
                instance
            }
        }
    }
    init {
        // Every construction overwrites the shared context.
        mContext = context
    }
    fun getRecommendations(item: SpotifyItem?) {
        val url = "https://api-partner.spotify.com/partner-promotions/v1/oneplus/recommendations"
        val jsonRequest = SpotifyJsonObjectRequest(
            Request.Method.GET,
            url,
            null,
            {
                Log.d(TAG, "onResponse: $it")
            },
            {
                Log.d(TAG, "onErrorResponse: $it")
            }
        )
        // If the queue is null, the request is never sent.
        mContext?.run {
            VolleyHelper.getInstance(this).mRequestQueue?.add(jsonRequest)
        }

    }

}
