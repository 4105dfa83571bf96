/*
 * Shows the splash layout and copies the launch extras into the login intent. It then fills the
 * shared ConstantesService singleton from string resources and starts the login screen 2500 ms
 * later. Each extra is converted with toString, so a null value arrives as the text "null".
 */
package br.com.cylazo.controllers

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.util.Log

import br.com.cylazo.R
import br.com.cylazo.services.ConstantesService

import controllers.auth.LoginActivity

class SplashActivity : AppCompatActivity() {

    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)

        val intent = Intent(this, LoginActivity::class.java)
        val extras = this@SplashActivity.intent.extras

        // Forward every extra received by the splash to the login screen as a string
        if (extras != null) {
            for (key in extras.keySet()) {
                val value = this@SplashActivity.intent.extras?.get(key)
                intent.putExtra(key, value.toString())
                Log.d("intent-extra-splash", "Key: $key Value: $value")
            }
        }

        ConstantesService.instance.emp = getString(R.string.id_emp_treino_online)
        ConstantesService.instance.key = getString(R.string.key_emp_treino_online)
        // paginaCadastro is joined from apiRootWebView, the fixed path and emp. For that reason
        // emp must be assigned before this line.
        ConstantesService.instance.paginaCadastro = (ConstantesService.instance.apiRootWebView
                + "/cadastro.php?tecnicoto=1&emp="
                + ConstantesService.instance.emp)

        // The delayed task also finishes the splash, so pressing Back on the login screen does not
        // come back here.
        handler.postDelayed({
            startActivity(intent)
            finish()
        }, 2500)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Leaving the splash early cancels the pending start of the login screen.
        handler.removeCallbacksAndMessages(null)
    }
}
