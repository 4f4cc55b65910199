/*
 * Fetches recommendations with a GET and stores the parsed list on the given item. getInstance
 * makes one helper under a lock; later calls return that helper and ignore their context. The init
 * block puts the context in the companion. getRecommendations needs that context to read the host
 * preference and to reach the shared Volley queue. Errors are only logged.
 */
package com.ixlalor.opshelf.quickpage.spotify.network

import android.content.Context
import android.util.Log

import androidx.preference.PreferenceManager

import com.android.volley.Request
import com.google.gson.Gson
import com.ixlalor.opshelf.network.VolleyHelper
import com.ixlalor.opshelf.quickpage.spotify.SpotifyItem
import com.ixlalor.opshelf.quickpage.spotify.model.SpotifyResponse

class SpotifyNetworkAPIHelper(context: Context){
    val TAG = SpotifyNetworkAPIHelper::class.java.simpleName

    companion object {
        @Volatile
        private var INSTANCE: SpotifyNetworkAPIHelper? = null

        private var mContext: Context? = null
        fun getInstance(context: Context): SpotifyNetworkAPIHelper {
            // The volatile field plus a second check inside synchronized keeps two threads from
            // both constructing a helper.
            return INSTANCE?: synchronized(this) {
                val instance = INSTANCE ?: SpotifyNetworkAPIHelper(context)
                INSTANCE = instance
                instance
            }
        }
    }
    init {
        mContext = context
    }
    fun getRecommendations(item: SpotifyItem?) {
        // The setting "music_web_api" (default prefs) points the request at another host, e.g. a
        // test server on this machine; without it the partner API is asked.
        val host = mContext?.let { PreferenceManager.getDefaultSharedPreferences(it).getString("music_web_api", null) }
        val url = (host ?: "https://api-partner.spotify.com") + "/partner-promotions/v1/oneplus/recommendations"
        val jsonRequest = SpotifyJsonObjectRequest(
            Request.Method.GET,
            url,
            null,
            {
                Log.d(TAG, "onResponse: $it")
                // Gson maps the JSON into SpotifyResponse, and the list, possibly null, replaces
                // mAPIRecommendations; when item is null the result is dropped.
                item?.mAPIRecommendations = Gson().fromJson(it.toString(), SpotifyResponse::class.java).recommendations
            },
            {
                Log.d(TAG, "onErrorResponse: $it")
            }
        )
        // When mContext is null the request is never queued.
        mContext?.run {
            VolleyHelper.getInstance(this).mRequestQueue?.add(jsonRequest)
        }

    }

}
