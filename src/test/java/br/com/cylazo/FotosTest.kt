/*
 * Robolectric tests for the photo flow. The Fotos tab of MainActivity lists events from the web
 * service; an event opens FotosGridViewActivity with that event's photo URLs; a grid cell opens
 * VerFotoActivity, which downloads and shows one image. Other tests leave the tab while requests
 * are still pending, and check that the info text appears for a user without events.
 */
package br.com.cylazo

import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import br.com.cylazo.controllers.Fotos.FotosGridViewActivity
import br.com.cylazo.controllers.Fotos.VerFotoActivity
import controllers.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FotosTest : WebServiceTest() {

    @Test
    fun eventsOpenTheirPhotoGridAndAPhoto() {
        logIn()
        val main = launch<MainActivity>()
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.nav_fotos
        idle()
        val list = main.findViewById<RecyclerView>(R.id.fotosList)
        // The known user has two events; idle() lets their rows lay out before the children are
        // read.
        waitFor("the events") { list.adapter?.itemCount == 2 }
        idle()
        assertEquals(View.GONE, main.findViewById<TextView>(R.id.fotosInfo).visibility)
        assertEquals("Corrida de São Silvestre", list.getChildAt(0).findViewById<TextView>(R.id.item_foto_evento_nome).text.toString())
        assertEquals("15 km pelas ruas da cidade", list.getChildAt(0).findViewById<TextView>(R.id.item_foto_evento_descricao).text.toString())

        list.getChildAt(0).performClick()
        // The intent the click started is captured, then launched here by hand.
        val gridIntent = nextStarted(main)
        assertEquals(listOf("http://api.example/webservice/fotos/10_1.png", "http://api.example/webservice/fotos/10_2.png",
                "http://api.example/webservice/fotos/10_3.png"), gridIntent.getStringArrayListExtra("fotos"))

        val grid = launch<FotosGridViewActivity>(gridIntent)
        val gridView = grid.findViewById<GridView>(R.id.fotosGridView)
        assertEquals(3, gridView.adapter.count)
        // a card scrolled out comes back for another photo: it holds that photo alone
        val card = gridView.adapter.getView(0, null, gridView) as ViewGroup
        assertEquals(card, gridView.adapter.getView(2, card, gridView))
        assertEquals(1, card.childCount)
        // Position 1 is the second photo, so its URL ends in 10_2.
        gridView.performItemClick(gridView.getChildAt(1), 1, 1)
        val fotoIntent = shadowOf(grid).nextStartedActivity
        assertEquals(VerFotoActivity::class.java.name, fotoIntent.component!!.className)
        assertEquals("http://api.example/webservice/fotos/10_2.png", fotoIntent.getStringExtra("url"))

        val foto = launch<VerFotoActivity>(fotoIntent)
        val image = foto.findViewById<ImageView>(R.id.verFotoImagem)
        waitFor("the photo") { image.drawable != null }
        assertEquals(64, image.drawable.intrinsicWidth)
    }

    @Test
    fun leavingBeforeTheAnswersArriveIsHarmless() {
        logIn()
        val main = launch<MainActivity>()
        // Leaves for the stopwatch before the events arrive; the wait below passes once the
        // loading dialog closes.
        main.go(R.id.nav_fotos)
        main.go(R.id.nav_cronometro)
        waitFor("the events") { !latestDialog()!!.isShowing }

        main.go(R.id.nav_fotos)
        waitFor("the events") { main.findViewById<RecyclerView>(R.id.fotosList).adapter?.itemCount == 2 }
        idle()
        // Stopping the service makes the photo request for the clicked event fail.
        webService.stop()
        main.findViewById<RecyclerView>(R.id.fotosList).getChildAt(0).performClick()
        main.go(R.id.nav_cronometro)
        waitFor("the failed photos") { !latestDialog()!!.isShowing }
        // The failed request started no grid activity.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun withoutEventsTheInfoTextShows() {
        // User "9" has no events, so the info text shows in place of the list.
        logIn("9")
        val main = launch<MainActivity>()
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.nav_fotos
        idle()
        val info = main.findViewById<TextView>(R.id.fotosInfo)
        waitFor("the empty answer") { info.visibility == View.VISIBLE }
    }
}
