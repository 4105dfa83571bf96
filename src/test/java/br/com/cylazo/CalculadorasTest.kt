/*
 * Robolectric tests for the three pages of the Calculadoras screen: caloric expenditure, pace and
 * body-mass index. Each test logs in, launches MainFragmentActivity on that screen and moves the
 * ViewPager to a page. It then types digits into masked fields, clicks the page's button and reads
 * the result text, the progress circle, the toast and the keyboard state. The refusal tests fix
 * the order of checks: the first field first, then the duration's format, then its minutes, then
 * its seconds.
 */
package br.com.cylazo

import android.content.Context
import android.content.Intent
import android.support.v4.view.ViewPager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import br.com.cylazo.controllers.MainFragmentActivity
import br.com.cylazo.services.FeedbackService
import br.com.cylazo.utils.CircleProgressBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CalculadorasTest : WebServiceTest() {

    private lateinit var screen: MainFragmentActivity

    /**
     * Page 0 is caloric expenditure, 1 is pace and 2 is IMC. idle() lets the page switch settle
     * before any field is looked up.
     */
    private fun open(page: Int) {
        logIn()
        screen = launch(Intent().putExtra("nome_tela", "Calculadoras"))
        screen.findViewById<ViewPager>(R.id.calculadorasContainer).currentItem = page
        idle()
    }

    /** Types the digits into the field, whose mask adds the separators. */
    private fun type(id: Int, digits: String) {
        val field = screen.findViewById<EditText>(id)
        // Clearing first makes the mask format only the new digits, so "08000" becomes "080,00"
        // rather than being merged with the old text.
        field.setText("")
        field.setText(digits)
    }

    private fun calcular(button: Int) {
        screen.findViewById<TextView>(button).performClick()
        // Moves the main looper 1.2 s forward so that work posted with a delay by the button runs
        // before the asserts.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1200))
    }

    private fun text(id: Int) = screen.findViewById<TextView>(id).text.toString()

    /**
     * Reads the shadow InputMethodManager, which records the show and hide requests made by the
     * screen.
     */
    private fun keyboardShown() = shadowOf(screen.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).isSoftInputVisible

    @Test
    fun gastoCaloricoFromTheServiceModalities() {
        open(0)
        val modalidade = screen.findViewById<Spinner>(R.id.gastoCaloricoModalidade)
        // The spinner is filled from the modalities the web service returns: three of them, with
        // Corrida first and selected.
        waitFor("the modalities") { modalidade.adapter?.count == 3 }
        assertEquals("Corrida", modalidade.selectedItem)

        // The weight mask needs five digits and the duration mask six: 80.00 kg and 1 h 30 min.
        type(R.id.gastoCaloricoPeso, "08000")
        type(R.id.gastoCaloricoDuracaoTotal, "013000")
        assertEquals("080,00", text(R.id.gastoCaloricoPeso))
        assertEquals("01:30:00", text(R.id.gastoCaloricoDuracaoTotal))
        calcular(R.id.gastoCaloricoCalcularButton)

        // Corrida, Muito Leve: 6 kcal/kg/h for 80 kg and 1 h 30 min
        assertEquals("720", text(R.id.gastoCaloricoValue))
        assertEquals(18f, screen.findViewById<CircleProgressBar>(R.id.gastoCaloricoCircularProgress).progress, 0.01f)
        // A successful calculation leaves the keyboard closed; a refusal opens it on the bad
        // field, as gastoCaloricoRefusesBadInput checks.
        assertFalse(keyboardShown())
    }

    @Test
    fun leavingBeforeTheModalitiesArriveIsHarmless() {
        logIn()
        val leaving = Robolectric.buildActivity(MainFragmentActivity::class.java, Intent().putExtra("nome_tela", "Calculadoras")).setup()
        idle()
        // Empties the loaded lists. The wait below then ends only when a request made by the
        // screen refills them after the activity is gone.
        forgetLoadedLists()
        // back to the screen, and gone again before the modalities arrive
        leaving.pause().resume().pause().stop().destroy()
        waitFor("the modalities") { FeedbackService.instance.modalidades.isNotEmpty() }
        // No toast means the late answer showed nothing for the destroyed screen.
        assertNull(toast())
    }

    @Test
    fun gastoCaloricoRefusesBadInput() {
        open(0)
        waitFor("the modalities") { screen.findViewById<Spinner>(R.id.gastoCaloricoModalidade).adapter != null }
        // Four digits leave the weight mask incomplete, so the weight is refused first.
        type(R.id.gastoCaloricoPeso, "8000")
        calcular(R.id.gastoCaloricoCalcularButton)
        assertEquals("Peso: preencha corretamente", toast())
        assertTrue(keyboardShown())

        type(R.id.gastoCaloricoPeso, "08000")
        // "0130" gives only hh:mm and is refused for its format; "016000" is 01:60:00 and "010060"
        // is 01:00:60, each refused for one part.
        type(R.id.gastoCaloricoDuracaoTotal, "0130")
        calcular(R.id.gastoCaloricoCalcularButton)
        assertEquals("Duração: preencha corretamente, hh:mm:ss", toast())
        type(R.id.gastoCaloricoDuracaoTotal, "016000")
        calcular(R.id.gastoCaloricoCalcularButton)
        assertEquals("Duração: minutos não pode ser maior que 59", toast())
        type(R.id.gastoCaloricoDuracaoTotal, "010060")
        calcular(R.id.gastoCaloricoCalcularButton)
        assertEquals("Duração: segundos não pode ser maior que 59", toast())
        // No calculation ran, so the result keeps its initial 0.
        assertEquals("0", text(R.id.gastoCaloricoValue))
    }

    @Test
    fun ritmoGivesPaceAndSpeeds() {
        open(1)
        // Worked example: "001000" is 10 units, position 1 is the unit the numbers show to be km,
        // and "005030" is 3030 s. 3030 / 10 = 303 s, which is 05:03 per km; 10 / (3030 / 3600) =
        // 11.88 km/h; 10000 / 3030 = 3.30 m/s.
        type(R.id.ritmoDistancia, "001000")
        screen.findViewById<Spinner>(R.id.ritmoMedidaDistancia).setSelection(1)
        type(R.id.ritmoDuracao, "005030")
        calcular(R.id.ritmoCalcularButton)

        assertEquals("05:03", text(R.id.ritmoPorKm))
        assertEquals("11.88", text(R.id.ritmoKmh))
        assertEquals("3.30", text(R.id.ritmoMs))
        assertEquals(50f, screen.findViewById<CircleProgressBar>(R.id.ritmoPorKmCircularProgress).progress, 0.01f)
        assertEquals(23.76f, screen.findViewById<CircleProgressBar>(R.id.ritmoKmhCircularProgress).progress, 0.01f)
        assertEquals(33.0f, screen.findViewById<CircleProgressBar>(R.id.ritmoMsCircularProgress).progress, 0.01f)
    }

    @Test
    fun ritmoRefusesBadInput() {
        open(1)
        // With every field empty, the distance is the first field refused.
        calcular(R.id.ritmoCalcularButton)
        assertEquals("Distância: preencha corretamente", toast())
        type(R.id.ritmoDistancia, "001000")
        type(R.id.ritmoDuracao, "0050")
        calcular(R.id.ritmoCalcularButton)
        assertEquals("Duração: preencha corretamente, hh:mm:ss", toast())
        type(R.id.ritmoDuracao, "007000")
        calcular(R.id.ritmoCalcularButton)
        assertEquals("Duração: minutos não pode ser maior que 59", toast())
        type(R.id.ritmoDuracao, "005070")
        calcular(R.id.ritmoCalcularButton)
        assertEquals("Duração: segundos não pode ser maior que 59", toast())
        assertEquals("0", text(R.id.ritmoPorKm))
    }

    @Test
    fun imcGivesTheIndexAndItsBand() {
        open(2)
        // 70.00 kg and 1.75 m give 70 / 1.75² = 22.86, shown rounded to one decimal as 22.9, which
        // is in the normal band.
        type(R.id.imcPeso, "07000")
        type(R.id.imcAltura, "175")
        calcular(R.id.imcCalcularButton)
        assertEquals("22.9", text(R.id.imcValue))
        assertEquals("Peso Normal", text(R.id.imcStatus))
        assertEquals(57.14f, screen.findViewById<CircleProgressBar>(R.id.imcCircularProgress).progress, 0.01f)

        type(R.id.imcAltura, "17")
        calcular(R.id.imcCalcularButton)
        assertEquals("Altura: preencha corretamente", toast())
        // Both weight and height are now invalid, and the weight message wins, so the weight is
        // checked before the height.
        type(R.id.imcPeso, "7000")
        calcular(R.id.imcCalcularButton)
        assertEquals("Peso: preencha corretamente", toast())
    }

    @Test
    fun imcStatusBands() {
        open(2)
        // At 2.00 m the index is weight / 4. These weights give 19.99, 20, 24.99, 25, 30, 40 and
        // 40.01, which pin the band edges: 20 starts Normal, 25 starts Acima, and 40 is still
        // Moderada.
        type(R.id.imcAltura, "200")
        // linkedMapOf keeps insertion order, so the bands are walked from the lightest weight to
        // the heaviest.
        val bands = linkedMapOf("07996" to "Peso Baixo", "08000" to "Peso Normal", "09996" to "Peso Normal",
                "10000" to "Acima do Peso", "12000" to "Obesidade Moderada", "16000" to "Obesidade Moderada",
                "16004" to "Obesidade Alta")
        for ((peso, status) in bands) {
            type(R.id.imcPeso, peso)
            calcular(R.id.imcCalcularButton)
            // The message names the weight whose band was wrong.
            assertEquals("peso $peso", status, text(R.id.imcStatus))
        }
    }
}
