// Stand-in for Google Maps' GoogleMap and camera classes (see SupportMapFragment.kt): the map keeps
// the markers and the camera position it is given, and renders nothing.
package com.google.android.gms.maps

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMap {

    val markers = ArrayList<Marker>()

    var cameraTarget: LatLng? = null
        private set

    var cameraZoom = 0f
        private set

    fun addMarker(options: MarkerOptions): Marker {
        val marker = Marker(options.position, options.title, options.snippet)
        markers.add(marker)
        return marker
    }

    fun moveCamera(update: CameraUpdate) {
        cameraTarget = update.target
        cameraZoom = update.zoom
    }

    fun clear() {
        markers.clear()
    }
}

class CameraUpdate internal constructor(val target: LatLng, val zoom: Float)

object CameraUpdateFactory {

    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(latLng, zoom)
}
