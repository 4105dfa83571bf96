/*
 * Shows one notification's title and message from intent extras and lets the user delete it. When
 * an id extra is present, the notification already exists: its system notification is cleared and
 * its row is marked read. Without an id, the notification is saved as a new row dated today. If
 * title or message is missing, the screen closes at once.
 */
package br.com.cylazo.controllers

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView

import br.com.cylazo.R
import br.com.cylazo.database.NotificacaoSQLite
import br.com.cylazo.helpers.DateFormatHelper
import br.com.cylazo.models.Notificacao
import br.com.cylazo.services.NotificationService

import java.util.Date

class VerNotificaoActivity : AppCompatActivity() {

    /**
     * This is assigned only inside the extras branch of onCreate, and the delete action uses it.
     */
    lateinit var notificacao: Notificacao

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ver_notificao)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)



        if (this.intent.hasExtra("title") && this.intent.hasExtra("message")) {
            val extras: Bundle? = intent.extras
            if (extras != null) {

                Log.d("intent-extra-push", "entrou2")
                supportActionBar?.title = extras.getString("title")
                findViewById<TextView>(R.id.verNotificacaoMessage).text = extras.getString("message")


                val notificacaoSQLite = NotificacaoSQLite(this)

                if (this.intent.hasExtra("id")) {
                    // The id may arrive as an Int or as a String
                    var id = extras.getInt("id")
                    // getInt returns 0 when the key holds something other than an Int. In that
                    // case the id is read again as a String. For example, an id sent as "12" gives
                    // 0 from getInt, and toInt then gives 12.
                    if (id == 0) {
                        id = extras.getString("id")!!.toInt()
                    }

                    // The same id clears the system notification here and marks the database row
                    // as read below.
                    NotificationService.clearNotify(this, id)

                    notificacao = Notificacao(id, extras.getString("title")!!, extras.getString("message")!!)
                    notificacaoSQLite.setLido(notificacao.id)

                    Log.d("intent-extra-push", "entrou3")
                    Log.d("intent-extra-push", "notificacao.id: " + notificacao.id)
                    Log.d("intent-extra-push", "extras.getString(title): " + extras.getString("title"))
                    Log.d("intent-extra-push", "extras.getString(message): " + extras.getString("message"))
                } else {
                    val dfh = DateFormatHelper()
                    dfh.setDate(Date())

                    // The id 0 is replaced below by the row id that the insert returns. The date
                    // is today's date formatted as dd/MM/yyyy.
                    notificacao = Notificacao(0,
                            extras.getString("title")!!,
                            extras.getString("message")!!,
                            dfh.getFromFormat("dd/MM/yyyy"),
                            true);
                    // Keep the row id returned by the insert so a later delete targets this row, and
                    // hand it to the intent so a recreated screen does not insert it again.
                    notificacao.id = notificacaoSQLite.add(notificacao).toInt()
                    intent.putExtra("id", notificacao.id)
                    Log.d("intent-extra-push", "entrou4")
                }
            }


        } else {
            // Without both a title and a message there is nothing to show, so the screen closes.
            finish()
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.notificacao, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }

        if (item.itemId == R.id.deletarNotificacao) {
            // Deleting asks for confirmation first. Only "Sim" removes the row and closes the
            // screen, while "Não" just closes the dialog.
            AlertDialog.Builder(this)
                    .setTitle("Aviso")
                    .setMessage("Confirma a exclusão desta notificação?")
                    .setPositiveButton("Sim") { _, _ ->
                        NotificacaoSQLite(this).delete(notificacao)
                        finish()
                    }
                    .setNegativeButton("Não", null)
                    .show()

            return true
        }

        return super.onOptionsItemSelected(item)
    }


}
