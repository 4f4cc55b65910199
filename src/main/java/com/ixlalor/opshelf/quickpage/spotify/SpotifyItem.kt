/*
 * Holds the state of one Spotify card on the quick page: playback state, the current media item,
 * album bitmap, card background color and two recommendation lists. loadData points the shared
 * media browser helper at this item, connects it and asks the network helper for recommendations;
 * those helpers and SpotifyUtils then fill the fields through the setters or directly.
 * getRecommendations picks the media browser list once sign-in is complete and the network API
 * list before that. onRemove disconnects the shared media browser helper.
 */
package com.ixlalor.opshelf.quickpage.spotify

import android.content.Context
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log

import androidx.annotation.ColorInt

import com.ixlalor.opshelf.R
import com.ixlalor.opshelf.quickpage.data.QuickPageItem
import com.ixlalor.opshelf.quickpage.spotify.mediabrowser.SpotifyMediaBrowserHelper
import com.ixlalor.opshelf.quickpage.spotify.model.SpotifyRecommendation
import com.ixlalor.opshelf.quickpage.spotify.network.SpotifyNetworkAPIHelper

import java.util.Locale

class SpotifyItem(
    context: Context,
    index: Int
) : QuickPageItem() {

    /**
     * Kept for string lookups, the connectivity service and fetching the helper singletons.
     */
    var mContext: Context = context
    /**
     * Read by SpotifyUtils.parseRecommendations: on a 4*x card that is not playing, the first
     * media item becomes mMetadata.
     */
    var mIsPlaying = false
    var mMetadata: SpotifyRecommendation? = null
    /**
     * Set by SpotifyUtils.extractImageColors once Picasso has loaded the cover.
     */
    var mAlbumBitmap: Bitmap? = null

    var mPlaybackState: PlaybackStateCompat? = null
    var mLikeAcction: PlaybackStateCompat.CustomAction? = null
    /**
     * Used by getRecommendations while sign-in is not complete.
     */
    var mAPIRecommendations: List<SpotifyRecommendation>? = null
    /**
     * Used by getRecommendations once sign-in is complete.
     */
    var mMediaRecommendations: List<SpotifyRecommendation>? = null

    var mIsLoadingDone: Boolean = false
    @ColorInt
    var mRecommendationCardBg: Int? = null

    init {
        mId = index
        isNetworkConnected()
    }

    override fun isEmpty(): Boolean { return false }
    override fun getSize(): Int { return 0 }
    override fun setSize(size: Int) {}

    override fun getTitle(): String {
        return mContext.getString(R.string.settings_spotify_title)
    }

    override fun getViewType(): Int {
        return 17
    }

    override fun getPreferenceKey(): Int {
        return R.string.pref_feature_spotify
    }

    override fun getComponent(): String {
        // Package.toString() adds a "package " prefix, giving "package
        // com.ixlalor.opshelf.quickpage.spotify/com.ixlalor.opshelf.quickpage.spotify.SpotifyItem".
        return SpotifyItem::class.java.getPackage().toString() + "/" + SpotifyItem::class.java.getCanonicalName()
    }

    override fun getIndex(): Int {
        return mId;
    }

    override fun bindItem() {}
    override fun onAdd() {}

    override fun loadData() {
        val spotifyMediaBrowserHelper = SpotifyMediaBrowserHelper.getInstance(mContext)
        // The helper is shared, so this assignment replaces whichever item loaded before.
        spotifyMediaBrowserHelper.mSpotifyItem = this
        spotifyMediaBrowserHelper.connect(mContext)
        SpotifyNetworkAPIHelper.getInstance(mContext).getRecommendations(this)
    }

    override fun onRemove() {
        val spotifyMediaBrowserHelper = SpotifyMediaBrowserHelper.getInstance(mContext)
        spotifyMediaBrowserHelper.disconnect(mContext)
    }

    fun setMediaItems(metaData: SpotifyRecommendation?) {
        Log.d("SpotifyItem", "mediaItem ${metaData}")
        mMetadata = metaData
    }

    // Transient "connecting" states are ignored so the last known state is kept
    fun setPlaybackState(playbackState: PlaybackStateCompat?) {
        if (playbackState != null &&
            playbackState.state == PlaybackStateCompat.STATE_CONNECTING) {
            return
        }
        mPlaybackState = playbackState
    }

    fun setCardBg(color: Int) {
        mRecommendationCardBg = color
    }

    fun getRecommendations(): List<SpotifyRecommendation> {
        return if (isSignCompeleted()) {
            // A missing list is returned as an empty list rather than null.
            mMediaRecommendations ?: ArrayList()
        } else {
            mAPIRecommendations ?: ArrayList()
        }
    }

    // Signed in when a playback state exists that is not an expired-authentication error
    fun isSignCompeleted(): Boolean {
        Log.d("SpotifyItem", "playitem: ${mPlaybackState}")
        if (mPlaybackState != null) {
            val playState = mPlaybackState
            // For example, STATE_ERROR with ERROR_CODE_AUTHENTICATION_EXPIRED gives false, while
            // STATE_PAUSED or STATE_ERROR with any other code gives true.
            if ((playState?.state == PlaybackStateCompat.STATE_ERROR &&
                        playState?.errorCode
                        == PlaybackStateCompat.ERROR_CODE_AUTHENTICATION_EXPIRED)) {
                return false
            }
            return true
        } else {
            return false
        }
    }

    fun isNetworkConnected(): Boolean {
        val manager = mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = manager.activeNetwork
        if (network != null) {
            val capabilities = manager.getNetworkCapabilities(network)
            if (capabilities != null) {
                 // Only these four transports count; any other transport, or no active network or
                 // capabilities, gives false.
                 return (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
            }
        }
        return false
    }

    override fun toString(): String {
        // Prefixed with the default locale, for example "en_US SpotifyCardItem 3".
        return Locale.getDefault().toString() + " SpotifyCardItem " + mId
    }
}
