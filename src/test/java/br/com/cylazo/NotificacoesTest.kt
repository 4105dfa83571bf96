/*
 * Tests the local notification screens, with all data stored directly in NotificacaoSQLite by the
 * tests. It covers the list, the detail that marks a notification read and cancels its system
 * notification, delete confirmation, and a detail opened without an id. add returns the row id,
 * which is reused as the system notification id.
 */
package br.com.cylazo

import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import br.com.cylazo.controllers.NotificacoesActivity
import br.com.cylazo.controllers.VerNotificaoActivity
import br.com.cylazo.database.NotificacaoSQLite
import br.com.cylazo.models.Notificacao
import br.com.cylazo.services.NotificationService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem

@RunWith(RobolectricTestRunner::class)
class NotificacoesTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun listOpensANotificationWhichIsMarkedReadAndItsSystemNotificationCleared() {
        val db = NotificacaoSQLite(app)
        // The row id doubles as the system notification id below, which lets the detail screen
        // clear both.
        val id = db.add(Notificacao(0, "Treino coletivo de sábado", "Encontro às 7h no parque", "01/12/2026", false)).toInt()
        // The channel must exist before the notification is posted.
        NotificationService.createChannel(app)
        NotificationService.create(app, id, Intent(), "Treino coletivo de sábado", "Encontro às 7h no parque")
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val list = launch<NotificacoesActivity>()
        val rows = list.findViewById<RecyclerView>(R.id.listNotificacoes)
        // The 25-character title is cut to its first 20 characters plus three dots in the list.
        assertEquals("Treino coletivo de s...", rows.getChildAt(0).findViewById<TextView>(R.id.push_title).text.toString())
        rows.getChildAt(0).performClick()
        val open = shadowOf(list).nextStartedActivity
        assertEquals(VerNotificaoActivity::class.java.name, open.component!!.className)

        val detail = launch<VerNotificaoActivity>(open)
        assertEquals("Treino coletivo de sábado", detail.supportActionBar!!.title)
        assertEquals("Encontro às 7h no parque", detail.findViewById<TextView>(R.id.verNotificacaoMessage).text.toString())
        // Opening the detail marks the notification read, leaving none unread.
        assertEquals(0, db.countNaoLidos())
        // The system notification with the same id is cancelled as well.
        assertNull(shadowOf(manager).getNotification(id))
    }

    @Test
    fun deletingAsksForConfirmation() {
        val db = NotificacaoSQLite(app)
        val id = db.add(Notificacao(0, "Prova", "Inscrições abertas", "02/12/2026", false)).toInt()
        // The detail is launched directly with the title, message and id extras, without going
        // through the list.
        val detail = launch<VerNotificaoActivity>(Intent().putExtra("title", "Prova").putExtra("message", "Inscrições abertas").putExtra("id", id))

        // Passing a RoboMenuItem with the delete id runs onOptionsItemSelected without inflating
        // the menu.
        detail.onOptionsItemSelected(RoboMenuItem(R.id.deletarNotificacao))
        val confirm = latestDialog() as AlertDialog
        assertEquals("Confirma a exclusão desta notificação?", confirm.message())
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        // Cancelling keeps the row.
        assertEquals(1, db.list().size)

        detail.onOptionsItemSelected(RoboMenuItem(R.id.deletarNotificacao))
        (latestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(db.list().isEmpty())
        // Confirming deletes the row and closes the detail.
        assertTrue(detail.isFinishing)
    }

    @Test
    fun swipeReloadsAndANotificationWithoutIdIsStoredAsRead() {
        // The list starts empty, because nothing is stored until the detail below opens.
        val list = launch<NotificacoesActivity>()
        assertEquals(0, list.findViewById<RecyclerView>(R.id.listNotificacoes).adapter!!.itemCount)

        // stored once, also when the screen is recreated (turned)
        Robolectric.buildActivity(VerNotificaoActivity::class.java, Intent().putExtra("title", "Aviso").putExtra("message", "Sem id"))
                .setup().recreate()
        // the listener a swipe calls
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(list.findViewById(R.id.push_swipe_refresh)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // onRefresh is reached through SwipeRefreshLayout's private mListener field, so renaming
        // that field breaks this test. One item after the reload shows the id-less notification
        // was stored once despite the recreation.
        assertEquals(1, list.findViewById<RecyclerView>(R.id.listNotificacoes).adapter!!.itemCount)
        // Stored without an id, the notification is saved as already read.
        assertTrue(NotificacaoSQLite(app).list()[0].lido)
        // Without title and message extras, the detail screen finishes at once.
        assertTrue(launch<VerNotificaoActivity>().isFinishing)
    }
}
