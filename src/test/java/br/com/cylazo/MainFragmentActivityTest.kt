/*
 * Checks that MainFragmentActivity takes both its fragment and its action bar title from the
 * nome_tela extra, using each Telas entry's nome, and that it leaves the container empty when the
 * extra is absent.
 */
package br.com.cylazo

import android.content.Intent
import br.com.cylazo.controllers.CalculadorasFragment
import br.com.cylazo.controllers.CronometroFragment
import br.com.cylazo.controllers.FotosFragment
import br.com.cylazo.controllers.LocaisTreinoFragment
import br.com.cylazo.controllers.MainFragmentActivity
import br.com.cylazo.controllers.MeusTreinoFragment
import br.com.cylazo.controllers.MeusTreinos.FeedbackFragment
import br.com.cylazo.controllers.MeusTreinos.MensagensFragment
import br.com.cylazo.controllers.MeusTreinos.TreinosFragment
import br.com.cylazo.services.ConstantesService.Telas
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainFragmentActivityTest : WebServiceTest() {

    @Test
    fun eachScreenNameShowsItsFragment() {
        logIn()
        // The eight entries cover the bottom-navigation screens and the Meus Treinos tabs opened
        // on their own.
        val expected = mapOf(
                Telas.LocaisTreino to LocaisTreinoFragment::class.java,
                Telas.Calculadoras to CalculadorasFragment::class.java,
                Telas.Cronometro to CronometroFragment::class.java,
                Telas.MeusTreino to MeusTreinoFragment::class.java,
                Telas.Fotos to FotosFragment::class.java,
                Telas.Feedback to FeedbackFragment::class.java,
                Telas.Treinos to TreinosFragment::class.java,
                Telas.Avisos to MensagensFragment::class.java)
        for ((tela, fragment) in expected) {
            // A fresh activity is launched per screen, so nothing from a previous entry is left in
            // the container.
            val activity = launch<MainFragmentActivity>(Intent().putExtra("nome_tela", tela.nome))
            // The title is the screen name itself.
            assertEquals(tela.nome, activity.supportActionBar!!.title)
            assertEquals(fragment, activity.supportFragmentManager.findFragmentById(R.id.mainFragmentContainer)!!.javaClass)
        }
        // With no extra at all, no fragment is added and findFragmentById returns null.
        assertNull(launch<MainFragmentActivity>().supportFragmentManager.findFragmentById(R.id.mainFragmentContainer))
    }
}
