/*
 * Gson shape of the whole reply; recommendations stays null when the key is absent.
 */
package com.ixlalor.opshelf.quickpage.spotify.model

import com.google.gson.annotations.SerializedName

class SpotifyResponse {
    @SerializedName("recommendations")
    var recommendations: List<SpotifyRecommendation>? = null
}
