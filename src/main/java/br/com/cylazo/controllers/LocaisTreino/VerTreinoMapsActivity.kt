/*
 * Shows one training place on a Google map, passed in entirely as text extras. onCreate sets the
 * title from "titulo" and asks the map fragment for its map. onMapReady parses "lat" and "lng"
 * into a LatLng, adds a single marker with the title and "descricao", and moves the camera there
 * at zoom 15.
 */
package br.com.cylazo.controllers.LocaisTreino

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem

import br.com.cylazo.R

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

/**
 * One training place on the map, from the extras titulo, descricao, lat and lng (text).
 */
class VerTreinoMapsActivity : AppCompatActivity(), OnMapReadyCallback {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ver_treino_maps)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = intent.getStringExtra("titulo")

        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        val local = LatLng(intent.getStringExtra("lat").toDouble(), intent.getStringExtra("lng").toDouble())
        googleMap.addMarker(MarkerOptions()
                .position(local)
                .title(intent.getStringExtra("titulo"))
                .snippet(intent.getStringExtra("descricao")))
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(local, 15f))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // home is the up arrow enabled in onCreate; finishing returns to the caller.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
