/*
 * Holds one Date, either given directly or parsed from fixed-position day, month, year and
 * optional time strings, and then renders it through a fixed set of pattern keys or measures its
 * distance to another Date in minutes. A setDate overload must run first, because both readers use
 * the stored date. Parsing starts from a Calendar set to the current moment, so any field the
 * strings do not supply keeps its present value.
 */
package br.com.cylazo.helpers

import android.text.format.DateFormat
import java.util.Calendar
import java.util.Date

class DateFormatHelper {

    /**
     * Stays null until a setDate overload runs; getDiffInMinuteTo dereferences it with !! and so
     * throws while it is unset.
     */
    private var date: Date? = null

    fun setDate(date: Date) {
        this.date = date
    }

    /**
     * Reads day, month and year from positions 0-1, 3-4 and 6-9 and skips the separator
     * characters, so dd/MM/yyyy and dd-MM-yyyy parse alike; shorter input throws from substring,
     * and non-digits throw from toInt.
     */
    fun setDate(data: String) {
        val dia = data.substring(0, 2).toInt()
        val mes = data.substring(3, 5).toInt()
        val ano = data.substring(6, 10).toInt()

        val calendar = Calendar.getInstance()

        calendar.set(Calendar.YEAR, ano)
        // Calendar months start at zero, so a parsed 12 becomes 11.
        calendar.set(Calendar.MONTH, mes - 1)
        calendar.set(Calendar.DAY_OF_MONTH, dia)

        // Hour, minute, second and millisecond keep the values they had when getInstance was
        // called.
        date = calendar.time
    }

    /**
     * Uses the same date layout as the single-argument overload, plus an HH:mm or HH:mm:ss time
     * read at positions 0-1, 3-4 and 6-7.
     */
    fun setDate(data: String, hora: String) {
        val dia = data.substring(0, 2).toInt()
        val mes = data.substring(3, 5).toInt()
        val ano = data.substring(6, 10).toInt()

        val horaInt = hora.substring(0, 2).toInt()
        val minInt = hora.substring(3, 5).toInt()

        val calendar = Calendar.getInstance()

        calendar.set(Calendar.YEAR, ano)
        calendar.set(Calendar.MONTH, mes - 1)
        calendar.set(Calendar.DAY_OF_MONTH, dia)
        calendar.set(Calendar.HOUR_OF_DAY, horaInt)
        calendar.set(Calendar.MINUTE, minInt)

        // Seconds are read only from an 8-character time; a 5-character time keeps the current
        // second, and milliseconds are left as they are in both cases.
        if (hora.length == 8) {
            val segInt = hora.substring(6, 8).toInt()

            calendar.set(Calendar.SECOND, segInt)
        }

        date = calendar.time
    }

    /**
     * The argument is a lookup key, not a free pattern: only the listed strings are honored, and
     * any other string yields yyyy/MM/dd.
     */
    fun getFromFormat(format: String): String {
        return when (format) {
            "MMM dd, yyyy" -> DateFormat.format("MMM dd, yyyy", date).toString()
            "dd de MMMM de yyyy" -> {
                // Built from separate pieces so the literal word de is not read as pattern
                // letters.
                val dia = DateFormat.format("dd", date).toString()
                val mes = DateFormat.format("MMMM", date).toString()
                val ano = DateFormat.format("yyyy", date).toString()

                "$dia de $mes de $ano"
            }
            "dd de MMMM de yyyy HH:mm:ss" -> {
                val dia = DateFormat.format("dd", date).toString()
                val mes = DateFormat.format("MMMM", date).toString()
                val ano = DateFormat.format("yyyy", date).toString()
                val hora = DateFormat.format("HH", date).toString()
                val min = DateFormat.format("mm", date).toString()
                val seg = DateFormat.format("ss", date).toString()

                "$dia de $mes de $ano $hora:$min:$seg"
            }
            "dd de MMM de yyyy HH:mm:ss" -> {
                val dia = DateFormat.format("dd", date).toString()
                val mes = DateFormat.format("MMM", date).toString()
                val ano = DateFormat.format("yyyy", date).toString()
                val hora = DateFormat.format("HH", date).toString()
                val min = DateFormat.format("mm", date).toString()
                val seg = DateFormat.format("ss", date).toString()

                "$dia de $mes de $ano $hora:$min:$seg"
            }
            "dd de MMMM de yyyy HH:mm" -> {
                val dia = DateFormat.format("dd", date).toString()
                val mes = DateFormat.format("MMMM", date).toString()
                val ano = DateFormat.format("yyyy", date).toString()
                val hora = DateFormat.format("HH", date).toString()
                val min = DateFormat.format("mm", date).toString()

                "$dia de $mes de $ano $hora:$min"
            }
            "dd de MMM de yyyy HH:mm" -> {
                val dia = DateFormat.format("dd", date).toString()
                val mes = DateFormat.format("MMM", date).toString()
                val ano = DateFormat.format("yyyy", date).toString()
                val hora = DateFormat.format("HH", date).toString()
                val min = DateFormat.format("mm", date).toString()

                "$dia de $mes de $ano $hora:$min"
            }
            "yyyy" -> DateFormat.format("yyyy", date).toString()
            "dd" -> DateFormat.format("dd", date).toString()
            "M-1" -> {
                // Gives the zero-based month, so March, which formats as M = 3, returns 2.
                var month = DateFormat.format("M", date).toString().toInt()
                month -= 1

                month.toString()
            }
            "M" -> DateFormat.format("M", date).toString()
            "MM" -> DateFormat.format("MM", date).toString()
            "HH" -> DateFormat.format("HH", date).toString()
            "mm" -> DateFormat.format("mm", date).toString()
            "ss" -> DateFormat.format("ss", date).toString()
            "yyyy-MM-dd HH:mm:ss" -> DateFormat.format("yyyy-MM-dd HH:mm:ss", date).toString()
            "yyyy-MM-dd" -> DateFormat.format("yyyy-MM-dd", date).toString()
            "HH:mm:ss" -> DateFormat.format("HH:mm:ss", date).toString()
            "dd/MM/yyyy HH:mm" -> DateFormat.format("dd/MM/yyyy HH:mm", date).toString()
            "dd/MM/yyyy" -> DateFormat.format("dd/MM/yyyy", date).toString()
            "dd/MM/yyyy HH:mm:ss" -> DateFormat.format("dd/MM/yyyy HH:mm:ss", date).toString()
            else -> DateFormat.format("yyyy/MM/dd", date).toString()
        }
    }

    /**
     * Returns the stored date minus the argument in minutes, positive when the stored date is
     * later.
     */
    fun getDiffInMinuteTo(date: Date): Double {
        //milliseconds
        var different = this.date!!.time - date.time

        val secondsInMilli: Long = 1000
        val minutesInMilli = secondsInMilli * 60
        val hoursInMilli = minutesInMilli * 60
        val daysInMilli = hoursInMilli * 24

        // Splits the gap into days, hours, minutes and whole seconds and drops leftover
        // milliseconds; Kotlin's truncating / and % give every part the same sign when the gap is
        // negative.
        val elapsedDays = different / daysInMilli
        different %= daysInMilli

        val elapsedHours = different / hoursInMilli
        different %= hoursInMilli

        val elapsedMinutes = different / minutesInMilli
        different %= minutesInMilli

        val elapsedSeconds = different / secondsInMilli

        // Recombines the parts, with seconds as a fraction: 1 day 2 h 3 min 30 s gives 1440 + 120
        // + 3 + 0.5 = 1563.5.
        val totalMinutes = (elapsedDays * 24 * 60) +
                           (elapsedHours * 60) +
                           elapsedMinutes +
                           (elapsedSeconds / 60.0)

        return totalMinutes
    }
}
