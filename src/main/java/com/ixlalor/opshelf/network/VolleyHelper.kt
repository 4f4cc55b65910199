/*
 * Holds one process-wide Volley request queue, built lazily on the first getInstance call from the
 * application context.
 */
package com.ixlalor.opshelf.network

import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

class VolleyHelper private constructor(context: Context) {
    lateinit var mRequestQueue: RequestQueue

    companion object {
        @Volatile
        private var INSTANCE: VolleyHelper? = null

        /**
         * Double-checked locking on the volatile field builds at most one instance; context
         * arguments after the first call are ignored.
         */
        fun getInstance(context: Context): VolleyHelper {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: VolleyHelper(context).also {
                    INSTANCE = it
                }
            }
        }
    }

    init {
        if (!::mRequestQueue.isInitialized) {
            mRequestQueue = Volley.newRequestQueue(context.applicationContext)
        }
    }
}
