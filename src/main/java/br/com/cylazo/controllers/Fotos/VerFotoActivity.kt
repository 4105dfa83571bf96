/*
 * Shows one photo full screen. onCreate sets the layout, an up arrow and the title "Foto", then
 * gives the ImageView and the "url" extra to DownloadImageTask, which fills the image. The up
 * arrow only finishes the activity.
 */
package br.com.cylazo.controllers.Fotos

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.widget.ImageView

import br.com.cylazo.R
import br.com.cylazo.utils.DownloadImageTask

/**
 * Shows the photo whose address arrives in the "url" extra.
 */
class VerFotoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ver_foto)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = "Foto"

        DownloadImageTask(findViewById<ImageView>(R.id.verFotoImagem)).execute(intent.getStringExtra("url"))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // android.R.id.home is the arrow enabled in onCreate; finish() goes back to the screen
        // that started this one.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
