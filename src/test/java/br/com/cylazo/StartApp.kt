package br.com.cylazo

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import webservice.WebServiceStandIn
import java.io.File
import java.time.Duration

/**
 * The start command (README): Robolectric is the phone. Starts the web-service stand-in, launches
 * the manifest's LAUNCHER activity, lets the splash delay pass, follows the screens it opens, then
 * prints the screen now showing and writes it to target/screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val webService = WebServiceStandIn().start()
        try {
            val app = RuntimeEnvironment.getApplication()
            // The manifest's LAUNCHER intent; the !! fails here if the manifest declares none.
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            // The class is loaded by name, so whichever activity the manifest names is launched
            // without naming it here.
            @Suppress("UNCHECKED_CAST")
            var activity: Activity = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
            val looper = shadowOf(Looper.getMainLooper())
            // 2600 ms covers the splash delay, which SplashActivityTest places between 2000 and
            // 2600 ms.
            looper.idleFor(Duration.ofMillis(2600))
            while (true) {
                // nextStartedActivity consumes the intent it returns, so the loop ends at the
                // first activity that starts nothing.
                val next = shadowOf(activity).nextStartedActivity ?: break
                @Suppress("UNCHECKED_CAST")
                activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
                // About a second of looper runs with sleeps between them, so answers arriving on
                // other threads can be handled and may start the next screen.
                repeat(50) { looper.idle(); Thread.sleep(20) }
            }

            // Prefers the support action bar's title and falls back to the window title.
            val title = (activity as? AppCompatActivity)?.supportActionBar?.title ?: activity.title
            println("Screen: ${activity.javaClass.name}")
            println("Title: $title")
            printTexts(activity.window.decorView)

            val decor = activity.window.decorView
            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            decor.draw(Canvas(bitmap))
            val png = File("target/screen.png")
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Picture: ${png.absolutePath}")
        } finally {
            webService.stop()
        }
    }

    /**
     * Walks the view tree depth first and skips invisible subtrees; an empty EditText prints its
     * hint in parentheses, and an empty text prints nothing.
     */
    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) {
            val text = if (view is EditText && view.text.isEmpty()) "(${view.hint ?: ""})" else view.text
            if (text.isNotEmpty()) println("  ${view.javaClass.simpleName}: $text")
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
