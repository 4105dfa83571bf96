package br.com.cylazo.controllers

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import br.com.cylazo.services.ConstantesService

/**
 * The sponsors page, the one MainActivity's item 1114 opens, shown in WebViewActivity like every
 * other web page of the app.
 */
class PatrocinadoresActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ConstantesService.instance.showWebView(this, "http://treinos.example/antigo/patrocinadores_app.php", "Patrocinadores")
        finish()
    }
}
