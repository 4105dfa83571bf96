/*
 * Acts as a generic container that picks which fragment to show from the "nome_tela" string extra
 * and uses that same string as the action bar title. setTela compares the extra with the names in
 * ConstantesService.Telas and replaces whatever is in mainFragmentContainer. The Up button simply
 * finishes the activity.
 */
package br.com.cylazo.controllers

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem

import br.com.cylazo.R
import br.com.cylazo.controllers.MeusTreinos.FeedbackFragment
import br.com.cylazo.controllers.MeusTreinos.MensagensFragment
import br.com.cylazo.controllers.MeusTreinos.TreinosFragment
import br.com.cylazo.services.ConstantesService

class MainFragmentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_fragment)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        /* Para a empresa 102, exibe a logo na barra de ação */
        if (ConstantesService.instance.emp.contentEquals("102")) {
            supportActionBar?.setDisplayShowHomeEnabled(true)
            supportActionBar?.setLogo(R.drawable.ic_logo)
            supportActionBar?.setDisplayUseLogoEnabled(true)
        }

        // Without the extra, no fragment is placed and the action bar keeps its default title.
        if (intent.hasExtra("nome_tela")) {
            setTela(intent.extras!!.getString("nome_tela")!!)
            // The title is set even when setTela found no match, so an unknown name gives a titled
            // but empty screen.
            supportActionBar?.title = intent.extras!!.getString("nome_tela")
        }
    }

    private fun setTela(tela: String) {
        // Strings are matched exactly, so a name with different case or spacing falls through
        // every branch and shows nothing.
        when (tela) {
            ConstantesService.Telas.MeusTreino.nome -> {
                changeFragment(MeusTreinoFragment())
            }
            ConstantesService.Telas.Avisos.nome -> {
                changeFragment(MensagensFragment())
            }
            ConstantesService.Telas.Calculadoras.nome -> {
                changeFragment(CalculadorasFragment())
            }
            ConstantesService.Telas.LocaisTreino.nome -> {
                changeFragment(LocaisTreinoFragment())
            }
            ConstantesService.Telas.Cronometro.nome -> {
                changeFragment(CronometroFragment())
            }
            ConstantesService.Telas.Fotos.nome -> {
                changeFragment(FotosFragment())
            }
            ConstantesService.Telas.Feedback.nome -> {
                changeFragment(FeedbackFragment())
            }
            ConstantesService.Telas.Treinos.nome -> {
                changeFragment(TreinosFragment())
            }
        }
    }

    /**
     * replace removes any fragment already in the container. commitAllowingStateLoss avoids the
     * exception thrown after the state is saved, but the change can then be lost if the activity
     * is restored.
     */
    private fun changeFragment(view: Fragment) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.mainFragmentContainer, view)
            .commitAllowingStateLoss()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when (item.itemId) {
            android.R.id.home -> {
                // Finishing returns to whatever activity is below in the back stack rather than
                // navigating to a declared parent.
                finish()
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
}
