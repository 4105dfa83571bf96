/*
 * Checks that each place's schedules reach three views as one text: the places list, the
 * single-place map opened from a row, and the tab map that holds every place.
 */
package br.com.cylazo

import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import br.com.cylazo.controllers.LocaisTreino.LocaisProximosFragment
import br.com.cylazo.controllers.LocaisTreino.VerTreinoMapsActivity
import br.com.cylazo.controllers.MainFragmentActivity
import br.com.cylazo.services.ConstantesService
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocaisTreinoTest : WebServiceTest() {

    private fun mapOf(fragment: SupportMapFragment): GoogleMap {
        var map: GoogleMap? = null
        // The result is read as soon as getMapAsync returns, so the callback must already have
        // run. Otherwise map is still null and the !! throws.
        fragment.getMapAsync { map = it }
        return map!!
    }

    @Test
    fun placesAreMergedPerPlaceListedAndShownOnTheMaps() {
        // as before login: the company's emp and key, no user
        ConstantesService.instance.emp = "100"
        ConstantesService.instance.key = "chave-100"
        val screen = launch<MainFragmentActivity>(Intent().putExtra("nome_tela", "Locais de Treino"))
        val list = screen.findViewById<RecyclerView>(R.id.listLocaisTreino)
        waitFor("the places") { list.adapter?.itemCount == 2 }
        idle()
        val row = list.getChildAt(0)
        assertEquals("Parque do Ibirapuera", row.findViewById<TextView>(R.id.item_local_treino_titulo).text.toString())
        // The place's two schedules share one row, one per line. The double space before às is
        // part of the expected text.
        assertEquals("Segunda-Feira 06:00  às 07:00\nQuarta-Feira 18:00  às 19:00",
                row.findViewById<TextView>(R.id.item_local_treino_descricao).text.toString())

        row.performClick()
        val open = shadowOf(screen).nextStartedActivity
        // The coordinates travel as string extras, and the map activity is then launched with that
        // same intent.
        assertEquals("-23.5874", open.getStringExtra("lat"))
        val place = launch<VerTreinoMapsActivity>(open)
        assertEquals("Parque do Ibirapuera", place.supportActionBar!!.title)
        val map = mapOf(place.supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment)
        val marker = map.markers.single()
        assertEquals(LatLng(-23.5874, -46.6576), marker.position)
        assertEquals("Parque do Ibirapuera", marker.title)
        assertEquals("Segunda-Feira 06:00  às 07:00\nQuarta-Feira 18:00  às 19:00", marker.snippet)
        assertEquals(LatLng(-23.5874, -46.6576), map.cameraTarget)

        // Page 1 of the pager is the nearby-places tab. Its fragment lives in the child fragment
        // manager of the fragment in mainFragmentContainer, not in the activity's.
        screen.findViewById<ViewPager>(R.id.locaisTreinoContainer).currentItem = 1
        idle()
        // single() fails unless exactly one LocaisProximosFragment is attached, so this also
        // checks that the tab was added only once.
        val proximos = screen.supportFragmentManager.findFragmentById(R.id.mainFragmentContainer)!!.childFragmentManager.fragments
                .filterIsInstance<LocaisProximosFragment>().single()
        val all = mapOf(proximos.childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment)
        // Markers keep the order of the places. A place with a single schedule gets a one-line
        // snippet.
        assertEquals(listOf("Parque do Ibirapuera", "USP - Raia Olímpica"), all.markers.map { it.title })
        assertEquals("Sábado 07:30  às 09:00", all.markers[1].snippet)
    }
}
