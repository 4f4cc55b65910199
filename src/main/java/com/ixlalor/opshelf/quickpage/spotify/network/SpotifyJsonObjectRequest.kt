/*
 * Volley JSON request that builds its own cache entry and decodes the body with the charset given
 * in Content-Type. parseNetworkResponse first works out soft and hard expiry from Cache-Control,
 * or from Expires when there is no Cache-Control. It then replaces the hard expiry with a fixed
 * window from now and reads Date and Last-Modified again. Last, it turns the body text into a
 * JSONObject.
 */
package com.ixlalor.opshelf.quickpage.spotify.network

import com.ixlalor.opshelf.util.ShelfHelpers
import com.android.volley.Cache
import com.android.volley.NetworkResponse
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest

import java.nio.charset.Charset

import org.json.JSONObject

class SpotifyJsonObjectRequest (
    method: Int,
    url: String,
    jsonRequest: JSONObject?,
    listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener?
) : JsonObjectRequest(method, url, jsonRequest, listener, errorListener) {

    override fun parseNetworkResponse(response: NetworkResponse): Response<JSONObject> {
        val nowMs = System.currentTimeMillis()

        val headers: Map<String, String>? = response.headers
        // baseCache is null when there are no headers or when Cache-Control has no-cache or
        // no-store; the entry below then starts from an empty Cache.Entry.
        val baseCache: Cache.Entry? = headers?.let outer@{ hdrs ->
            val serverDate = hdrs["Date"]?.let { ShelfHelpers.parseDateAsEpoch(it) } ?: 0L
            var softTtl = 0L
            var ttl = 0L
            var maxAge = 0L
            var staleWhileRevalidate = 0L
            var mustRevalidate = false
            var usedCacheControl = false

            // Cache-Control first
            hdrs["Cache-Control"]?.let { cc ->
                usedCacheControl = true
                // Directives are split on commas and trimmed; a number that fails to parse is
                // ignored and leaves that value at 0.
                val directives = cc.split(",")
                for (i in directives.indices) {
                    val d = directives[i].trim()
                    if (d == "no-cache" || d == "no-store") {
                        return@outer null
                    }
                    if (d.startsWith("max-age=")) {
                        try {
                            maxAge = d.substring("max-age=".length).toLong()
                        } catch (e: Exception) {}
                    } else if (d.startsWith("stale-while-revalidate=")) {
                        try {
                            staleWhileRevalidate = d.substring("stale-while-revalidate=".length).toLong()
                        } catch (e: Exception) {}
                    } else if (d == "must-revalidate" || d == "proxy-revalidate") {
                        mustRevalidate = true
                    }
                }
                // Example: with max-age=60, stale-while-revalidate=30 and now N, softTtl is
                // N+60000 and ttl is N+90000; with must-revalidate both are N+60000.
                softTtl = nowMs + maxAge * 1000L
                ttl = if (mustRevalidate) softTtl else softTtl + staleWhileRevalidate * 1000L
            }

            // Fallback: Expires
            if (!usedCacheControl) {
                val serverExpires = hdrs["Expires"]?.let { ShelfHelpers.parseDateAsEpoch(it) } ?: 0L
                // Used only when Date is known and Expires is not before it; with Date T and
                // Expires T+3600000, softTtl is now+3600000, otherwise 0.
                softTtl = if (serverDate > 0 && serverExpires >= serverDate) {
                    nowMs + (serverExpires - serverDate)
                } else 0L
                ttl = softTtl
            }

            val lastModified = hdrs["Last-Modified"]?.let { ShelfHelpers.parseDateAsEpoch(it) } ?: 0L
            val eTag = hdrs["ETag"]

            Cache.Entry().apply {
                data = response.data
                etag = eTag
                this.softTtl = softTtl
                this.ttl = ttl
                this.serverDate = serverDate
                this.lastModified = lastModified
                responseHeaders = hdrs
                allResponseHeaders = response.allHeaders
            }
        }

        val entry: Cache.Entry = (baseCache ?: Cache.Entry()).apply {
            // 24 * 60 * 1000 is 1,440,000 ms, which is 24 minutes.
            val cacheTtlMs = 24 * 60 * 1000L
            data = response.data
            // This replaces the header-derived ttl in every case, even after no-cache; softTtl
            // keeps the base value, or the empty entry's value.
            ttl = System.currentTimeMillis() + cacheTtlMs

            serverDate = ShelfHelpers.parseDateAsEpoch(response.headers?.get("Date"))
            val lastModifiedHeader = response.headers?.get("Last-Modified")
            // lastModified is overwritten only when the header exists.
            if (lastModifiedHeader != null) {
                lastModified = ShelfHelpers.parseDateAsEpoch(lastModifiedHeader)
            }

            // Remember the response headers.
            responseHeaders = response.headers
        }

        // Resolve charset from headers or default (Latin-1)
        fun resolveCharset(headers: Map<String, String>?): String {
            // Without headers or a Content-Type, Latin-1 is used.
            headers ?: return "ISO-8859-1"
            val contentType = headers["Content-Type"] ?: return "ISO-8859-1"
            val parts = contentType.split(";")
            // Index 0 is the media type and is skipped; "application/json; charset=utf-8" gives
            // "utf-8". The match on "charset" is case-sensitive.
            for (i in 1 until parts.size) {
                // dropLastWhile removes the empty trailing token, so a bare "charset=" leaves one
                // token and is skipped.
                val toks = parts[i].trim().split("=").dropLastWhile { it.isEmpty() }
                if (toks.size == 2 && toks[0] == "charset") {
                    return toks[1]
                }
            }
            return "ISO-8859-1"
        }

        val forName = resolveCharset(response.headers)
        // Charset.forName throws on an unknown or illegal name, and JSONObject throws
        // JSONException when the text is not a JSON object.
        val charset: Charset = Charset.forName(forName)
        val text = String(response.data, charset)

        return Response.success(JSONObject(text), entry)
    }
}
