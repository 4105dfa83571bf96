package br.com.cylazo

import android.widget.Button
import android.widget.EditText
import br.com.cylazo.controllers.Auth.RecuperarSenhaActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class RecuperarSenhaActivityTest : WebServiceTest() {

    @Test
    fun sendsTheEmailAndShowsTheAnswer() {
        val activity = launch<RecuperarSenhaActivity>()
        activity.findViewById<EditText>(R.id.recuperarSenhaEmail).setText("ana@exemplo.com")
        activity.findViewById<Button>(R.id.recuperarSenhaButton).performClick()

        // The answer comes on Volley's threads, so the dialog appears only once waitFor has run
        // the looper.
        waitFor("the answer") { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals("Uma nova senha foi enviada para ana@exemplo.com",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }

    @Test
    fun emptyEmailIsNotSent() {
        val activity = launch<RecuperarSenhaActivity>()
        activity.findViewById<Button>(R.id.recuperarSenhaButton).performClick()
        assertEquals("Preencha seu endereço de e-mail", toast())
        // Gives a request sent by mistake time to come back and show a dialog before its absence
        // is checked.
        Thread.sleep(300)
        idle()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
