// Stand-in for Google Maps' SupportMapFragment (play-services-maps needs Google Play services and
// androidx, neither of which this support-library app can have): a plain support Fragment that
// draws no tiles and hands out a GoogleMap that keeps the markers and camera it is given.
package com.google.android.gms.maps

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

fun interface OnMapReadyCallback {
    fun onMapReady(googleMap: GoogleMap)
}

class SupportMapFragment : Fragment() {

    private val map = GoogleMap()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = TextView(inflater.context)
        view.setBackgroundColor(Color.rgb(0xC8, 0xE6, 0xC9))
        view.setTextColor(Color.BLACK)
        view.gravity = Gravity.CENTER
        view.text = "Mapa"
        return view
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        callback.onMapReady(map)
    }
}
