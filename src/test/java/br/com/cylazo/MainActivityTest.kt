/*
 * Checks MainActivity after logIn. It covers the bottom navigation putting one screen fragment in
 * mainContainer per item, screens rebuilt on recreation, switching before answers arrive, the
 * server-built options menu with its fixed entries, logout, and the unread-notification bell. The
 * server entries come asynchronously, so the menu tests wait for item 1110 before using the
 * submenu.
 */
package br.com.cylazo

import android.support.design.widget.BottomNavigationView
import android.webkit.WebView
import android.widget.TextView
import br.com.cylazo.controllers.CalculadorasFragment
import br.com.cylazo.controllers.CronometroFragment
import br.com.cylazo.controllers.FotosFragment
import br.com.cylazo.controllers.LocaisTreinoFragment
import br.com.cylazo.controllers.MainFragmentActivity
import br.com.cylazo.controllers.MeusTreinoFragment
import br.com.cylazo.controllers.NotificacoesActivity
import br.com.cylazo.controllers.WebViewActivity
import br.com.cylazo.database.NotificacaoSQLite
import br.com.cylazo.database.UsuarioSQLite
import br.com.cylazo.models.Notificacao
import br.com.cylazo.services.ConstantesService
import br.com.cylazo.services.LocaisTreinoService
import controllers.MainActivity
import controllers.auth.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : WebServiceTest() {

    @Test
    fun bottomNavigationSwitchesTheScreens() {
        logIn()
        val main = launch<MainActivity>()
        val navigation = main.findViewById<BottomNavigationView>(R.id.navigation)
        // linkedMapOf keeps this order, so the loop ends back on the default Meus Treinos screen.
        val expected = linkedMapOf(
                R.id.nav_calculadoras to CalculadorasFragment::class.java,
                R.id.nav_cronometro to CronometroFragment::class.java,
                R.id.nav_fotos to FotosFragment::class.java,
                R.id.nav_locais_treino to LocaisTreinoFragment::class.java,
                R.id.nav_meus_treinos to MeusTreinoFragment::class.java)
        // Before any item is chosen, MeusTreinoFragment is the content of mainContainer.
        assertEquals(MeusTreinoFragment::class.java, main.supportFragmentManager.findFragmentById(R.id.mainContainer)!!.javaClass)
        for ((item, fragment) in expected) {
            navigation.selectedItemId = item
            idle()
            assertEquals(fragment, main.supportFragmentManager.findFragmentById(R.id.mainContainer)!!.javaClass)
            // The places screen loads its rows from the service, and the loop waits for them
            // before the next switch.
            if (item == R.id.nav_locais_treino) waitFor("the places") { LocaisTreinoService.instance.locaisTreinoRows.isNotEmpty() }
        }
    }

    @Test
    fun tabbedScreensKeepTheirPagesAndRecreateWhole() {
        logIn()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        val navigation = controller.get().findViewById<BottomNavigationView>(R.id.navigation)
        for ((item, screen) in linkedMapOf(R.id.nav_calculadoras to CalculadorasFragment::class.java,
                R.id.nav_locais_treino to LocaisTreinoFragment::class.java, R.id.nav_meus_treinos to MeusTreinoFragment::class.java)) {
            navigation.selectedItemId = item
            idle()
            // Exactly one top-level fragment after each switch shows the old screen was replaced,
            // not stacked. Tab pages live in child managers and are not listed here.
            assertEquals(listOf(screen), controller.get().supportFragmentManager.fragments.map { it.javaClass })
        }
        controller.recreate()
        idle()
        // Meus Treinos, the last screen chosen, is rebuilt after recreation with its WebView.
        assertNotNull(controller.get().findViewById<WebView>(R.id.treinoWebView))
    }

    @Test
    fun leavingScreensBeforeTheirAnswersArrive() {
        logIn()
        forgetLoadedLists()
        val main = launch<MainActivity>()
        main.go(R.id.nav_fotos)
        // The latest dialog after choosing the photos item is taken as that screen's loading
        // dialog.
        val loadingFotos = latestDialog()!!
        main.go(R.id.nav_locais_treino)
        // Choosing another screen must dismiss it even though the photos answer has not come yet.
        assertFalse(loadingFotos.isShowing)
        main.go(R.id.nav_cronometro)
        waitFor("the places") { LocaisTreinoService.instance.locaisTreinoRows.isNotEmpty() }
        // The test ends only when the last dialog is hidden, so the pending answers arrive within
        // it.
        waitFor("the last answer") { !latestDialog()!!.isShowing }
    }

    @Test
    fun serverMenusOpenTheirPagesWithoutTheHiddenOnes() {
        logIn()
        val main = launch<MainActivity>()
        val options = main.optionsMenu().findItem(R.id.menu).subMenu
        waitFor("the server menus") { options.findItem(1110) != null }

        // seed order: 12 Planilhas, 30 Sobre Nós, 7 (hidden), 20 Calendário de Provas
        assertEquals(listOf("Planilhas", "Sobre Nós", "Calendário de Provas", "Locais de Treino", "Feedback", "Logout"),
                (0 until options.size()).map { options.getItem(it).title.toString() })
        // The hidden entry is third in the seed order and no item has id 2, while the fourth,
        // Calendário de Provas, answers to id 3.
        assertNull(options.findItem(2))

        main.onOptionsItemSelected(options.findItem(3))
        val page = shadowOf(main).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        // A server entry opens WebViewActivity with its page URL and its own title as extras.
        assertEquals("http://portal.example/ws/areadoaluno/interface/calendario-provas.php", page.getStringExtra("url"))
        assertEquals("Calendário de Provas", page.getStringExtra("titulo"))

        // 1115, 1112 and 1116 are fixed entries. On the login screen the same numbers 1110 and
        // 1112 open other pages.
        main.onOptionsItemSelected(options.findItem(1115))
        assertEquals("http://treinos.example/antigo/sobrenos_app.php", shadowOf(main).nextStartedActivity.getStringExtra("url"))

        main.onOptionsItemSelected(options.findItem(1112))
        assertEquals("Locais de Treino", shadowOf(main).nextStartedActivity.getStringExtra("nome_tela"))

        main.onOptionsItemSelected(options.findItem(1116))
        val feedback = shadowOf(main).nextStartedActivity
        assertEquals(MainFragmentActivity::class.java.name, feedback.component!!.className)
        assertEquals("Feedback", feedback.getStringExtra("nome_tela"))
    }

    @Test
    fun logoutDeletesTheSavedUser() {
        logIn()
        // The logged user is stored first so the test can check that logout removes it.
        UsuarioSQLite(RuntimeEnvironment.getApplication()).add(ConstantesService.instance.usuario)
        val main = launch<MainActivity>()
        val options = main.optionsMenu().findItem(R.id.menu).subMenu
        waitFor("the menus") { options.findItem(1110) != null }

        main.onOptionsItemSelected(options.findItem(1110))
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertNull(UsuarioSQLite(main).findLast())
        // Logout also clears the user held in ConstantesService, not only the database row.
        assertEquals("", ConstantesService.instance.usuario.id)
    }

    @Test
    fun bellShowsTheUnreadCountAndOpensTheNotifications() {
        logIn()
        val db = NotificacaoSQLite(RuntimeEnvironment.getApplication())
        db.add(Notificacao(0, "Treino", "Amanhã às 7h", "01/12/2026", false))
        db.add(Notificacao(0, "Prova", "Inscrições abertas", "02/12/2026", false))
        // Two of the three notifications are stored unread, and only they count towards the badge
        // of 2.
        db.add(Notificacao(0, "Lida", "Já vista", "03/12/2026", true))
        val main = launch<MainActivity>()

        val bell = main.optionsMenu().findItem(R.id.pushs).actionView
        assertEquals("2", bell.findViewById<TextView>(R.id.txtCount).text.toString())
        bell.performClick()
        assertEquals(NotificacoesActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
