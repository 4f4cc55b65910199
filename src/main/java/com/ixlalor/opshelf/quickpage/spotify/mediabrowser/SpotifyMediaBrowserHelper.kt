/*
 * Holds one shared MediaBrowserCompat connection to an installed music app's media browser
 * service, and turns that session into data for SpotifyItem cards. connect builds the browser on
 * first use. When it connects, the connection callback makes a MediaControllerCompat from the
 * session token, sends out the current playback state, subscribes to the browse root and registers
 * the controller callback. The subscription callback walks down to the first browsable child,
 * stores the items it loads as recommendations and reports them through mCallback, and controller
 * changes are forwarded to mCallback as they arrive. getSpotifyItem later reads the stored
 * recommendations and the controller's live state to fill a card.
 */
package com.ixlalor.opshelf.quickpage.spotify.mediabrowser

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log

import com.ixlalor.opshelf.quickpage.Utilities
import com.ixlalor.opshelf.quickpage.spotify.SpotifyItem
import com.ixlalor.opshelf.quickpage.spotify.SpotifyUtils
import com.ixlalor.opshelf.quickpage.spotify.model.SpotifyRecommendation

/**
 * The constructor is private, so instances come only from getInstance, and all callers share one
 * browser, one controller, one set of callbacks and one recommendation list.
 */
class SpotifyMediaBrowserHelper private constructor(context: Context) {

    val TAG = SpotifyMediaBrowserHelper::class.java.simpleName
    /**
     * Intent action that media browser services declare; it is used to find the app's service
     * through the package manager.
     */
    private val ACTION_MEDIA_BROWSER_SERVICE = "android.media.browse.MediaBrowserService"

    companion object {
        /**
         * Set by init from the constructor's context, and used by onConnected to build the
         * controller.
         */
        var mContext: Context? = null
        @Volatile
        private var INSTANCE: SpotifyMediaBrowserHelper? = null

        /**
         * Double-checked locking: the first read returns an existing instance without locking, and
         * the second read inside synchronized stops two threads that both saw null from building
         * two helpers. Later calls ignore their context argument.
         */
        fun getInstance(context: Context): SpotifyMediaBrowserHelper {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: SpotifyMediaBrowserHelper(context).also {
                    INSTANCE = it
                }
            }
        }
    }

    init {
        mContext = context
    }

    /**
     * Set in the second init block. The connection and subscription callbacks go to the browser,
     * and the controller callback goes to each new controller.
     */
    private lateinit var mMediaConnectionCallback: MediaBrowserCompat.ConnectionCallback
    private lateinit var mMediaControllerCallback: MediaControllerCompat.Callback
    private lateinit var mMediaSubscriptionCallback: MediaBrowserCompat.SubscriptionCallback
    /**
     * Holds the last non-empty child list, so an empty load leaves older recommendations in place.
     */
    private var mSpotifyRecommendations: MutableList<MediaBrowserCompat.MediaItem> = ArrayList()
    var mMediaBrowserCompat : MediaBrowserCompat? = null
    var mMediaControllerCompat: MediaControllerCompat? = null
    public var mCallback: SpotifyItemCallbacks? = null
    public var mSpotifyItem : SpotifyItem? = null

    // Creates the browser once, bound to Spotify's media browser service if it is found
    fun getMediBrowserCompat(context: Context, extras: Bundle? = null) : MediaBrowserCompat? {

        var componentName: ComponentName? = null
        var extra = extras
        // The browser is built once. Later calls return the cached one and ignore the context and
        // extras they pass.
        if(mMediaBrowserCompat == null) {
            val intent = Intent(ACTION_MEDIA_BROWSER_SERVICE)
            // Keeps the first service whose package matches. If none matches, componentName stays
            // null, no browser is built and null is returned.
            val resolveInfos = context.packageManager.queryIntentServices(intent, PackageManager.GET_META_DATA)
            for (info in resolveInfos){
                if("com.spotify.music".equals(info.serviceInfo.packageName)){
                    val name = info.serviceInfo.name
                    Log.d(TAG, "spotify media service: ${name}")
                    componentName = ComponentName(info.serviceInfo.packageName, name)
                    break
                }
            }
            Log.d(TAG, "mediabrowser component: ${componentName}")
            if(componentName != null) {
                // Caller extras are passed through unchanged. Only when none are given is a bundle
                // added that asks the service for suggested content.
                if(extra == null) {
                    extra = Bundle()
                    extra!!.putBoolean("android.service.media.extra.SUGGESTED", true)
                }
                // mMediaConnectionCallback is assigned in the later init block, which has run by
                // the time any caller can reach this method.
                mMediaBrowserCompat = MediaBrowserCompat(context, componentName, mMediaConnectionCallback, extra)
            }
        }

        return mMediaBrowserCompat
    }

    init {
        mMediaConnectionCallback = object : MediaBrowserCompat.ConnectionCallback(){
            override fun onConnected() {
                Log.d(TAG, "media browser connected")
                if(mMediaBrowserCompat != null) {
                    // The session token is only available once the browser is connected, so the
                    // controller is built here rather than in connect.
                    val token = mMediaBrowserCompat!!.sessionToken
                    // Unregistering from the old controller before replacing it stops a reconnect
                    // from leaving two controllers that both forward events.
                    mMediaControllerCompat?.unregisterCallback(mMediaControllerCallback)
                    mMediaControllerCompat = MediaControllerCompat(mContext, token)
                    val playbackState = mMediaControllerCompat!!.playbackState
                    Log.d(TAG, "OnConnected :spotify playback state: ${playbackState}")
                    // The initial state goes to mCallback if it is set, and otherwise into
                    // mSpotifyItem.
                    if(mCallback != null) {
                        mCallback!!.onMediaPlayBackChanged(mMediaControllerCompat!!.playbackState)
                    } else if(mSpotifyItem != null) {
                        mSpotifyItem!!.setPlaybackState(playbackState)
                    }

                    Log.d(TAG, "media browser root Id: ${mMediaBrowserCompat!!.root}")

                    if(mMediaSubscriptionCallback != null) {
                        // Subscribing to the root starts the chain in onChildrenLoaded, which may
                        // go down further levels before anything is stored.
                        mMediaBrowserCompat!!.subscribe(mMediaBrowserCompat!!.root, mMediaSubscriptionCallback)
                    }

                    // Registered last, after the initial state has been delivered, so from here on
                    // only changes arrive through it.
                    mMediaControllerCompat!!.registerCallback(mMediaControllerCallback)
                }
            }

            override fun onConnectionSuspended() {
                Log.d(TAG, "media browser suspended")
            }

            override fun onConnectionFailed() {
                Log.d(TAG, "media browser connection failed")
            }
        }
        mMediaControllerCallback = object : MediaControllerCompat.Callback() {
            override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
                Log.d(TAG, "like action spotify playback state changed: ${state?.state}")
                // Null states are dropped, so the listener never receives a null playback state.
                if(mCallback != null && state != null) {
                    mCallback!!.onMediaPlayBackChanged(state)
                }
            }

            override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
                Log.d(TAG, "spotify meta data changed"+metadata)
                if(mCallback != null) {
                    mCallback!!.onPlayItemChanged(metadata)
                }
            }

            override fun onSessionDestroyed() {
                Log.d(TAG, "spotify session destroyed")
                if(mMediaBrowserCompat != null) {
                    mMediaBrowserCompat!!.disconnect()
                }
            }
        }

        mMediaSubscriptionCallback = object : MediaBrowserCompat.SubscriptionCallback(){
            override fun onChildrenLoaded(
                parentId: String,
                children: MutableList<MediaBrowserCompat.MediaItem>
            ) {
                Log.d(TAG,"onChild loaded: rootId : ${parentId}, count: ${children.size}")
                // Descend into the first browsable child instead of using this level
                for(item in children){
                    // The flags are compared for equality, so an item that is both browsable and
                    // playable is not treated as browsable. Example: for children [playable A,
                    // browsable B, browsable C], the helper subscribes to B and returns, and B's
                    // children then come back through this same callback.
                    if (item.flags == MediaBrowserCompat.MediaItem.FLAG_BROWSABLE){
                        val mediaId = item.mediaId
                        if(mediaId != null) {
                            // The same callback is reused, so each level repeats the check until a
                            // level has no purely browsable child with a media id.
                            mMediaBrowserCompat!!.subscribe(mediaId, mMediaSubscriptionCallback)
                            Log.d(TAG, "subscribed to child roote: $mediaId")
                            return
                        }
                    }
                }
                // Loading is marked done even when the list is empty, so the card can stop
                // waiting.
                if(mSpotifyItem != null) {
                    Log.d(TAG, "setting loading done")
                    mSpotifyItem!!.mIsLoadingDone = true
                }
                if(children.size > 0) {
                    mSpotifyRecommendations = children
                }
                if(mCallback != null) {
                    // Reports the stored list, which is the previous one if this load was empty.
                    mCallback!!.onRecommendationChanged(mSpotifyRecommendations)
                } else {
                    Log.d(TAG, "mCallback is not init")
                }
            }

            override fun onError(parentId: String) {
                Log.d(TAG,"onChild load error: rootId : ${parentId}")
                if(mCallback != null) {
                    // An error leaves the stored recommendations and mIsLoadingDone unchanged.
                    mCallback!!.onRecommendationLoadFailed()
                }
            }
        }
    }

    fun connect(context: Context) {
        // Nothing happens if the package is not installed.
        if(Utilities.isPackageInstalled(context, "com.spotify.music")) {
            // Passing the application context means the cached browser keeps no reference to a
            // shorter-lived context.
            val mediaBrowsercompat = getMediBrowserCompat(context.applicationContext)
            if (mediaBrowsercompat != null) {
                // MediaBrowserCompat.connect throws IllegalStateException when called while
                // already connecting. isConnected does not catch that state, so the exception is
                // caught and printed here.
                try {
                    if (!mediaBrowsercompat.isConnected()) {
                        mediaBrowsercompat.connect()
                    }
                } catch (e: IllegalStateException) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun disconnect(context: Context) {
        if(Utilities.isPackageInstalled(context, "com.spotify.music")) {
            // Uses the same cached browser as connect, so this ends the shared connection for
            // every caller.
            val mediaBrowsercompat = getMediBrowserCompat(context.applicationContext)
            if (mediaBrowsercompat != null) {
                mediaBrowsercompat.disconnect()
            }
        }
    }

    /**
     * Fills the given item in place from cached state and returns the same object. It does not
     * connect, so before onConnected runs only recommendations can be applied.
     */
    fun getSpotifyItem(item: SpotifyItem): SpotifyItem {
        item.apply {
            // "2*2" cards take only the raw playback state. Other sizes also get the like action,
            // the playing flag and the current track.
            if("2*2".equals(item.cardSize)) {
                Log.d(TAG, "recommendations: ${mSpotifyRecommendations}")
                if(mSpotifyRecommendations.size > 0) {
                    val publicItem = mSpotifyRecommendations.get(0)
                    val title = publicItem.description.title.toString()
                    val subtitle =  publicItem.description.subtitle.toString()
                    val imageUrl = publicItem.description.extras?.getString("com.spotify.music.extra.ICON_URI_LARGE")
                    val mediaId = publicItem.description.mediaId
                }
                if(mMediaControllerCompat != null) {
                    Log.d(TAG, "SpotifyViewHolder playbackState, ${mMediaControllerCompat!!.playbackState}")
                    val state = mMediaControllerCompat!!.playbackState
                    if(state != null) {
                        item.setPlaybackState(state)
                    }
                }  else {
                    Log.d(TAG, "SpotifyViewHolder mMediaControllerCompat not init")

                }
            } else {
                if(mMediaControllerCompat != null) {
                    val state = mMediaControllerCompat!!.playbackState
                    if(state != null) {
                        // The like action is looked up only while playing. Example: custom actions
                        // [SHUFFLE, ADD_TO_COLLECTION] set mLikeAcction to ADD_TO_COLLECTION, and
                        // a paused state sets it to null. If playback is on but neither action is
                        // present, the item's earlier action is kept.
                        if(PlaybackStateCompat.STATE_PLAYING == state.state) {
                            for (action in state.customActions) {
                                Log.d(TAG, "like action: ${action}")
                                if("ADD_TO_COLLECTION".equals(action.action) ||
                                    "REMOVE_FROM_COLLECTION".equals(action.action)) {
                                    item.mLikeAcction = action
                                    break
                                }
                            }
                        } else {
                            item.mLikeAcction = null
                        }
                        item.mIsPlaying = state.state == PlaybackStateCompat.STATE_PLAYING
                        item.setPlaybackState(state)
                    }
                    // Maps the current track's metadata to a SpotifyRecommendation. The
                    // description uses the artist and falls back to the album when the artist is
                    // missing.
                    val mediaItem = mMediaControllerCompat!!.metadata?.let { metaData ->
                        SpotifyRecommendation().apply {
                            mTitle = metaData.getString(MediaMetadataCompat.METADATA_KEY_TITLE)
                            mDescription = metaData.getString(MediaMetadataCompat.METADATA_KEY_ARTIST)
                                            ?: metaData.getString(MediaMetadataCompat.METADATA_KEY_ALBUM)
                            mImageUrl = metaData.getString("com.spotify.music.extra.ART_HTTPS_URI")
                            mMediaId = metaData.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)
                        }
                    }
                    if(mediaItem != null) {
                        Log.d(TAG, "mediaItem: ${mediaItem}")
                        item.setMediaItems(mediaItem)
                    }
                }
            }
            // Runs for every card size, after the state fields above, whenever a non-empty list
            // has been stored.
            if(mSpotifyRecommendations.size > 0) {
                SpotifyUtils.parseRecommendations(mSpotifyRecommendations, item)
            }
        }
        return item
    }

    /**
     * Returns false if the app is missing or no matching service was found. Like disconnect, it
     * can create the cached browser as a side effect.
     */
    fun isConnected(context: Context) : Boolean {
        if(Utilities.isPackageInstalled(context, "com.spotify.music")) {
            val mediaBrowsercompat = getMediBrowserCompat(context.applicationContext)
            return mediaBrowsercompat?.isConnected() ?: false
        }
        return false
    }
}
