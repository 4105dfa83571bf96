/*
 * Shows the saved notifications in a pull-to-refresh list and opens the detail screen when one is
 * tapped. The list is read again from NotificacaoSQLite on every onResume and on every swipe.
 * Because of this, coming back from the detail screen, where a row may be marked read or deleted,
 * shows the current rows. A tapped item sends its title, message and id as extras to
 * VerNotificaoActivity.
 */
package br.com.cylazo.controllers

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MenuItem

import br.com.cylazo.R
import br.com.cylazo.adapters.NotificacaoAdapter
import br.com.cylazo.database.NotificacaoSQLite
import br.com.cylazo.models.Notificacao

class NotificacoesActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notificacoes)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Notificações"

        val swipe = findViewById<SwipeRefreshLayout>(R.id.push_swipe_refresh)
        swipe.setOnRefreshListener {
            loadPushs(true)
        }
    }

    override fun onResume() {
        super.onResume()
        loadPushs()
    }

    /**
     * A swipe already shows the spinner, so only the onResume path turns it on. Both paths turn it
     * off at the end, after the list has been replaced.
     */
    private fun loadPushs(isSwipe: Boolean = false) {
        if (!isSwipe) {
            findViewById<SwipeRefreshLayout>(R.id.push_swipe_refresh).isRefreshing = true
        }

        val notificacoes = NotificacaoSQLite(this).list()

        findViewById<RecyclerView>(R.id.listNotificacoes).setHasFixedSize(true)
        val llm = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.listNotificacoes).layoutManager = llm
        // Each load builds a new adapter from the fresh rows and replaces the old one instead of
        // updating it in place.
        val listaAdapter = NotificacaoAdapter(notificacoes, abrirNotificacao)
        findViewById<RecyclerView>(R.id.listNotificacoes).adapter = listaAdapter

        findViewById<SwipeRefreshLayout>(R.id.push_swipe_refresh).isRefreshing = false
    }

    private val abrirNotificacao = object : NotificacaoAdapter.OnItemClickListener {
        override fun onItemClick(item: Notificacao) {
            val intencao = Intent(this@NotificacoesActivity, VerNotificaoActivity::class.java)
            intencao.putExtra("title", item.titulo)
            intencao.putExtra("message", item.mensagem)
            // With the id extra, the detail screen marks this existing row as read instead of
            // saving it again as a new row.
            intencao.putExtra("id", item.id)
            startActivity(intencao)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }
}
