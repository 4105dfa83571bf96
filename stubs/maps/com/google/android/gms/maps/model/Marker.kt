// Stand-in for Google Maps' model classes (see ../SupportMapFragment.kt): a place, the options a
// marker is built from, and the marker the map keeps.
package com.google.android.gms.maps.model

data class LatLng(val latitude: Double, val longitude: Double)

class MarkerOptions {
    var position: LatLng? = null
        private set
    var title: String? = null
        private set
    var snippet: String? = null
        private set

    fun position(latLng: LatLng) = apply { position = latLng }

    fun title(title: String?) = apply { this.title = title }

    fun snippet(snippet: String?) = apply { this.snippet = snippet }
}

class Marker(val position: LatLng?, val title: String?, val snippet: String?)
