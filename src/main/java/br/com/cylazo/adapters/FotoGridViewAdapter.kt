/*
 * Feeds a grid-style AdapterView with one square CardView per path in filePaths. Each card holds
 * an ImageView that DownloadImageTask loads from that path. getItem returns the path string and
 * getItemId returns the position. getView builds a fresh thumbnail on each call, even when it
 * reuses a card.
 */
package br.com.cylazo.adapters

import android.app.Activity
import android.support.v7.widget.CardView
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout

import br.com.cylazo.utils.DownloadImageTask

import java.util.ArrayList

class FotoGridViewAdapter(
    val activity: Activity,
    val filePaths: ArrayList<String>,
    val imageWidth: Int,
    val captions: ArrayList<String>
) : BaseAdapter() {

    override fun getCount(): Int {
        return filePaths.size
    }

    override fun getItem(position: Int): Any {
        return filePaths[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Reuses the view the grid hands back, else builds a new CardView. The cast assumes
        // convertView came from this adapter; a reused card drops its earlier photo.
        val cardView = (convertView ?: CardView(activity)) as CardView
        cardView.removeAllViews()

        // Width and height are both imageWidth, so every cell is a square of imageWidth pixels.
        cardView.layoutParams = LinearLayout.LayoutParams(imageWidth, imageWidth)

        // A new ImageView and a new download are made on every call. Scrolling back to a position
        // fetches its path again.
        val thumbnail = ImageView(activity)
        thumbnail.scaleType = ImageView.ScaleType.CENTER_CROP
        thumbnail.layoutParams = AbsListView.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        // The task is given this thumbnail before it joins the card. Loading the image into it is
        // left to the task.
        DownloadImageTask(thumbnail).execute(filePaths[position])

        cardView.addView(thumbnail)

        return cardView
    }
}
