/*
 * Shows a web page in a WebView inside an activity, taking its content from the launching intent.
 * onCreate sets up the action bar, the WebView's settings and its clients first. It then picks one
 * source: a page code fetched as JSON through ApiService, raw HTML from the intent, or a plain
 * URL. With none of these, it shows a notice and closes. Links tagged #openbrowser leave for an
 * external app, and the chrome client drives a progress bar from load progress.
 */
package br.com.cylazo.controllers

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import br.com.cylazo.R
import br.com.cylazo.services.ApiService
import br.com.cylazo.services.ConstantesService
import br.com.cylazo.services.Notify
import kotlinx.android.synthetic.main.activity_web_view.*
import org.json.JSONObject

class WebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Settings and both clients must be in place before any of the loads below. Otherwise the
        // first page would load without JavaScript and without the link and progress handling.
        configWebView()

        if (intent.hasExtra("titulo")) {
            supportActionBar?.title = intent.extras.getString("titulo")
        } else {
            supportActionBar?.title = getString(R.string.app_name)
        }

        // The extras are checked in a fixed order, so an intent carrying both pagina and url loads
        // only the fetched page.
        if (intent.hasExtra("pagina")) {
            var paginaCod = intent.extras.getString("pagina")
            getPagina(paginaCod)

        } else if (intent.hasExtra("html")) {

            var html = intent.extras.getString("html")

            // The fragment is wrapped in a full document with a UTF-8 meta tag, and the base URL
            // passed below is null, so no site origin is given to it.
            val encodedHtml = "<html><head><meta charset='UTF-8'></head><body>$html</body></html>"

            webview.loadDataWithBaseURL(null, encodedHtml, "text/html", "UTF-8", null)

        } else if (intent.hasExtra("url")) {
            var url = intent.extras.getString("url")

            println("IronDebug ac - URL WEBVIEW: $url")

            webview.loadUrl(url)
        } else {
            Notify.showLong(this, "Não foi informado a URL da tela. Entre em contato com adm do App")
            finish()
        }
    }

    /**
     * Requests the page by code asynchronously. The reply is expected to hold a paginas array
     * whose items each wrap a pagina object with titulo and html. A missing key throws inside the
     * try and ends in an error notice. A failed request only shows a notice, leaving the activity
     * open with an empty WebView.
     */
    private fun getPagina(codigo: String) {
        val callBack = object : ApiService.jsonCallBack {
            override fun success(response: JSONObject) {
                try {
                    val paginas = response.getJSONArray("paginas")
                    println("IronDebug ac - Paginas: $paginas")
                    // Each item overwrites the title and the content, so with two pages only the
                    // second stays on screen. An empty array leaves the title from the intent and
                    // loads nothing.
                    for (i in 0 until paginas.length()) {
                        val pagina = paginas.getJSONObject(i).getJSONObject("pagina")
                        // Title
                        val title = pagina.getString("titulo")
                        supportActionBar?.title = title
                        //WebView: loaded as is, so "#" and "%" in the HTML stay text
                        val html = pagina.getString("html")
                        webview.loadDataWithBaseURL(null, html, "text/html; charset=utf-8", "UTF-8", null)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Notify.showLong(this@WebViewActivity, "Erro ao requisitar a página")
                }
            }

            override fun error(error: String) {
                Notify.showLong(this@WebViewActivity, "Não foi possível buscar a página correspondente, entre em contato com o adm para mais informações")
            }
        }
        ApiService.instance.requestJson(this, ConstantesService.instance.getUrlShowPagina(codigo), callBack)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun configWebView() {

        println("IronDebug ac - config")

        webview.clearCache(true)
        webview.settings.javaScriptEnabled = true
        webview.settings.setSupportZoom(true)
        webview.settings.setSupportMultipleWindows(true)
        webview.settings.loadsImagesAutomatically = true
        webview.settings.loadWithOverviewMode = true
        webview.settings.domStorageEnabled = true
        webview.settings.useWideViewPort = true

        webview.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {

                println("IronDebug ac - shouldOverrideUrlLoading")

                var goToUrl = false

                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    val openBrowser = url.toLowerCase().contains("#openbrowser")

                    if (openBrowser) {
                        view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        goToUrl = true
                        println("IronDebug ac - true - URL WEBVIEW: $url")
                    }
                }

                if (!goToUrl) {
                    println("IronDebug ac - false - URL WEBVIEW: $url")
                }
                return goToUrl
            }
        }

        webview.webChromeClient = object : WebChromeClient() {
            // newProgress runs from 0 to 100. The bar is shown while loading and hidden once
            // progress reaches 100. The null check skips the update when the layout has no such
            // bar.
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)

                if (findViewById<ProgressBar>(R.id.webviewProgressBar) != null) {
                    findViewById<ProgressBar>(R.id.webviewProgressBar).progress = newProgress

                    if (newProgress == 100) {
                        findViewById<ProgressBar>(R.id.webviewProgressBar).visibility = View.GONE
                    } else {
                        findViewById<ProgressBar>(R.id.webviewProgressBar).visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The logo is shown only when emp matches 102 exactly. This runs on each resume, not just
        // on creation.
        if (ConstantesService.instance.emp.contentEquals("102")) {
            supportActionBar?.setDisplayShowHomeEnabled(true)
            supportActionBar?.setLogo(R.drawable.ic_logo)
            supportActionBar?.setDisplayUseLogoEnabled(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Home is the up arrow enabled in onCreate; it is handled as a back press, so it
            // closes this screen.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

}
