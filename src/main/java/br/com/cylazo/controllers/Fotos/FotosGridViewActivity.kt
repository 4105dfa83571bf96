/*
 * Shows the strings passed in the "fotos" extra as a fixed three-column grid drawn by
 * FotoGridViewAdapter, with optional captions from the "captions" extra. onCreate calls
 * initGridLayout first, which stores columnWidth, and then hands that width, the images and the
 * captions to the adapter. Tapping a cell opens VerFotoActivity with that cell's string as "url".
 * The action bar's up button finishes the activity.
 */
package br.com.cylazo.controllers.Fotos

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.GridView

import br.com.cylazo.R
import br.com.cylazo.adapters.FotoGridViewAdapter

import java.util.Arrays

class FotosGridViewActivity : AppCompatActivity() {
    var columnWidth: Int = 0
    var imagens: ArrayList<String> = arrayListOf()
    var captions: ArrayList<String> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fotos_grid_view)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Must run before the adapter is built, because columnWidth stays 0 until initGridLayout
        // sets it.
        initGridLayout()

        if (intent.hasExtra("fotos")) {
            imagens = intent.extras!!.getStringArrayList("fotos")!!
            if (intent.hasExtra("captions")) {
                // Captions arrive as a String array rather than a list, so they are copied into an
                // ArrayList. Without this extra, captions stays an empty list.
                captions = ArrayList(Arrays.asList(*intent.extras!!.getStringArray("captions")!!))
            }
        } else {
            finishActivity(1)
        }

        val adapter = FotoGridViewAdapter(this, imagens, columnWidth, captions)
        findViewById<GridView>(R.id.fotosGridView).adapter = adapter

        findViewById<GridView>(R.id.fotosGridView)
                .onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The position indexes imagens, the same list given to the adapter, so cell i
                // opens image i.
                val foto = imagens[position]
                val intent = Intent(this@FotosGridViewActivity, VerFotoActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra("url", foto)
                startActivity(intent)
            }
        }
    }

    private fun initGridLayout() {
        // 8 dp converted to pixels for the screen density; at density 2.0 this gives 16 px.
        val GRID_PADDING = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f,
                resources.displayMetrics)
        // Three columns with padding on both sides and between them
        columnWidth = ((getScreenWidth() - 4 * GRID_PADDING) / 3).toInt()

        // Worked example: a 1080 px wide screen with 16 px padding gives (1080 - 4 * 16) / 3 =
        // 338.67, which is truncated to 338 px per column.
        findViewById<GridView>(R.id.fotosGridView).numColumns = 3
        findViewById<GridView>(R.id.fotosGridView).columnWidth = columnWidth
        // NO_STRETCH keeps columns at exactly columnWidth instead of widening them to absorb the
        // leftover pixels.
        findViewById<GridView>(R.id.fotosGridView).stretchMode = GridView.NO_STRETCH
        findViewById<GridView>(R.id.fotosGridView).horizontalSpacing = GRID_PADDING.toInt()
        findViewById<GridView>(R.id.fotosGridView).verticalSpacing = GRID_PADDING.toInt()
    }

    fun getScreenWidth(): Int {
        val wm = baseContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        // widthPixels is the full width of the default display in pixels, the same unit as
        // GRID_PADDING.
        wm.defaultDisplay.getMetrics(dm)
        return dm.widthPixels
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }
}
