/*
 * Fetches an image from a URL on a background thread and, if decoding gives a bitmap, sets it on
 * the given ImageView on the main thread.
 */
package br.com.cylazo.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.widget.ImageView
import java.net.URL

class DownloadImageTask(internal var bmImage: ImageView) : AsyncTask<String, Void, Bitmap>() {
    override fun doInBackground(vararg urls: String): Bitmap? {
        val urldisplay = urls[0]
        var bitmap: Bitmap? = null
        // Any failure to open or decode leaves bitmap null, and onPostExecute then leaves the
        // image unchanged.
        try {
            URL(urldisplay).openStream().use { `in` ->
                bitmap = BitmapFactory.decodeStream(`in`)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bitmap
    }
    override fun onPostExecute(result: Bitmap?) {
        if( result != null ){
            bmImage.setImageBitmap(result)
        }
    }
}
