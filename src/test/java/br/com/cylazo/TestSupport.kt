package br.com.cylazo

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.Toolbar
import android.view.Menu
import android.widget.TextView
import br.com.cylazo.models.Usuario
import br.com.cylazo.services.ConstantesService
import br.com.cylazo.services.FeedbackService
import br.com.cylazo.services.LocaisTreinoService
import controllers.MainActivity
import org.json.JSONArray
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import webservice.WebServiceStandIn

/** Tests that reach the web service: the stand-in runs, with fresh seed data, for each test. */
abstract class WebServiceTest {
    lateinit var webService: WebServiceStandIn

    @Before
    fun startWebService() {
        webService = WebServiceStandIn().start()
    }

    @After
    fun stopWebService() {
        webService.stop()
    }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until the condition holds: Volley answers on its own threads. */
fun waitFor(what: String, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 15_000
    while (!condition()) {
        if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what")
        idle()
        Thread.sleep(10)
    }
}

/** Runs the main looper one task at a time until the condition holds, and no further: answers queued behind wait. */
fun runUntil(what: String, condition: () -> Boolean) {
    repeat(1000) {
        if (condition()) return
        shadowOf(Looper.getMainLooper()).runOneTask()
    }
    throw AssertionError("never came: $what")
}

/** Forgets the lists the services keep from an earlier test, so that the next screen asks again. */
fun forgetLoadedLists() {
    listOf("modalidadesJSON", "percursosJSON", "terrenosJSON").forEach {
        FeedbackService::class.java.getDeclaredField(it).apply { isAccessible = true }.set(FeedbackService.instance, null)
    }
    FeedbackService.instance.run { modalidades.clear(); percursos.clear(); terrenos.clear() }
    LocaisTreinoService.instance.run { locaisJSON = JSONArray(); locaisTreinoRows.clear() }
}

inline fun <reified T : Activity> launch(intent: Intent = Intent()): T {
    val activity = Robolectric.buildActivity(T::class.java, intent).setup().get()
    idle()
    return activity
}

/** Picks a bottom-navigation item and puts its screen up at once, running no answer queued behind. */
fun MainActivity.go(item: Int) {
    findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = item
    supportFragmentManager.executePendingTransactions()
}

/** The activity started next by this one, waiting for it. */
fun nextStarted(activity: Activity): Intent {
    var next: Intent? = null
    waitFor("an activity started by ${activity.javaClass.simpleName}") {
        next = shadowOf(activity).nextStartedActivity
        next != null
    }
    return next!!
}

/** Seed user Ana (id 1) of company 100, logged in as LoginActivity leaves her. */
fun logIn(id: String = "1") {
    ConstantesService.instance.emp = "100"
    ConstantesService.instance.key = "chave-100"
    ConstantesService.instance.usuario = Usuario().apply {
        this.id = id
        emp = "100"
        key = "chave-100"
        email = "ana@exemplo.com"
        senha = "ana123"
    }
    ConstantesService.instance.isLogged = true
}

fun toast(): String? = ShadowToast.getTextOfLatestToast()

fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

fun Dialog.message(): String = findViewById<TextView>(android.R.id.message).text.toString()

fun Activity.optionsMenu(): Menu = findViewById<Toolbar>(android.support.v7.appcompat.R.id.action_bar).menu
