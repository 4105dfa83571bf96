/*
 * Launches SplashActivity with extras and checks that it loads the company settings into
 * ConstantesService at once, then, after its delay, hands over to LoginActivity with the extras.
 * Main-looper time is advanced with idleFor so the delay can be probed on both sides.
 */
package br.com.cylazo

import android.content.Intent
import android.os.Looper
import br.com.cylazo.services.ConstantesService
import controllers.SplashActivity
import controllers.auth.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Test
    fun launcherHandsOverToLoginWithTheExtrasAfterTheDelay() {
        val intent = Intent(Intent.ACTION_MAIN).putExtra("title", "Treino novo").putExtra("id", 7)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()

        // The settings are in place right after setup, before any delay.
        assertEquals("100", ConstantesService.instance.emp)
        assertEquals("chave-100", ConstantesService.instance.key)
        assertEquals("http://portal.example/ws/areadoaluno/interface/cadastro.php?tecnicoto=1&emp=100",
                ConstantesService.instance.paginaCadastro)

        // At 2000 ms nothing has started, and by 2600 ms LoginActivity has, so the delay lies
        // between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertNull(shadowOf(splash).nextStartedActivity)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertEquals("Treino novo", next.getStringExtra("title"))
        // The Int id 7 arrives as the text "7": the splash passes the extras on as strings.
        assertEquals("7", next.getStringExtra("id"))
        // Having handed over, the splash finishes itself.
        assertTrue(splash.isFinishing)
    }
}
