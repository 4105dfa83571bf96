/*
 * Shows one message opened from the notices list, with its title in the action bar and its body
 * rendered as HTML in a WebView. It closes itself when either extra is missing. The Up button also
 * closes it.
 */
package br.com.cylazo.controllers.MeusTreinos

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.webkit.WebView
import br.com.cylazo.R

class VerMensagemActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_ver_mensagem)
        this.supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val intent = this.intent
        // Both extras are required. If either one is missing, the activity finishes at once
        // without showing anything.
        if (intent.hasExtra("mensagem") && intent.hasExtra("titulo")) {
            val bundle = intent.extras
            val mensagem = bundle!!.getString("mensagem")
            val titulo = bundle.getString("titulo")

            this.supportActionBar?.title = titulo
            // A null base URL is passed, so the message text is rendered as HTML with no page
            // address for relative links to resolve against.
            findViewById<WebView>(R.id.verMensagemWebView)
                    .loadDataWithBaseURL(null, mensagem, "text/html", "UTF-8", null)
        } else {
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Up simply finishes this activity, returning to whatever screen opened it.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

}
