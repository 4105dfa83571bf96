/*
 * Shows a splash screen for 2.5 seconds, then opens the login screen and finishes. While it shows,
 * it copies the company id and key from string resources into ConstantesService and builds the
 * sign-up page URL from them. Every extra the splash was launched with is forwarded to login as
 * text, so launch data such as a notification's values reaches the next screen.
 */
package controllers

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.util.Log

import br.com.cylazo.R
import br.com.cylazo.services.ConstantesService

import controllers.auth.LoginActivity

class SplashActivity : AppCompatActivity() {

    /**
     * Used both to post the delayed start and to cancel it in onDestroy.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        ConstantesService.instance.emp = getString(R.string.id_emp_treino_online)
        ConstantesService.instance.key = getString(R.string.key_emp_treino_online)
        // This must follow the assignment of emp, which is appended to the URL.
        ConstantesService.instance.paginaCadastro = ConstantesService.instance.apiRootWebView + "/cadastro.php?tecnicoto=1&emp=" + ConstantesService.instance.emp


        val mainActivityIntent = Intent(this, LoginActivity::class.java)

        intent.also {
            val bundle = intent.getExtras()

            bundle?.let {
                for(key in bundle.keySet()) {
                    val value = bundle.get(key)
                    // Values are forwarded as strings, so a null value becomes "null".
                    mainActivityIntent.putExtra(key, value.toString())
                    Log.d("intent-extra-splash", "Key: $key Value: $value")
                }
            }
        }

        // The 2500 ms delay is the splash duration; finish() removes the splash from the back
        // stack.
        handler.postDelayed({
            startActivity(mainActivityIntent)
            finish()
        }, 2500)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving the splash early cancels the pending start of the login screen.
        handler.removeCallbacksAndMessages(null)
    }
}
