/*
 * Covers Meus Treinos after logIn. It checks the daily-training WebView whose URL follows the
 * chosen day, the feedback and notice tabs of its pager, pages and requests still running after
 * the user leaves, and a user without notices. Days are compared through dia(), which builds the
 * same query layout the screen must produce.
 */
package br.com.cylazo

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.ImageButton
import android.widget.TextView
import br.com.cylazo.controllers.MainFragmentActivity
import br.com.cylazo.controllers.MeusTreinos.VerMensagemActivity
import br.com.cylazo.controllers.WebViewFragment
import br.com.cylazo.services.ConstantesService
import controllers.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class MeusTreinosTest : WebServiceTest() {

    private val root = "http://portal.example/ws/areadoaluno/interface/treinoDia.php"

    /**
     * Quoted literals keep the parameter names, so 5 March 2026 gives dia=05&mes=03&ano=2026.
     */
    private fun dia(calendar: Calendar) = SimpleDateFormat("'dia='dd'&mes='MM'&ano='yyyy", Locale.getDefault()).format(calendar.time)

    @Test
    fun treinosShowsTheChosenDay() {
        logIn()
        val main = launch<MainActivity>()
        val webView = main.findViewById<WebView>(R.id.treinoWebView)
        val hoje = Calendar.getInstance()
        // The first load is for today, followed by the company's emp and key and the remaining
        // fixed parameters.
        assertEquals("$root?${dia(hoje)}&emp=100&key=chave-100&atleta=1&app=2&tecnicoto=1", shadowOf(webView).lastLoadedUrl)

        main.findViewById<ImageButton>(R.id.dataProxima).performClick()
        val amanha = (hoje.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 1) }
        // Later loads are checked by prefix only, which covers the day part of the URL.
        assertTrue(shadowOf(webView).lastLoadedUrl.startsWith("$root?${dia(amanha)}&"))
        main.findViewById<ImageButton>(R.id.dataAnterior).performClick()
        // Each press moves one day from the day shown, so two backward presses from tomorrow land
        // on yesterday.
        main.findViewById<ImageButton>(R.id.dataAnterior).performClick()
        val ontem = (hoje.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, -1) }
        assertTrue(shadowOf(webView).lastLoadedUrl.startsWith("$root?${dia(ontem)}&"))

        main.findViewById<TextView>(R.id.dataTreino).performClick()
        val picker = latestDialog() as DatePickerDialog
        // updateDate takes a zero-based month, so 2 is March and the URL shows mes=03.
        picker.updateDate(2026, 2, 5)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(shadowOf(webView).lastLoadedUrl.startsWith("$root?dia=05&mes=03&ano=2026&"))
        assertTrue(main.findViewById<TextView>(R.id.dataTreino).text.toString().endsWith(" de 2026"))
    }

    @Test
    fun feedbackTabShowsTheFeedbackPage() {
        logIn()
        val main = launch<MainActivity>()
        // Pager page 1 is the feedback tab. Its WebViewFragment is found in the child fragment
        // manager of the fragment in mainContainer.
        main.findViewById<ViewPager>(R.id.meusTreinosContainer).currentItem = 1
        idle()
        val page = main.supportFragmentManager.findFragmentById(R.id.mainContainer)!!.childFragmentManager.fragments
                .filterIsInstance<WebViewFragment>().single()
        assertEquals(ConstantesService.instance.getFeedback(),
                shadowOf(page.view!!.findViewById<WebView>(R.id.webviewFragment)).lastLoadedUrl)
    }

    @Test
    fun mensagensListsTheNoticesAndOpensOne() {
        logIn()
        val main = launch<MainActivity>()
        main.findViewById<ViewPager>(R.id.meusTreinosContainer).currentItem = 2
        val list = main.findViewById<RecyclerView>(R.id.mensagensList)
        // Page 2 holds the notices, which arrive asynchronously, and the wait ends once both are
        // in the adapter.
        waitFor("the notices") { list.adapter?.itemCount == 2 }
        idle()
        assertEquals("Treino coletivo no sábado", list.getChildAt(0).findViewById<TextView>(R.id.item_mensagem_titulo).text.toString())

        list.getChildAt(0).performClick()
        val open = shadowOf(main).nextStartedActivity
        assertEquals(VerMensagemActivity::class.java.name, open.component!!.className)
        val aviso = launch<VerMensagemActivity>(open)
        assertEquals("Treino coletivo no sábado", aviso.supportActionBar!!.title)
        // The notice body is loaded as HTML data rather than as a URL, so the check reads the last
        // loadDataWithBaseURL call.
        assertEquals("<p>Encontro às <b>7h</b> no parque.</p>",
                shadowOf(aviso.findViewById<WebView>(R.id.verMensagemWebView)).lastLoadDataWithBaseURL.data)
    }

    @Test
    fun leavingWhilePagesLoadIsHarmless() {
        logIn()
        val main = launch<MainActivity>()
        // Both WebViews are fetched up front, so they can still be reached after their screen is
        // left.
        val pages = listOf(R.id.treinoWebView, R.id.webviewFragment).map { main.findViewById<WebView>(it) }
        fun leaveWhileTheNoticesLoad() {
            main.findViewById<ViewPager>(R.id.meusTreinosContainer).currentItem = 2
            main.go(R.id.nav_cronometro)
            waitFor("the notices' answer") { !latestDialog()!!.isShowing }
        }
        leaveWhileTheNoticesLoad()
        // A progress callback arriving after the screen has been left must not fail.
        pages.forEach { shadowOf(it).webChromeClient.onProgressChanged(it, 50) }

        main.go(R.id.nav_meus_treinos)
        idle()
        webService.stop() // the notices' request fails
        // This time the notices' failure arrives after leaving, and the loading dialog must still
        // close.
        leaveWhileTheNoticesLoad()
    }

    @Test
    fun withoutNoticesTheInfoTextShows() {
        // Logged in as user 2, the notices answer comes back empty.
        logIn("2")
        val avisos = launch<MainFragmentActivity>(Intent().putExtra("nome_tela", "Avisos"))
        val info = avisos.findViewById<TextView>(R.id.mensagensInfo)
        waitFor("the empty answer") { info.visibility == View.VISIBLE }
        // The list is hidden while the info text shows.
        assertEquals(View.GONE, avisos.findViewById<RecyclerView>(R.id.mensagensList).visibility)
    }
}
