/*
 * Tests the stopwatch on the Cronômetro screen under Robolectric's controlled clock. Time moves
 * only through ShadowSystemClock.advanceBy, so elapsed times are exact. A step advances the clock,
 * runs a few main-looper tasks so the display refreshes, then reads the timer text and the lap
 * list.
 */
package br.com.cylazo

import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import br.com.cylazo.controllers.MainFragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CronometroTest {

    private lateinit var screen: MainFragmentActivity

    private fun click(id: Int) = screen.findViewById<TextView>(id).performClick()

    /** The clock runs; the display refreshes a few times (it reposts itself with no delay while running). */
    private fun run(seconds: Long) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds))
        // Runs single tasks instead of idling. A task that reposts itself with no delay could keep
        // an idle loop from ever finishing.
        repeat(10) { shadowOf(Looper.getMainLooper()).runOneTask() }
    }

    private fun laps(): List<String> {
        val list = screen.findViewById<RecyclerView>(R.id.cronometroListLap)
        // Lets the RecyclerView lay out its rows before the children are read; only rows attached
        // to the list are counted.
        idle()
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.item_lap_tempo).text.toString() }
    }

    @Test
    fun startPauseLapAndReset() {
        val controller = Robolectric.buildActivity(MainFragmentActivity::class.java, Intent().putExtra("nome_tela", "Cronômetro")).setup()
        screen = controller.get()
        idle()
        val timer = screen.findViewById<TextView>(R.id.cronometroTimerValue)

        click(R.id.cronometroStartButton)
        run(30)
        click(R.id.cronometroPausarButton)
        click(R.id.cronometroPausarButton) // a second pause adds nothing
        assertEquals("00:00:30", timer.text.toString())
        // The first lap records 30 s.
        click(R.id.cronometroLapButton)

        // These 100 s pass while the clock is paused, so they must not count.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(100))
        click(R.id.cronometroStartButton)
        run(20)
        click(R.id.cronometroStartButton) // start while running loses nothing
        run(25)
        click(R.id.cronometroPausarButton)
        // 30 + 20 + 25 = 75 s. The 100 s spent paused and the extra start add nothing.
        assertEquals("00:01:15", timer.text.toString())
        click(R.id.cronometroLapButton)
        // The second lap is 75 − 30 = 45 s, the time since the first lap. sorted() is used so that
        // the order of the list does not matter.
        assertEquals(listOf("00:00:30", "00:00:45"), laps().sorted())

        click(R.id.cronometroZerarButton)
        assertEquals("00:00:00", timer.text.toString())
        // Zerar also empties the laps.
        assertEquals(0, laps().size)

        // leaving the screen while it runs stops the refresh
        click(R.id.cronometroStartButton)
        controller.pause().stop().destroy()
        // Lets any pending refresh run after the screen is destroyed; the test passes only if
        // nothing throws.
        run(1)
    }
}
