/*
 * Holds one recommendation that Gson fills from the JSON keys title, description, url and
 * imageUrl; mImageUrl and mMediaId have no annotation, so Gson matches them by their own field
 * names.
 */
package com.ixlalor.opshelf.quickpage.spotify.model

import com.google.gson.annotations.SerializedName

class SpotifyRecommendation {
    @SerializedName("title")
    var mTitle: String?= null

    @SerializedName("description")
    var mDescription: String?= null

    @SerializedName("url")
    var urlMediaId: String?= null

    @SerializedName("imageUrl")
    var httpImageUrl: String?= null

    var mImageUrl: String?= null

    var mMediaId: String?= null

    override fun toString(): String {
        return "$mTitle , $mDescription, httpUrl:$httpImageUrl, urlMediaID:$urlMediaId, imageUrl: $mImageUrl , mediaId: $mMediaId"
    }
}
