/*
 * Lets a user ask for a password recovery by e-mail. The enviar listener checks the field, calls
 * ApiService with a URL built by ConstantesService, and reports the answer in a dialog or the
 * error through Notify. The Up arrow just finishes the screen.
 */
package br.com.cylazo.controllers.Auth

import android.app.AlertDialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View

import br.com.cylazo.R
import br.com.cylazo.services.ApiService
import br.com.cylazo.services.ConstantesService
import br.com.cylazo.services.Notify
import kotlinx.android.synthetic.main.activity_recuperar_senha.*

class RecuperarSenhaActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recuperar_senha)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        // The logo appears in the action bar only when the emp value equals "102". For any other
        // value the bar keeps just the title and the Up arrow.
        val emp = ConstantesService.instance.emp
        if(emp.contentEquals("102")) {
            supportActionBar?.setDisplayShowHomeEnabled(true)
            supportActionBar?.setLogo(R.drawable.ic_logo)
            supportActionBar?.setDisplayUseLogoEnabled(true)
        }
        supportActionBar?.title = "Recuperar Senha"
        recuperarSenhaButton.setOnClickListener(enviar)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    // Built when the activity is constructed, so it already exists when onCreate hands it to the
    // button. Only an empty field stops the request; any other text, spaces included, is sent as
    // typed.
    private val enviar = View.OnClickListener {
        if (recuperarSenhaEmail.text.toString() == ""){
            Notify.showLong(this, "Preencha seu endereço de e-mail")
        } else {
            val url = ConstantesService.instance.getRecuperarSenhaUrl(recuperarSenhaEmail.text.toString())
            ApiService.instance.requestString(this, url, object: ApiService.stringCallBack{
                override fun success(response: String) {
                    // The dialog leaves out the first character of the response and shows the
                    // rest.
                    val builder = AlertDialog.Builder(this@RecuperarSenhaActivity)
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setTitle("Info")
                        .setMessage(response.substring(1))
                        .setPositiveButton("Fechar", null)
                    // The answer arrives later, so the dialog is skipped if the activity is
                    // already finishing by then.
                    if (!isFinishing) {
                        builder.show()
                    }
                }
                override fun error(error: String) {
                    Notify.showLong(this@RecuperarSenhaActivity, error)
                }
            })
        }
    }
}
