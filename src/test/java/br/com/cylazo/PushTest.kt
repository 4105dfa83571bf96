package br.com.cylazo

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.support.v4.content.LocalBroadcastManager
import br.com.cylazo.controllers.VerNotificaoActivity
import br.com.cylazo.controllers.WebViewFragment
import br.com.cylazo.database.NotificacaoSQLite
import br.com.cylazo.database.UsuarioSQLite
import br.com.cylazo.services.ConstantesService
import br.com.cylazo.services.MyFirebaseInstaceIDService
import br.com.cylazo.services.MyFirebaseMessagingService
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.RemoteMessage
import controllers.MainActivity
import controllers.SplashActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest : WebServiceTest() {

    /**
     * Robolectric's application for this test: the database helpers, the broadcast manager and the
     * notification service are all reached through it.
     */
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun noToken() {
        // The stub holds a single FirebaseInstanceId in its companion, so a token set by one test
        // would otherwise still be there in the next.
        FirebaseInstanceId.getInstance().token = null
    }

    @Test
    fun pushedMessageIsStoredUnreadNotifiedAndRefreshesTheBell() {
        // Set only by the receiver below, so it proves the message handler sent a local broadcast
        // with the action TO_PUSH_NOTIFICATION.
        var refreshed = false
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) { refreshed = true }
        }, IntentFilter("TO_PUSH_NOTIFICATION"))

        // Built and created through Robolectric so the service has a context; onMessageReceived is
        // then called directly, since the stub service delivers nothing on its own.
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        // The stub RemoteMessage takes the data map and the sent time in milliseconds; title,
        // message and link are the keys checked further down.
        service.onMessageReceived(RemoteMessage(mapOf("title" to "Treino novo", "message" to "Confira o treino de amanhã",
                "link" to "http://portal.example/treino.php"), 1_764_590_400_000))
        // Runs the tasks the handler queued on the main looper, such as the broadcast, before
        // anything is asserted.
        idle()

        // single() fails unless exactly one row was stored, so the message must be saved once, not
        // twice.
        val stored = NotificacaoSQLite(app).list().single()
        assertEquals("Treino novo", stored.titulo)
        assertFalse(stored.lido)
        assertTrue(refreshed)
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The notification is found under the stored row's id, so the handler must post it with
        // the database id as its notification id.
        val notification = shadowOf(manager).getNotification(stored.id)
        // savedIntent is the Intent inside the notification's PendingIntent: a tap opens
        // SplashActivity with message, id and link as extras.
        val opens = shadowOf(notification.contentIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, opens.component!!.className)
        assertEquals("Confira o treino de amanhã", opens.getStringExtra("message"))
        // Here id is an Int extra; SplashActivityTest shows the splash passing it on as text.
        assertEquals(stored.id, opens.getIntExtra("id", 0))
        assertEquals("http://portal.example/treino.php", opens.getStringExtra("link"))

        // a second message before the first is tapped: the first still opens
        service.onMessageReceived(RemoteMessage(mapOf("title" to "Prova", "message" to "Inscrições abertas"), 1_764_590_400_000))
        // The first PendingIntent is still live and two notifications are posted, so each message
        // gets its own notification id.
        assertFalse(shadowOf(notification.contentIntent).isCanceled)
        assertEquals(2, shadowOf(manager).allNotifications.size)
    }

    @Test
    fun afterLoginMainOpensTheNotificationOrTheLink() {
        // logIn sets ConstantesService's company, key and user as LoginActivity leaves them, so
        // MainActivity acts as for a logged-in user.
        logIn()
        // add returns the new row's id; the row is stored unread so the unread count can be seen
        // falling to zero.
        val id = NotificacaoSQLite(app).add(br.com.cylazo.models.Notificacao(0, "Treino novo", "Confira", "01/12/2026", false))
        // extras as SplashActivity and LoginActivity hand them on: all as text
        val main = launch<MainActivity>(Intent().putExtra("title", "Treino novo").putExtra("message", "Confira").putExtra("id", id.toString()))
        // With title, message and id but no link, MainActivity starts VerNotificaoActivity.
        val open = shadowOf(main).nextStartedActivity
        assertEquals(VerNotificaoActivity::class.java.name, open.component!!.className)
        // Opening the notification screen with that intent marks the row read, leaving no unread
        // ones.
        launch<VerNotificaoActivity>(open)
        assertEquals(0, NotificacaoSQLite(app).countNaoLidos())

        // With a link extra MainActivity instead puts WebViewFragment in mainContainer, leaves the
        // link in ConstantesService for it, and starts no activity.
        val withLink = launch<MainActivity>(Intent().putExtra("title", "t").putExtra("message", "m").putExtra("link", "http://portal.example/aviso.php"))
        assertTrue(withLink.supportFragmentManager.findFragmentById(R.id.mainContainer) is WebViewFragment)
        assertEquals("http://portal.example/aviso.php", ConstantesService.instance.urlWebviewFragment)
        assertNull(shadowOf(withLink).nextStartedActivity)
    }

    @Test
    fun refreshedTokenIsSentThroughTheLoginWhenLoggedIn() {
        logIn()
        // The refreshed token the service is expected to send.
        FirebaseInstanceId.getInstance().token = "token-novo"
        Robolectric.buildService(MyFirebaseInstaceIDService::class.java).create().get().onTokenRefresh()
        waitFor("the token at the service") { webService.tokensPush["1"] == "token-novo" }
        // The app saves the user locally after the login answer; waiting for it keeps the read
        // below from running before the Volley answer is handled.
        waitFor("the saved user") { UsuarioSQLite(app).findLast() != null }
        assertEquals("ana@exemplo.com", UsuarioSQLite(app).findLast()!!.email)

        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get().onNewToken("token-2")
        waitFor("the second token") { webService.tokensPush["1"] == "token-2" }
        assertEquals("token-2", ConstantesService.instance.usuario.token_push)
    }

    @Test
    fun tokenIsNotSentWhenLoggedOut() {
        logIn()
        // Only the flag changes and the user from logIn stays, so the flag alone must stop the
        // send.
        ConstantesService.instance.isLogged = false
        FirebaseInstanceId.getInstance().token = "token-novo"
        Robolectric.buildService(MyFirebaseInstaceIDService::class.java).create().get().onTokenRefresh()
        // With no positive condition to wait for, the Volley threads get a fixed half second, then
        // the looper runs, before the check that nothing arrived.
        Thread.sleep(500)
        idle()
        assertTrue(webService.tokensPush.isEmpty())
    }
}
