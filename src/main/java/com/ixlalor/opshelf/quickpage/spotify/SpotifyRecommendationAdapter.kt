/*
 * Shows up to five recommendation covers as images and opens the matching Spotify media when one
 * is tapped. setRecommendations must supply the list before binding; until then the item count is
 * zero. Each bind clears any recycled image and tag, loads the cover with Picasso and tags the
 * view with a media id. The view holder's click listener reads that tag to launch Spotify, opens
 * the store page when Spotify is not installed, and logs an analytics event.
 */
package com.ixlalor.opshelf.quickpage.spotify

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.ixlalor.opshelf.R
import com.ixlalor.opshelf.datacollection.AnalyticHelper
import com.ixlalor.opshelf.quickpage.Utilities
import com.ixlalor.opshelf.quickpage.spotify.model.SpotifyRecommendation
import com.squareup.picasso.Picasso

class SpotifyRecommendationAdapter() : RecyclerView.Adapter<SpotifyRecommendationAdapter.SpotifyRecommendationViewHolder>() {
    /**
     * Assigned only by setRecommendations; getItemCount checks isInitialized so an unset list
     * shows nothing.
     */
    lateinit var mSpotifyItems: List<SpotifyRecommendation>

    // At most five recommendations are shown
    override fun getItemCount(): Int {
        return if (::mSpotifyItems.isInitialized) {
            // For example, eight recommendations show five, and three show three.
            if (mSpotifyItems.size > 5) 5 else mSpotifyItems.size
        } else 0
    }

    override fun onBindViewHolder(viewHolder: SpotifyRecommendationViewHolder, position: Int) {
        val item = mSpotifyItems[position]
        // Recycled holders may still carry the previous item's request, image or tag, so these are
        // cleared before rebinding.
        viewHolder.imageView?.let { Picasso.get().cancelRequest(it) }
        viewHolder.imageView?.setImageDrawable(null)
        viewHolder.imageView?.tag = null
        // The http image and urlMediaId are applied after these fields, so when both kinds are
        // set, the http values end up on the view.
        item.mImageUrl?.let {
            viewHolder.imageView?.visibility = View.VISIBLE
            viewHolder.imageView?.setImageURI(null)
            Picasso.get().load(Uri.parse(it)).into(viewHolder.imageView, null)

        }
        item.mMediaId?.let {
            viewHolder.imageView?.tag = it
        }
        item.httpImageUrl?.let {
            viewHolder.imageView?.visibility = View.VISIBLE
            Picasso.get().load(it).into(viewHolder.imageView, null)
        }
        item.urlMediaId?.let {
            viewHolder.imageView?.tag = it
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SpotifyRecommendationViewHolder {
        // Inflated without a parent, so the view gets no layout params from the RecyclerView.
        val view = View.inflate(parent.context, R.layout.spotify_recommendation_view, null)
        return SpotifyRecommendationViewHolder(view)
    }

    fun setRecommendations(recommendations: List<SpotifyRecommendation>) {
        mSpotifyItems = recommendations
    }

    class SpotifyRecommendationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView?

        init {
            imageView = itemView.findViewById(R.id.recommendation_image_view)
            // Opens the tagged media in Spotify, or the store page when Spotify is missing
            imageView?.setOnClickListener { view ->
                if (Utilities.isPackageInstalled(view?.context, "com.spotify.music")) {
                    // The tag is the media id set in onBindViewHolder; with no tag nothing is
                    // launched.
                    view.tag?.let { tag ->
                        view.context?.let { context ->
                            SpotifyUtils.startSpotifyActivity(
                                context,
                                tag as String
                            )
                        }
                    }
                } else view?.context?.let {
                    SpotifyUtils.installSpotify(it)
                }
                // Logged on every tap, whether Spotify was launched or the store was opened.
                AnalyticHelper.sInstance.putDCSAnalytics("Shelf_Events", "shelf_event_0002", "spotify_album_click", "1");
            }
        }
    }
}
