/*
 * Draws every training place held by LocaisTreinoService as a marker on a Google map. Two events
 * lead to setMarkers. One is the map becoming ready. The other is a local broadcast with the
 * service's filter, which this fragment receives once onResume has registered it. Rows that
 * arrived before registration are drawn straight from onResume. setMarkers does nothing until
 * onMapReady has stored the map, and each call clears the map and redraws every row, so calling it
 * several times is harmless.
 */
package br.com.cylazo.controllers.LocaisTreino

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.cylazo.R
import br.com.cylazo.services.LocaisTreinoService

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

/**
 * Every training place on one map, a marker per row of LocaisTreinoService, filled like
 * ListaLocaisFragment fills its list.
 */
class LocaisProximosFragment : Fragment(), OnMapReadyCallback {

    /**
     * Null until onMapReady; setMarkers returns early while it is null.
     */
    private var map: GoogleMap? = null
    /**
     * Created on the first resume and reused after that; onDestroy unregisters it.
     */
    private var mapReceiver: BroadcastReceiver? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_locais_proximos, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap
        setMarkers()
    }

    override fun onResume() {
        super.onResume()
        if (this.mapReceiver == null) {
            this.mapReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    setMarkers()
                }
            }
        }

        LocalBroadcastManager.getInstance(context!!).registerReceiver(mapReceiver!!,
                IntentFilter(LocaisTreinoService.FILTER_BROADCAST))

        // The rows may have arrived before the receiver was registered.
        if (LocaisTreinoService.instance.locaisTreinoRows.size > 0) {
            setMarkers()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (this.mapReceiver != null) {
            LocalBroadcastManager.getInstance(context!!).unregisterReceiver(mapReceiver!!)
        }
    }

    private fun setMarkers() {
        val googleMap = map ?: return
        // Removes the previous markers so that a repeated broadcast does not stack duplicates on
        // the same spots.
        googleMap.clear()
        for (local in LocaisTreinoService.instance.locaisTreinoRows) {
            googleMap.addMarker(MarkerOptions()
                    .position(LatLng(local.lat.toDouble(), local.lng.toDouble()))
                    .title(local.titulo)
                    .snippet(local.descricao))
        }
        // With no rows the map is left empty and the camera stays where it was. Otherwise the
        // camera centres on the first row at zoom 12, which is wider than the zoom 15 that
        // VerTreinoMapsActivity uses for a single place.
        val primeiro = LocaisTreinoService.instance.locaisTreinoRows.firstOrNull() ?: return
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(primeiro.lat.toDouble(), primeiro.lng.toDouble()), 12f))
    }
}
