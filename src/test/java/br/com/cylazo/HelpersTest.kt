/*
 * Checks two helpers. DateFormatHelper holds a date set from day and time strings, renders it
 * through format keys and measures minutes to another date. The watcher from MaskEditUtil.mask
 * inserts separators as digits are typed, and unmask strips them again.
 */
package br.com.cylazo

import android.widget.EditText
import br.com.cylazo.helpers.DateFormatHelper
import br.com.cylazo.utils.MaskEditUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class HelpersTest {

    /**
     * The pt-rBR qualifier makes the long format spell the month in Portuguese as março.
     */
    @Test
    @Config(qualifiers = "pt-rBR")
    fun dateFormats() {
        val helper = DateFormatHelper()
        helper.setDate("05/03/2026", "07:08:09")
        assertEquals("05/03/2026 07:08:09", helper.getFromFormat("dd/MM/yyyy HH:mm:ss"))
        assertEquals("2026-03-05", helper.getFromFormat("yyyy-MM-dd"))
        // The key M-1 gives the month less one, so March, written 03, yields 2.
        assertEquals("2", helper.getFromFormat("M-1"))
        assertEquals("2026/03/05", helper.getFromFormat("dd.MM"))
        assertEquals("05 de março de 2026 07:08", helper.getFromFormat("dd de MMMM de yyyy HH:mm"))

        // 1 day 2 h 3 min 30 s
        val antes = Calendar.getInstance().apply { set(2026, 2, 4, 5, 5, 9); set(Calendar.MILLISECOND, 0) }
        helper.setDate("05/03/2026", "07:08:39")
        // Calendar months count from zero, so month 2 above is March. From 4 March 05:05:09 to 5
        // March 07:08:39 is 1440 + 120 + 3 + 0.5 = 1563.5 minutes. The result is exact only
        // because the milliseconds were zeroed.
        assertEquals(1563.5, helper.getDiffInMinuteTo(antes.time), 0.0)
    }

    private fun typed(mask: String, digits: String): String {
        val field = EditText(RuntimeEnvironment.getApplication())
        field.addTextChangedListener(MaskEditUtil.mask(field, mask))
        // Appending one digit at a time fires the watcher once per keystroke, as typing would.
        for (digit in digits) field.append(digit.toString())
        return field.text.toString()
    }

    @Test
    fun masksAddTheirSeparatorsAsDigitsAreTyped() {
        assertEquals("01:30:00", typed(MaskEditUtil.FORMAT_TIME_SECONDS, "013000"))
        assertEquals("080,50", typed(MaskEditUtil.FORMAT_WEIGHT, "08050"))
        assertEquals("0010,00", typed(MaskEditUtil.FORMAT_DISTANCE, "001000"))
        assertEquals("1,75", typed(MaskEditUtil.FORMAT_HEIGHT, "175"))
        assertEquals("123.456.789-01", typed(MaskEditUtil.FORMAT_CPF, "12345678901"))
        assertEquals("0130", MaskEditUtil.unmask("01:30"))
        assertEquals("12345678901", MaskEditUtil.unmask("(123) 456.789/0-1"))
    }
}
