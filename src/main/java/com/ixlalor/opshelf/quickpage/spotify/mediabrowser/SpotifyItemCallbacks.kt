/*
 * Declares what a listener is told about playback state, the current item's metadata, extracted
 * image colours, and recommendations loading or failing; the state and metadata arguments may be
 * null.
 */
package com.ixlalor.opshelf.quickpage.spotify.mediabrowser

import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat

interface SpotifyItemCallbacks {
    fun onMediaPlayBackChanged(state: PlaybackStateCompat?)
    fun onPlayItemChanged(mediaMetaData: MediaMetadataCompat?)
    fun onImageColorsExtracted()
    fun onRecommendationChanged(mediaItems: List<MediaBrowserCompat.MediaItem>)
    fun onRecommendationLoadFailed()
}
