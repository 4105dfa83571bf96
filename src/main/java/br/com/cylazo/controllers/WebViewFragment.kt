/*
 * Shows one fixed web page in a WebView inside a fragment. The URL is read from ConstantesService
 * when the view is created. The WebView is then configured and given the same link and progress
 * handling as the activity screen before it is told to load the URL.
 */
package br.com.cylazo.controllers

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import br.com.cylazo.R
import br.com.cylazo.services.ConstantesService

class WebViewFragment : Fragment() {

    /**
     * Set only in onViewCreated; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var url: String

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_webview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Read on every view creation, so a recreated view picks up the current value.
        url = ConstantesService.instance.urlWebviewFragment

        // Each line looks the WebView up again from the inflated view. All of these settings
        // target the same view and must come before the loadUrl at the end.
        view.findViewById<WebView>(R.id.webviewFragment).clearCache(true)
        view.findViewById<WebView>(R.id.webviewFragment).settings.javaScriptEnabled = true
        view.findViewById<WebView>(R.id.webviewFragment).settings.setSupportZoom(true)
        view.findViewById<WebView>(R.id.webviewFragment).settings.setSupportMultipleWindows(true)
        view.findViewById<WebView>(R.id.webviewFragment).settings.loadsImagesAutomatically = true
        view.findViewById<WebView>(R.id.webviewFragment).settings.loadWithOverviewMode = true
        view.findViewById<WebView>(R.id.webviewFragment).settings.domStorageEnabled = true

        view.findViewById<WebView>(R.id.webviewFragment).webViewClient = object : WebViewClient() {
            // Returns true, blocking the in-place load, only for http or https URLs containing
            // #openbrowser in any case; those are opened by an external app via ACTION_VIEW.
            // Everything else loads inside the WebView.
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {

                var goToUrl = false

                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    val openBrowser = url.toLowerCase().contains("#openbrowser")

                    if (openBrowser) {
                        view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                        goToUrl = true
                        println("IronDebug fr - true - URL WEBVIEW: $url")
                    }
                }

                if (!goToUrl) {
                    println("IronDebug fr - false - URL WEBVIEW: $url")
                }
                return goToUrl
            }
        }

        view.findViewById<WebView>(R.id.webviewFragment).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)

                // This looks up the bar from the fragment's root view, not from the WebView passed
                // in; once that view is gone there is no bar to update.
                if (this@WebViewFragment.view?.findViewById<ProgressBar>(R.id.webviewProgressBarFragment) != null) {

                    // The !! relies on the null check just above, made in the same callback. A
                    // progress of 100 hides the bar, and any lower value shows it again.
                    this@WebViewFragment.view!!.findViewById<ProgressBar>(R.id.webviewProgressBarFragment).progress = newProgress

                    if (newProgress == 100) {
                        this@WebViewFragment.view!!.findViewById<ProgressBar>(R.id.webviewProgressBarFragment).visibility = View.GONE
                    } else {
                        this@WebViewFragment.view!!.findViewById<ProgressBar>(R.id.webviewProgressBarFragment).visibility = View.VISIBLE
                    }
                }
            }
        }

        println("IronDebug fr - URL WEBVIEW: $url")

        // Loading is the last step, so the clients set above also handle this first page.
        view.findViewById<WebView>(R.id.webviewFragment).loadUrl(url)
    }

}
