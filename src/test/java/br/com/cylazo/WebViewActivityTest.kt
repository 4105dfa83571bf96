package br.com.cylazo

import android.content.Intent
import android.webkit.WebView
import br.com.cylazo.controllers.WebViewActivity
import br.com.cylazo.services.ConstantesService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest : WebServiceTest() {

    private fun webView(activity: WebViewActivity) = activity.findViewById<WebView>(R.id.webview)

    @Test
    fun paginaIsFetchedFromTheService() {
        ConstantesService.instance.emp = "100"
        ConstantesService.instance.key = "chave-100"
        val activity = launch<WebViewActivity>(Intent().putExtra("pagina", "8993"))
        waitFor("the page") { shadowOf(webView(activity)).lastLoadDataWithBaseURL != null }
        // The title from the answer becomes the action bar title.
        assertEquals("Sobre Nós", activity.supportActionBar!!.title)
        assertTrue(shadowOf(webView(activity)).lastLoadDataWithBaseURL.data.contains("Assessoria de corrida"))
    }

    @Test
    fun htmlAndUrlExtrasAreShownAndOpenBrowserLinksLeave() {
        val html = launch<WebViewActivity>(Intent().putExtra("html", "<p>Olá</p>").putExtra("titulo", "Aviso"))
        assertEquals("Aviso", html.supportActionBar!!.title)
        // Raw html is wrapped in a minimal document that declares UTF-8, so accents such as "Olá"
        // show correctly.
        assertEquals("<html><head><meta charset='UTF-8'></head><body><p>Olá</p></body></html>",
                shadowOf(webView(html)).lastLoadDataWithBaseURL.data)

        val page = launch<WebViewActivity>(Intent().putExtra("url", "http://portal.example/x.php"))
        assertEquals("http://portal.example/x.php", shadowOf(webView(page)).lastLoadedUrl)

        val client = shadowOf(webView(page)).webViewClient
        // An ordinary link stays in the WebView (false), while one carrying #openBrowser is taken
        // over and sent out as an ACTION_VIEW intent, fragment included.
        assertFalse(client.shouldOverrideUrlLoading(webView(page), "http://portal.example/y.php"))
        assertTrue(client.shouldOverrideUrlLoading(webView(page), "http://portal.example/y.php#openBrowser"))
        val outside = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, outside.action)
        assertEquals("http://portal.example/y.php#openBrowser", outside.dataString)
    }

    @Test
    fun withoutExtrasItWarnsAndCloses() {
        val activity = launch<WebViewActivity>()
        // With none of pagina, html or url, the activity shows this toast and finishes.
        assertEquals("Não foi informado a URL da tela. Entre em contato com adm do App", toast())
        assertTrue(activity.isFinishing)
    }
}
