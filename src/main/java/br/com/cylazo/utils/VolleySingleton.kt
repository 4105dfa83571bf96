/*
 * Keeps one Volley request queue and one ImageLoader for the whole process, created on the first
 * getInstance call. The loader caches bitmaps in memory by URL in an LRU of 10 entries, so
 * repeated URLs skip the network. Later calls return the same instance and ignore the Context they
 * pass.
 */
package br.com.cylazo.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.support.v4.util.LruCache

import com.android.volley.RequestQueue
import com.android.volley.toolbox.ImageLoader
import com.android.volley.toolbox.Volley

class VolleySingleton private constructor(context: Context){

    companion object {
        /**
         * The instance holds the Context given on the first call for as long as the process lives.
         */
        @SuppressLint("StaticFieldLeak")
        private var mInstance: VolleySingleton? = null
        fun getInstance(context: Context): VolleySingleton {
            if (mInstance == null) {
                mInstance = VolleySingleton(context)
            }
            return mInstance ?: throw NullPointerException()
        }
    }

    val requestQueue: RequestQueue
    val imageLoader: ImageLoader

    init {
        requestQueue = Volley.newRequestQueue(context)

        imageLoader = ImageLoader(requestQueue, object : ImageLoader.ImageCache {

            // sizeOf is not overridden, so each bitmap counts as 1 and the cache holds at most 10
            // images, dropping the least recently used.
            private val mCache = LruCache<String, Bitmap>(10)

            override fun putBitmap(url: String, bitmap: Bitmap) {
                mCache.put(url, bitmap)
            }

            // null on a cache miss lets the loader fetch the image
            override fun getBitmap(url: String): Bitmap? {
                return mCache.get(url)
            }
        })
    }
}
