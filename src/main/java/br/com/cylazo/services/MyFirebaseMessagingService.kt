/*
 * Turns each incoming Firebase data message into a stored record and a system notification, and
 * re-sends the login request when the messaging token changes. Message handling reads title,
 * message and link from the data map with fallbacks, saves a Notificacao through
 * NotificacaoSQLite, then signals listeners with a local broadcast and posts the notification
 * through NotificationService. Token handling runs only for a logged-in user in ConstantesService
 * and, on an ok reply, writes the returned profile fields back into that shared user.
 */
package br.com.cylazo.services

import android.content.Intent
import android.support.v4.content.LocalBroadcastManager
import android.util.Patterns
import br.com.cylazo.database.NotificacaoSQLite
import br.com.cylazo.helpers.DateFormatHelper
import br.com.cylazo.models.Notificacao
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import controllers.SplashActivity
import java.util.Calendar
import org.json.JSONObject

class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        showNotification(remoteMessage)
    }

    private fun showNotification(remoteMessage: RemoteMessage) {
        val data: Map<String, String> = remoteMessage.data
        // An absent link becomes the empty string, which fails isValidUrl below, so no link extra
        // is added.
        val link = data.get("link") ?: ""
        val title = data.get("title") ?: "Título"
        val message = data.get("message") ?: "Mensagem da Assessoria"
        val calendar = Calendar.getInstance()
        calendar.setTimeInMillis(remoteMessage.sentTime)
        val dateFormatHelper = DateFormatHelper()
        dateFormatHelper.setDate(calendar.time)

        val db = NotificacaoSQLite(this)
        // The id passed here is replaced right after by the value db.add returns, so the stored
        // row, the intent extra and the posted notification all share one id.
        val notificacao = Notificacao(0, title, message, dateFormatHelper.getFromFormat("dd/MM/yyyy"), false)
        notificacao.id = db.add(notificacao).toInt()
        val to = Intent(this, SplashActivity::class.java)
        to.putExtra("title", notificacao.titulo)
        to.putExtra("message", notificacao.mensagem)
        to.putExtra("id", notificacao.id)
        if (link.isValidUrl()) {
            to.putExtra("link", link)
        }
        // The broadcast carries no extras; receivers only learn that a new record was stored.
        LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("TO_PUSH_NOTIFICATION"))
        NotificationService.create(this, notificacao.id, to, notificacao.titulo, notificacao.mensagem)
    }

    /**
     * matches() needs the whole string to fit Patterns.WEB_URL, not just a part of it.
     */
    fun String.isValidUrl(): Boolean {
        val p = Patterns.WEB_URL
        val m = p.matcher(this)
        return m.matches()
    }

    override fun onNewToken(token: String?) {
        println("TOKEN FCM: $token")
        token?.let { sendToken(it) }
    }

    private fun sendToken(token: String) {
        if (!ConstantesService.instance.isLogged) return
        val usuario = ConstantesService.instance.usuario
        usuario.token_push = token
        val url: String = ConstantesService.instance.getLoginUrl(usuario)
        val jsonCallBack = object : ApiService.jsonCallBack {
            override fun success(response: JSONObject) {
                val status = response.getString("status")
                if(status.equals("ok", ignoreCase = true)) {
                    usuario.id = response.getInt("id").toString()
                    usuario.nome = response.getString("nome")
                    usuario.emp = response.getString("emp")
                    usuario.key = response.getString("key")
                    usuario.logo = response.getString("logo_emp")
                    ConstantesService.instance.usuario = usuario
                }
            }
            override fun error(error: String) { }
        }
        ApiService.instance.requestJson(this, url, jsonCallBack)
    }
}
