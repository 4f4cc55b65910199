/*
 * Static helpers for the Spotify card. They launch Spotify on a media id or open its store page,
 * and derive a card background color from the album cover. That color work loads the cover with
 * Picasso, runs Palette on the bitmap, stores the chosen swatch color on the SpotifyItem and
 * notifies the callback. parseRecommendations turns media browser items into SpotifyRecommendation
 * objects on the item, taking the first one as the main media item in one card layout.
 */
package com.ixlalor.opshelf.quickpage.spotify

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.widget.ImageView

import androidx.core.graphics.ColorUtils
import androidx.palette.graphics.Palette

import android.support.v4.media.MediaBrowserCompat
import com.ixlalor.opshelf.quickpage.spotify.mediabrowser.SpotifyItemCallbacks
import com.ixlalor.opshelf.quickpage.spotify.model.SpotifyRecommendation
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class SpotifyUtils {

    companion object {
        val TAG = SpotifyUtils::class.java.simpleName

        // Media ids that are not web links are trimmed to start at their "spotify" part
        fun startSpotifyActivity(context: Context, mediaId: String) {
            var mediaId = mediaId
            // For example, "abc:spotify:album:1" becomes "spotify:album:1"; an id with neither
            // "http" nor "spotify" makes indexOf return -1 and substring throw.
            if (!mediaId.contains("http")) {
                mediaId = mediaId.substring(mediaId.indexOf("spotify"))
            }
            val intent = Intent(Intent.ACTION_VIEW).apply {
                data = Uri.parse(mediaId)
                // Restricted to the Spotify app, so startActivity throws ActivityNotFoundException
                // when it is absent; the adapter checks installation first.
                `package` = "com.spotify.music"
                putExtra(
                    Intent.EXTRA_REFERRER,
                    Uri.parse("android-app://" + context.packageName)
                )
                // Needed because the context may not be an activity.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }

            context.startActivity(intent)
        }


        // Falls back to the web store page when no market app handles the intent
        fun installSpotify(context: Context) {
            val adjustParams = "adjust_campaign="+context.packageName+"&adjust_tracker=ADJUST_TRACKER_TOKEN&utm_source=adjust_preinstall"
            try {
                val intent = Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details").buildUpon()
                        .appendQueryParameter("id", "com.spotify.music")
                        .appendQueryParameter("referrer",adjustParams)
                        .build()
                ).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            } catch (exception: ActivityNotFoundException) {
                // Same details query, sent over https when no app handles the market scheme.
                Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details").buildUpon()
                        .appendQueryParameter("id", "com.spotify.music")
                        .appendQueryParameter("referrer",adjustParams)
                        .build()
                ).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(this)
                }
            }
        }

        fun extractImageColors(uri: String?, spotifyItem: SpotifyItem?, quickpageCallback: SpotifyItemCallbacks,
                               imageView: ImageView) {
            Log.d(TAG, "extract imageColors uri: ${uri}, spotifyItem:${spotifyItem}")
            // Nothing is loaded when the uri is null or empty, or there is no item to update.
            if (!TextUtils.isEmpty(uri) && spotifyItem != null) {
                Picasso.get().load(uri).into(imageView, object : Callback {
                    override fun onSuccess() {
                        // Picasso has already set the image on the view, so the bitmap is read
                        // back from its drawable.
                        val bitmap = (imageView.drawable as BitmapDrawable).bitmap
                        spotifyItem.mAlbumBitmap = bitmap
                        bitmap?.let {
                            // Palette generates asynchronously; the color is stored and the
                            // callback fired only when a swatch was found.
                            Palette.from(it).generate(
                                object : Palette.PaletteAsyncListener {
                                    override fun onGenerated(palette: Palette?) {
                                        val swatch = getBestSwatch(palette)
                                        Log.d(TAG, "best swatch:$swatch")
                                        swatch?.let {
                                            spotifyItem?.setCardBg(swatch.rgb)
                                            quickpageCallback.onImageColorsExtracted()
                                        }
                                    }
                                })
                        }
                    }

                    override fun onError(e: Exception) {
                        Log.d(TAG, "bitmapload error: $e")
                    }
                })
            }
        }

        // On a 4*x card that is not playing, the first item becomes the card's main media item
        fun parseRecommendations(mediaItems: List<MediaBrowserCompat.MediaItem>, spotifyItem: SpotifyItem?) {
            val recommendations = mutableListOf<SpotifyRecommendation>()
            Log.d(TAG, "parseRecommendations, playback state:${spotifyItem?.mPlaybackState}")
            // Only ever goes from 0 to 1, so only the first item can be taken as the main item;
            // for example, six items on a 4*x card that is not playing give one main item and five
            // recommendations.
            var index = 0;
            for (mediaItem in mediaItems) {
                val recommendation = SpotifyRecommendation()
                recommendation.mTitle = "${mediaItem.description.title}"
                recommendation.mDescription = "${mediaItem.description.subtitle}"
                recommendation.mImageUrl = mediaItem.description.extras?.getString(
                    "com.spotify.music.extra.ICON_URI_LARGE")
                recommendation.mMediaId = mediaItem.description.mediaId
                if (index == 0 && spotifyItem != null && spotifyItem.cardSize == "4*x"
                    && spotifyItem.mIsPlaying == false) {
                    Log.d(TAG, "replacing media item:${recommendation}")
                    spotifyItem?.setMediaItems(recommendation)
                    index += 1
                    continue
                }
                recommendations.add(recommendation)
            }
            // Replaces the whole list; an empty input leaves an empty list.
            spotifyItem?.mMediaRecommendations = recommendations
        }

        // Prefers the first swatch with enough contrast against black
        fun getBestSwatch(palette: Palette?): Palette.Swatch? {
            // Candidates are checked in order, muted first and dominant last, and the first one
            // that passes the contrast test wins.
            val list = mutableListOf<Palette.Swatch>()
            palette?.let {
                calculateContrast(list, palette.getMutedSwatch())
                calculateContrast(list, palette.getVibrantSwatch())
                calculateContrast(list, palette.getLightMutedSwatch())
                calculateContrast(list, palette.getLightVibrantSwatch())
                calculateContrast(list, palette.getDarkMutedSwatch())
                calculateContrast(list, palette.getDarkVibrantSwatch())
                calculateContrast(list, palette.getDominantSwatch())
                if (list.size > 0) {
                    return list.get(0)
                }
            }
            // Used when no swatch reaches the contrast threshold; a null palette gives null.
            return palette?.mutedSwatch ?: palette?.vibrantSwatch
        }

        fun calculateContrast(list: MutableList<Palette.Swatch>, swatch: Palette.Swatch?) {
            swatch?.let {
                val contrast = ColorUtils.calculateContrast(swatch.rgb, Color.BLACK)
                // Contrast ratios run from 1 to 21, so a ratio of at least 3 against black keeps
                // only the lighter colors; white scores 21 and black scores 1.
                if (contrast >= 3) {
                    list.add(swatch)
                }
            }
        }
    }
}
