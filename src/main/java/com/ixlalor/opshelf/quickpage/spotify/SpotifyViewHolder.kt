/*
 * Drives one quick-page card that shows music content from the com.spotify.music app, switching
 * between five sub-layouts: no internet, loading, recommendations, a 2x2 album tile and a 4xN
 * now-playing view. bindViewHolder is the single decision point: it reads the SpotifyItem's
 * network, install, sign-in, playback and recommendation state and calls exactly one bind* method.
 * Each of those marks one sub-card VISIBLE and the others GONE. The holder registers itself as the
 * callback of the shared SpotifyMediaBrowserHelper, and playback, metadata and recommendation
 * callbacks post a rebind to the main looper. A default-network callback, registered on attach and
 * unregistered on detach, rebinds on network changes while mIsCardVisible is true.
 */
package com.ixlalor.opshelf.quickpage.spotify

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.Network
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.garberex.appcompat.widget.COUIButton
import com.ixlalor.opshelf.R
import com.ixlalor.opshelf.database.ShelfDBWriter
import com.ixlalor.opshelf.datacollection.AnalyticHelper
import com.ixlalor.opshelf.quickpage.QuickPageAdapter
import com.ixlalor.opshelf.quickpage.SpringItemAnimator
import com.ixlalor.opshelf.quickpage.Utilities
import com.ixlalor.opshelf.quickpage.spotify.mediabrowser.SpotifyItemCallbacks
import com.ixlalor.opshelf.quickpage.spotify.mediabrowser.SpotifyMediaBrowserHelper
import com.ixlalor.opshelf.quickpage.spotify.model.SpotifyRecommendation
import com.ixlalor.opshelf.quickpage.view.viewholder.QuickPageViewHolder

class SpotifyViewHolder(
    parent: ViewGroup,
    v: View,
    itemAnimator: SpringItemAnimator,
    adapter: QuickPageAdapter) : QuickPageViewHolder(v,itemAnimator,adapter),
        SpotifyItemCallbacks {

    val TAG = SpotifyViewHolder::class.java.simpleName

    /**
     * Compared case-insensitively with the playing item's title in bind4xnCardContent; a match
     * shows a fixed audio icon and an advertisement background instead of album art.
     */
    val ADVERTISEMENT_STRING = "Advertisement"

    /**
     * One of five sibling sub-cards inside the inflated layout; each bind* method sets exactly one
     * of them VISIBLE and the other four GONE, so a new state method must hide all the others too.
     */
    lateinit var mRecommendationCard: ConstraintLayout

    lateinit var m4xnCard: ConstraintLayout

    lateinit var m2x2Card: ConstraintLayout

    lateinit var mNoInternetCard: ConstraintLayout

    lateinit var mLoadingCard: ConstraintLayout

    /**
     * Both this list and mRecommendationCardRecyclerView use the same id inside different
     * sub-cards, and both share mRecommendationAdapter, so one updateRecommendations call
     * refreshes both.
     */
    lateinit var mRecyclerView: RecyclerView

    lateinit var mGetSpotifyBT: COUIButton

    lateinit var mRecommendationCardRecyclerView: RecyclerView

    lateinit var mRecommendationAdapter : SpotifyRecommendationAdapter

    /**
     * Set by onShow and onItemViewAttached and cleared only by onHide; network, playback and
     * recommendation callbacks rebind only while it is true.
     */
    var mIsCardVisible: Boolean = false

    lateinit var mNetworkCallbacks: ConnectivityManager.NetworkCallback

    // True while mNetworkCallbacks is registered: bind attaches again on every rebind.
    var mNetworkCallbacksRegistered = false

    /**
     * Points at the album view of whichever sub-card was bound last: bind2x2CardContent and
     * bind4xnCardContent each look it up again in their own layout.
     */
    lateinit var mAlbumIv: ImageView

    lateinit var mPlayingIv: LottieAnimationView

    lateinit var mAlbumName: TextView

    lateinit var mAlbumDesc: TextView

    lateinit var mLikeView: ImageView

    /**
     * The last state a bind* method chose; onMediaPlayBackChanged still accepts playback updates
     * on a 2x2 card while it is LOADING.
     */
    var mCardState: SpotifyCardState? = null

    enum class SpotifyCardState {
        NO_INTERNET,
        LOADING,
        RECOMMENDATION,
        MEDIA_CONTENT
    }

    // Horizontal divider decoration class
    class ItemDecoration(var mMargin : Int) : RecyclerView.ItemDecoration() {
        /**
         * Gives every item a right gap except the last, e.g. with 5 items positions 0–3 get
         * mMargin and position 4 gets 0, so the row does not end with trailing space.
         */
        override fun getItemOffsets(
            outRect: Rect, view: View, parent: RecyclerView,
            state: RecyclerView.State
        ) {
            if (parent.getChildAdapterPosition(view) != state.itemCount - 1) {
                outRect.right = mMargin
            } else {
                outRect.right = 0
            }
        }
    }

    init {
        // Inflated with no parent, so the root layout params come from the holder's own container;
        // all sub-card lookups below depend on this view.
        mItemView = View.inflate(parent.context,
                R.layout.quickpage_spotify_card,null) as ConstraintLayout
        mRecommendationCard = mItemView.findViewById(com.ixlalor.opshelf.R.id.spotify_generic_recommendation)
        m4xnCard = mItemView.findViewById(com.ixlalor.opshelf.R.id.spotify_4xn_card)
        m2x2Card = mItemView.findViewById(com.ixlalor.opshelf.R.id.spotify_2x2_card)
        mNoInternetCard = mItemView.findViewById(com.ixlalor.opshelf.R.id.spotify_no_internet_card)
        mLoadingCard = mItemView.findViewById(com.ixlalor.opshelf.R.id.spotify_loading_card)
        mRecyclerView = m4xnCard.findViewById(com.ixlalor.opshelf.R.id.spotify_recommendation_list)
        mRecommendationCardRecyclerView = mRecommendationCard.findViewById(com.ixlalor.opshelf.R.id.spotify_recommendation_list)
        mGetSpotifyBT = mRecommendationCard.findViewById(com.ixlalor.opshelf.R.id.get_spotify_bt)

        // initialize variables
        mRecommendationAdapter = SpotifyRecommendationAdapter()
        val margin = mContext.resources
                .getDimensionPixelSize(R.dimen.margin_12dp)
        // One decoration instance is added to both lists, so they keep the same spacing.
        val dec = ItemDecoration(margin)
        // 4xN card Recyclerview
        val spacingLayoutManager = SpotifyLayoutManager(mContext,RecyclerView.HORIZONTAL,false)
        mRecyclerView.layoutManager = spacingLayoutManager
        mRecyclerView.adapter = mRecommendationAdapter
        mRecyclerView.addItemDecoration(dec)

        // Recommendation card Recyclerview
        val linearlayoutManager = SpotifyLayoutManager(mContext,RecyclerView.HORIZONTAL,false)
        mRecommendationCardRecyclerView.layoutManager = linearlayoutManager
        mRecommendationCardRecyclerView.adapter = mRecommendationAdapter
        mRecommendationCardRecyclerView.addItemDecoration(dec)

        // open Spotify, or install it when missing
        mGetSpotifyBT.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // If the package is installed but has no launch intent, the let block is skipped
                // and the click does nothing.
                if (Utilities.isPackageInstalled(mContext,"com.spotify.music")) {
                    val pm = mContext.packageManager
                    val launchIntent = pm.getLaunchIntentForPackage(
                            "com.spotify.music")

                    launchIntent?.let {
                        it.putExtra(Intent.EXTRA_REFERRER,
                                Uri.parse("android-app://" + mContext.packageName))
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        mContext.startActivity(it)
                    }
                } else {
                    SpotifyUtils.installSpotify(mContext)
                }
            }
        })

        // Builds the callback object only; registration waits for onItemViewAttached.
        initNetworkCallbacks()
    }

    /**
     * Shows only the first recommendation; with an empty list the name, description and tag keep
     * whatever the previous bind left there.
     */
    fun bind2x2CardContent() {
        mCardState = SpotifyCardState.MEDIA_CONTENT
        mAlbumIv = m2x2Card.findViewById(com.ixlalor.opshelf.R.id.spotify_album)
        mAlbumName = m2x2Card.findViewById(com.ixlalor.opshelf.R.id.spotify_album_name)
        mAlbumDesc = m2x2Card.findViewById(com.ixlalor.opshelf.R.id.spotify_album_description)
        // Clips the album image to the outline of its view, so the image follows that view's
        // shape.
        mAlbumIv.clipToOutline = true
        val item: SpotifyItem = quickPageItem as SpotifyItem
        val recommendations: List<SpotifyRecommendation> = item.getRecommendations()

        // The click reads the media id back from the card's tag, so it opens whatever id was bound
        // last; with no tag only the analytics event is sent.
        m2x2Card.setOnClickListener(object :View.OnClickListener {
            override fun onClick(view: View?) {
                view?.let {
                    val tag = view.getTag()
                    tag?.let {
                        SpotifyUtils.startSpotifyActivity(mContext,tag as String)
                    }
                }

                AnalyticHelper.sInstance.putDCSAnalytics("Shelf_Events",
                        "shelf_event_0002",
                        "spotify_card_click",
                        "1")
            }
        })

        mRecommendationCard.visibility = View.GONE
        mNoInternetCard.visibility = View.GONE
        mLoadingCard.visibility = View.GONE
        m2x2Card.visibility = View.VISIBLE
        m4xnCard.visibility = View.GONE

        if (recommendations.size > 0) {
            val recommendation: SpotifyRecommendation = recommendations.get(0)
            mAlbumName.text = recommendation.mTitle
            mAlbumDesc.text = recommendation.mDescription

            val imageUrl = recommendation.mImageUrl
            imageUrl?.let {
                // Loads and colors the image asynchronously; this holder is passed as the
                // callback, so onImageColorsExtracted later applies the background and bitmap.
                SpotifyUtils.extractImageColors(imageUrl,item,this,mAlbumIv)
            }
            m2x2Card.tag = recommendation.mMediaId
        }
    }

    /**
     * Fills the now-playing view from item.mMetadata, item.mPlaybackState and item.mLikeAcction;
     * any of them may be null, leaving texts empty, the playing icon hidden or the like icon
     * hidden.
     */
    fun bind4xnCardContent() {
        mCardState = SpotifyCardState.MEDIA_CONTENT
        val item: SpotifyItem = quickPageItem as SpotifyItem
        mAlbumIv = m4xnCard.findViewById(com.ixlalor.opshelf.R.id.spotify_album)
        mPlayingIv = m4xnCard.findViewById(com.ixlalor.opshelf.R.id.spotify_playing_icon)
        mAlbumName = m4xnCard.findViewById(com.ixlalor.opshelf.R.id.spotify_album_name)
        mAlbumDesc = m4xnCard.findViewById(com.ixlalor.opshelf.R.id.spotify_album_description)
        mLikeView = m4xnCard.findViewById(com.ixlalor.opshelf.R.id.spotify_like_icon)

        mRecommendationCard.visibility = View.GONE
        mNoInternetCard.visibility = View.GONE
        mLoadingCard.visibility = View.GONE
        m2x2Card.visibility = View.GONE
        m4xnCard.visibility = View.VISIBLE
        mAlbumIv.clipToOutline = true

        m4xnCard.setOnClickListener(object :View.OnClickListener {
            override fun onClick(view: View?) {
                view?.let {
                    val tag = view.getTag()
                    tag?.let {
                        SpotifyUtils.startSpotifyActivity(mContext,tag as String)
                    }
                }
                AnalyticHelper.sInstance.putDCSAnalytics("Shelf_Events",
                        "shelf_event_0002",
                        "spotify_card_click",
                        "1")
            }
        })
        val mediaItem = item.mMetadata
        var mediaId: String? = null
        var artistName: String? = null
        var albumName: String? = null
        var albumUrl: String? = null
        Log.d(TAG, "4xn media item:" + mediaItem)
        if (mediaItem != null) {
            artistName = mediaItem.mTitle
            albumName = mediaItem.mDescription
            albumUrl = mediaItem.mImageUrl
            mediaId = mediaItem.mMediaId
        }
        val playback = item.mPlaybackState

        // Only STATE_PLAYING shows the animated icon; paused, buffering or no state at all hide
        // it.
        if(playback != null && playback.state == PlaybackStateCompat.STATE_PLAYING) {
            mPlayingIv.visibility = View.VISIBLE
            mPlayingIv.setAnimation(R.raw.spotify_playing)
            mPlayingIv.playAnimation()
        } else {
            mPlayingIv.visibility = View.GONE
        }

        mAlbumName.text = artistName
        mAlbumDesc.text = albumName
        // May store null when no metadata is present, which makes the card click skip opening an
        // item.
        m4xnCard.tag = mediaId
        // like button
        val ACTION_ADD = "ADD_TO_COLLECTION"
        val ACTION_REMOVE = "REMOVE_FROM_COLLECTION"

        val likeAction = item.mLikeAcction
        // The offered action names what a click would do: ADD_TO_COLLECTION means the track is not
        // yet liked, so the unliked icon is shown; any other action shows the liked icon.
        if (likeAction != null) {
            mLikeView.visibility = View.VISIBLE
            val likeRes: Int
            when {
                (ACTION_ADD.equals(likeAction.action)) -> {
                    likeRes = R.drawable.ic_spotify_unliked
                }
                else -> {
                    likeRes = R.drawable.ic_spotify_liked
                }
            }
            mLikeView.setImageResource(likeRes)
            tintLikeIcon()
            // The action is kept on the view so the click handler reads the state that was current
            // at bind time.
            mLikeView.tag = likeAction

            // like onclick listener
            mLikeView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    val action = view?.getTag() ?: null
                    Log.d(TAG,"like action: " +action)
                    action?.let {
                        // Sends ADD_TO_COLLECTION or REMOVE_FROM_COLLECTION with the playing media
                        // id under the CONTEXT_URI extra through the shared media controller; when
                        // the controller is null it only logs, and when metadata or id is null
                        // nothing is sent, though the analytics event below is recorded in every
                        // case.
                        item.mMetadata?.let { data ->
                            data.mMediaId?.let {
                                if (ACTION_ADD.equals((action as PlaybackStateCompat.CustomAction).action)) {
                                    val browseHelper = SpotifyMediaBrowserHelper.getInstance(mContext)
                                    if (browseHelper.mMediaControllerCompat != null) {
                                        val bundle = Bundle()
                                        bundle.putString("com.spotify.music.extra.CONTEXT_URI", it)
                                        browseHelper.mMediaControllerCompat!!.transportControls
                                                .sendCustomAction(ACTION_ADD, bundle)
                                    } else {
                                        Log.d(browseHelper.TAG,
                                                "unable to like track due to media controller not init:" + it)
                                    }
                                } else {
                                    val browseHelper = SpotifyMediaBrowserHelper.getInstance(mContext)
                                    if (browseHelper.mMediaControllerCompat != null) {
                                        val bundle = Bundle()
                                        bundle.putString("com.spotify.music.extra.CONTEXT_URI", it)
                                        browseHelper.mMediaControllerCompat!!.transportControls
                                                .sendCustomAction(ACTION_REMOVE, bundle)
                                    } else {
                                        Log.d(browseHelper.TAG,
                                                "unable to unlike track due to media controller not init:" + it)
                                    }
                                }
                            }
                        }
                    }
                    AnalyticHelper.sInstance.putDCSAnalytics("Shelf_Events",
                            "shelf_event_0002",
                            "spotify_card_like",
                            "1")
                }
            })
        } else {
            mLikeView.visibility = View.GONE
        }

        // A null title compares as false here, so it falls through to normal image loading.
        if (artistName.equals(ADVERTISEMENT_STRING,true)) {
            mAlbumIv.setImageResource(R.drawable.ic_spotify_audio)
            val advBgColor = mContext.getColor(R.color.spotify_advertisement_bg_color)
            // Only the advertisement branch sets a background here; otherwise
            // onImageColorsExtracted sets it once colors are extracted.
            contentHolder.setCardBackgroundColor(advBgColor)
        } else {
            albumUrl?.let {
                SpotifyUtils.extractImageColors(albumUrl,item,this,mAlbumIv)
            }
        }

        // Keeps the recommendation list of the 4xN card current along with the playing item.
        updateRecommendations()
    }

    fun bindLoadingCard() {
        mCardState = SpotifyCardState.LOADING
        mLoadingCard.visibility = View.VISIBLE
        mNoInternetCard.visibility = View.GONE
        mRecommendationCard.visibility = View.GONE
        m4xnCard.visibility = View.GONE
        m2x2Card.visibility = View.GONE
        // Starts the loading animation on every call, including repeated binds in the LOADING
        // state.
        val lottie: LottieAnimationView = mLoadingCard
                .findViewById<LottieAnimationView>(com.ixlalor.opshelf.R.id.spotify_loading_anim_view)
        lottie.setAnimation(R.raw.spotify_loading)
        lottie.playAnimation()
    }

    fun bindNoInternetCard() {
        mCardState = SpotifyCardState.NO_INTERNET
        mNoInternetCard.visibility = View.VISIBLE
        mLoadingCard.visibility = View.GONE
        mRecommendationCard.visibility = View.GONE
        m4xnCard.visibility = View.GONE
        m2x2Card.visibility = View.GONE
        val title: TextView
                = mNoInternetCard.findViewById(com.ixlalor.opshelf.R.id.spotify_no_internet_title)
        val desc : TextView
                = mNoInternetCard.findViewById(com.ixlalor.opshelf.R.id.spotify_no_internet_description)
        val params: ConstraintLayout.LayoutParams
                = title.layoutParams as ConstraintLayout.LayoutParams

        // The wide card has room for the description, so it is shown with a 32dp title margin;
        // smaller sizes hide it and pull the title to the top.
        if (quickPageItem.cardSize.equals("4*x")) {
            desc.visibility = View.VISIBLE
            params.topMargin = mContext.resources
                    .getDimensionPixelSize(R.dimen.margin_32dp)
            // Assigning the params back is what makes the changed margin take effect.
            title.layoutParams = params
        } else {
            desc.visibility = View.GONE
            params.topMargin = 0
            title.layoutParams = params
        }
    }

    fun bindRecommendationContent() {
        mCardState = SpotifyCardState.RECOMMENDATION
        // Recommendations need the wide layout, so a smaller card is changed to 4*x, rebound with
        // bind so the new size applies, and the size is stored under the item's id so it persists.
        if (!quickPageItem.cardSize.equals("4*x")) {
            Log.d(TAG," bindRecommendation changing card size to 4xN")
            quickPageItem.setCardSize("4*x")
            bind(quickPageItem)
            ShelfDBWriter.getInstance(
                    mContext).updateCardSize(quickPageItem.mId,quickPageItem.cardSize)
        }

        mRecommendationCard.visibility = View.VISIBLE
        mNoInternetCard.visibility = View.GONE
        mLoadingCard.visibility = View.GONE
        m2x2Card.visibility = View.GONE
        m4xnCard.visibility = View.GONE
        updateRecommendations()
    }

    fun bindViewHolder() {
        val item = quickPageItem as SpotifyItem
        val browseHelper = SpotifyMediaBrowserHelper.getInstance(mContext)
        // Refreshes the item from the shared browse helper before any of its state is read below.
        browseHelper.getSpotifyItem(item)

        Log.d(TAG, "bindViewHolder: PlayBackState: " + item.mPlaybackState )

        // Branches are checked in order and the first match wins. Example: connected, app
        // installed, no playback state and helper connected gives loading; if the helper is not
        // connected but the list is empty and mIsLoadingDone is true, the no-internet card is
        // shown; with recommendations present and sign-in not completed, the recommendation card
        // is shown.
        if (!item.isNetworkConnected()) {
            bindNoInternetCard()
        } else if (Utilities.isPackageInstalled(mContext,"com.spotify.music") &&
                item.mPlaybackState == null &&
                SpotifyMediaBrowserHelper.getInstance(mContext).isConnected(mContext)) {
            bindLoadingCard()
        }
        else if (item.getRecommendations().size == 0 &&
                (item.mIsLoadingDone || !item.isSignCompeleted())) {
            bindNoInternetCard()
        } else if (!item.isSignCompeleted()) {
            bindRecommendationContent()
        } else if (item.getRecommendations().size > 0) {
            // Signed in with recommendations: the card size alone picks the 4xN or 2x2 layout.
            if (quickPageItem.cardSize.equals("4*x")) {
                bind4xnCardContent()
            } else {
                bind2x2CardContent()
            }
        } else {
            // Signed in, list still empty and loading not finished, so keep waiting.
            bindLoadingCard()
        }
    }

    fun connectToSpotify() {
        val browseHelper = SpotifyMediaBrowserHelper.getInstance(mContext)
        // The helper is shared, so the holder that called last receives all playback, metadata and
        // recommendation callbacks.
        browseHelper.mCallback = this
        if (!browseHelper.isConnected(mContext)) {
            // Disconnect runs first so connect starts from a disconnected helper; an already
            // connected helper is left alone.
            browseHelper.disconnect(mContext)
            browseHelper.connect(mContext)
        }
    }

    override fun getCardOptions(): Array<String>? {
        // Options exist only after sign-in; the second label depends on the size, "fold to 2x2"
        // for 4*x and "expand to 4x2" otherwise. onOptionSelectedInternal matches these exact
        // strings, so both must stay built the same way.
        if ((quickPageItem as SpotifyItem).isSignCompeleted()) {
            return arrayOf(mContext.getString(com.ixlalor.opshelf.R.string.remove),
                    if ("4*x".equals(cardSize))
                        mContext.getString(R.string.fold_card_size,"2x2")
                    else
                        mContext.getString(R.string.expand_card_size,"4x2") )
        }
        return null
    }

    override fun getParent(): View {
        return mItemView
    }

    fun initNetworkCallbacks() {
        // Callbacks run on the Handler passed at registration, the looper of the thread that
        // registered them.
        mNetworkCallbacks = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                super.onAvailable(network)
                Log.d(TAG,"on network Available" + network)
                val item = quickPageItem as SpotifyItem
                if (mIsCardVisible) {
                    connectToSpotify()
                    // Reconnects first so bindViewHolder sees the refreshed helper state.
                    bindViewHolder()
                }
            }

            override fun onLost(network: Network) {
                super.onLost(network)
                Log.d(TAG,"on network lost:" + network)
                val item = quickPageItem as SpotifyItem
                if (mIsCardVisible) {
                    bindNoInternetCard()
                }
                val browseHelper = SpotifyMediaBrowserHelper.getInstance(mContext)
                // Disconnects even when the card is hidden, so the next onAvailable or attach
                // reconnects.
                browseHelper.disconnect(mContext)
            }
        }
    }

    override fun onHide() {
        // Stops background rebinds; the network callback stays registered until detach.
        mIsCardVisible = false
    }

    override fun onImageColorsExtracted() {
        Log.d(TAG,"onImageColorsExtracted")
        val item = quickPageItem as SpotifyItem
        // The extracted color is stored on the item and may be absent, in which case the
        // background is left as it is.
        item.mRecommendationCardBg?.let {
            contentHolder.setCardBackgroundColor(it.toInt())
        }

        // mAlbumIv is lateinit and set only by the 2x2 and 4xN binds, so a callback that arrives
        // before either of them would otherwise throw.
        if (this::mAlbumIv.isInitialized) {
            mAlbumIv.setImageBitmap(item.mAlbumBitmap)
        }
    }

    override fun onItemViewAttached() {
        super.onItemViewAttached()
        // Registered on attach (once, though every bind attaches) and unregistered on detach.
        registerNetworkChangeCallbacks()
        Log.d(TAG, "onItemViewAttached")
        connectToSpotify()
        // Marked visible only after connect is requested, so callbacks from that connect can
        // rebind the card.
        mIsCardVisible = true
    }

    override fun onItemViewDetached() {
        Log.d(TAG, "onItemViewDetached")
        // mIsCardVisible is left as it is here; only onHide clears it.
        unregisterNetworkChangeCallbacks()
    }

    override fun onMediaPlayBackChanged(state: PlaybackStateCompat?) {
        val item = quickPageItem as SpotifyItem
        // A 2x2 card ignores playback updates unless it is still loading, since only the 4xN view
        // shows playback.
        if (mCardState != SpotifyCardState.LOADING &&
                !item.cardSize.equals("4*x")) {
            Log.d(TAG,"Ignore mediaPlayback change card size is not 4xN")
            return
        }
        Log.d(TAG, "onMediaPlayBackChanged :spotify playback state: " + state)
        // update view
        if (item.mPlaybackState?.state == state?.state) {
            val prevState = item.mLikeAcction?.action
            val browseHelper = SpotifyMediaBrowserHelper.getInstance(mContext)
            var action: PlaybackStateCompat.CustomAction? = null

            if (browseHelper.mMediaBrowserCompat != null) {
                val state = browseHelper.mMediaControllerCompat?.playbackState
                if (state != null) {
                    for (act in state.customActions) {
                        // check all available like action
                        if ( (("ADD_TO_COLLECTION".equals(act.action)
                                        || "REMOVE_FROM_COLLECTION".equals(act.action)))) {
                            action = act
                            break;
                        }
                    }
                }
            }
            if (prevState.equals(action?.action,false)) {
                Log.d(TAG," like action Ignoring onMediaPlayBackChanged, " +
                        "previous and current states same: " +
                        "\n " + item.mPlaybackState + " \n " +state)
                return
            }
        }
        // Stored even while the card is hidden, so the next onShow binds with the newest state.
        item.setPlaybackState(state)
        if (mIsCardVisible) {
            val mainHandler = Handler(Looper.getMainLooper())
            val myRunnable : Runnable
                    = object: Runnable {
                override fun run() {
                    state?.let {
                        // check if request state is one of the playback state
                        if (state.state <= PlaybackStateCompat.STATE_ERROR) {
                            bindViewHolder()
                        }
                    }
                }
            }
            // Callbacks may arrive off the main thread, so the view work is posted to the main
            // looper.
            mainHandler.post(myRunnable)
        }
    }

    override fun onOptionSelectedInternal(option: String) {
        if (option == mContext.getString(com.ixlalor.opshelf.R.string.remove)) {
            val browseHelper = SpotifyMediaBrowserHelper.getInstance(mContext)
            // Remove only disconnects the shared helper here.
            browseHelper.disconnect(mContext)
        } else if (option == mContext.getString(R.string.expand_card_size,
                        "4x2")) {
            // update card size
            quickPageItem.setCardSize("4*x")
            // The adapter rebinds this position so the new size applies, and the size is stored
            // under the item's id.
            mAdapter.notifyItemChanged(adapterPosition)
            ShelfDBWriter.getInstance(
                    mContext).updateCardSize(quickPageItem.mId,quickPageItem.cardSize)
        } else if (option == mContext.getString(R.string.fold_card_size,
                        "2x2")) {
            // pin the current size before switching to 2x2
            contentHolder.layoutParams.width = contentHolder.measuredWidth
            contentHolder.layoutParams.height = contentHolder.measuredHeight
            // Pinning width and height to the measured size keeps the content holder from changing
            // dimensions while the size switch is rebound.
            contentHolder.requestLayout()
            quickPageItem.setCardSize("2*2")
            mAdapter.notifyItemChanged(adapterPosition)
            ShelfDBWriter.getInstance(
                    mContext).updateCardSize(quickPageItem.mId,quickPageItem.cardSize)
        }
    }

    override fun onPlayItemChanged(metadata: MediaMetadataCompat?) {
        Log.d(TAG,"onPlayItem change:" + metadata)
        // Only the 4xN layout shows the playing item, and without a network the card shows the
        // no-internet state, so both cases return without rebinding.
        if (!quickPageItem.cardSize.equals("4*x")) {
            Log.d(TAG,"Ignore playItemChange,cardSize is not 4xN")
            return;
        }
        val item = quickPageItem as SpotifyItem
        if (!item.isNetworkConnected()) {
            Log.d(TAG,"not updating onPlayItem change, as no Internet:" + metadata)
            return
        }
        val mainHandler = Handler(Looper.getMainLooper())
        val myRunnable : Runnable
                = object: Runnable {
            override fun run() {
                // Rebinds the whole 4xN view from the item rather than from the metadata argument,
                // which is only logged.
                bind4xnCardContent()
            }
        }
        mainHandler.post(myRunnable)
    }

    override fun onRecommendationChanged(recommendations: List<MediaBrowserCompat.MediaItem>) {
        // The list argument is only logged; bindViewHolder reads recommendations from the item
        // itself.
        Log.d(TAG, "onRecommendationChanged: recommendations: " + recommendations)
        // post to the main thread
        val mainHandler = Handler(Looper.getMainLooper())
        val myRunnable : Runnable
                = object: Runnable {
            override fun run() {
                (quickPageItem as SpotifyItem).mIsLoadingDone = true
                bindViewHolder()
            }
        }
        mainHandler.post(myRunnable)
    }

    override fun onRecommendationLoadFailed() {
        Log.d(TAG, "onRecommendation load failed")
        val mainHandler = Handler(Looper.getMainLooper())
        val myRunnable : Runnable
                = object: Runnable {
            override fun run() {
                (quickPageItem as SpotifyItem).mIsLoadingDone = true
                bindViewHolder()
            }
        }
        mainHandler.post(myRunnable)
    }

    override fun onResume() {
        Log.d(TAG,"onResume")
    }

    override fun onShow() {
        Log.d(TAG,"show")
        mIsCardVisible = true
        // bindItem runs before bindViewHolder so the item's state is refreshed first.
        quickPageItem.bindItem()
        bindViewHolder()
    }

    fun registerNetworkChangeCallbacks() {
        if (!this::mNetworkCallbacks.isInitialized) {
            initNetworkCallbacks()
        }

        val cm: ConnectivityManager =
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Uses the calling thread's looper; on a thread without one nothing is registered and the
        // flag stays false.
        val thisLooper: Looper? = Looper.myLooper()
        thisLooper?.let {
            // The flag keeps the same callback object from being registered twice across repeated
            // attaches.
            if (!mNetworkCallbacksRegistered) {
                cm.registerDefaultNetworkCallback(mNetworkCallbacks, Handler(thisLooper))
                mNetworkCallbacksRegistered = true
            }
        }
    }

    // tint like icon according to like state
    fun tintLikeIcon() {
        val action = (quickPageItem as SpotifyItem).mLikeAcction
        if (this::mLikeView.isInitialized) {
            var color: Int
            val ACTION_ADD = "ADD_TO_COLLECTION"
            when {
                (ACTION_ADD.equals(action?.action)) -> {
                    color = mContext.getColor(R.color.spotify_unliked_tint_color)
                }
                else -> {
                    color = mContext.getColor(R.color.spotify_liked_tint_color)
                }
            }
            // SRC_IN replaces the icon's colors with the tint while keeping its shape.
            mLikeView.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

    fun unregisterNetworkChangeCallbacks() {
        // Resets the flag so the next attach registers again.
        if (this::mNetworkCallbacks.isInitialized && mNetworkCallbacksRegistered) {
            val cm: ConnectivityManager =
                    mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            cm.unregisterNetworkCallback(mNetworkCallbacks)
            mNetworkCallbacksRegistered = false
        }
    }

    // update recommendation recyclerview
    fun updateRecommendations() {
        val recommendations: List<SpotifyRecommendation>
                = (quickPageItem as SpotifyItem).getRecommendations()
        // Guards the lateinit adapter; the init block sets it, so this is normally true. Both
        // lists share the adapter, so one full refresh updates both.
        if (this::mRecommendationAdapter.isInitialized) {
            mRecommendationAdapter.setRecommendations(recommendations);
            mRecommendationAdapter.notifyDataSetChanged();
        }
    }
}
