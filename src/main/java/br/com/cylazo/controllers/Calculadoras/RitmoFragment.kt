/*
 * Runs a pace calculator screen. It reads a masked distance and an hh:mm:ss duration, checks them
 * with validate, and passes them to Ritmo.calcular. It then reads Ritmo's shared fields paceStr,
 * quilometroHora and metroSegundo to fill three text views and three animated circular bars. The
 * masks are attached once in onViewCreated, while the spinner adapter and the button listener are
 * rebuilt on every onResume. Inside the listener the order matters: the Ritmo fields, and
 * progressPace which parses paceStr, are only read after Ritmo.calcular has run.
 */
package br.com.cylazo.controllers.Calculadoras

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatButton
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView

import br.com.cylazo.R
import br.com.cylazo.extensions.requireView
import br.com.cylazo.models.Ritmo
import br.com.cylazo.services.FeedbackService
import br.com.cylazo.services.Notify
import br.com.cylazo.utils.CircleProgressBar
import br.com.cylazo.utils.KeyboardManager
import br.com.cylazo.utils.MaskEditUtil

import java.util.Locale

class RitmoFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ritmo, container, false)
    }

    // The length checks in validate() rely on these masks shaping the text: one per field.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<EditText>(R.id.ritmoDistancia).addTextChangedListener(MaskEditUtil.mask(requireView().findViewById(R.id.ritmoDistancia), MaskEditUtil.FORMAT_DISTANCE))
        requireView().findViewById<EditText>(R.id.ritmoDuracao).addTextChangedListener(MaskEditUtil.mask(requireView().findViewById(R.id.ritmoDuracao), MaskEditUtil.FORMAT_TIME_SECONDS))
    }

    override fun onResume() {
        super.onResume()

        // The unit list comes from FeedbackService and is rebound to the spinner on every resume,
        // so it reflects whatever that list holds at that moment.
        val medidasDistanciaArray = ArrayAdapter(context, android.R.layout.simple_spinner_item,
            FeedbackService.instance.medidasDistancia
        )
        medidasDistanciaArray.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        requireView().findViewById<Spinner>(R.id.ritmoMedidaDistancia).adapter = medidasDistanciaArray

        val calcular = View.OnClickListener {view ->
            if (validate()) {

                KeyboardManager.hide(context!!, view)

                // The duration is handed on as the masked text itself, in hh:mm:ss form, and is
                // not parsed here.
                val time = requireView().findViewById<EditText>(R.id.ritmoDuracao).text.toString()

                val distance = requireView().findViewById<EditText>(R.id.ritmoDistancia).text.toString()
                    .replace(",", ".")
                    .toDouble()

                val distanceMeasure = requireView().findViewById<Spinner>(R.id.ritmoMedidaDistancia)

                // Only the first spinner entry maps to METRO; every other position is treated as
                // QUILOMETRO.
                val measure = if (distanceMeasure.selectedItemPosition == 0) {
                    Ritmo.MedidaDistancia.METRO
                } else {
                    Ritmo.MedidaDistancia.QUILOMETRO
                }

                Ritmo.calcular(time, distance, measure)

                // This must come after Ritmo.calcular because progressPace slices Ritmo.paceStr.
                val progressPace = progressPace()

                val progressBarPace = requireView().findViewById<CircleProgressBar>(R.id.ritmoPorKmCircularProgress)
                progressBarPace.setProgressWithAnimation(progressPace.toFloat(), 1100)

                val ritmoPorKm = requireView().findViewById<TextView>(R.id.ritmoPorKm)
                ritmoPorKm.text = Ritmo.paceStr


                // 50 km/h fills the progress bar
                val resultKmh = 100 * Ritmo.quilometroHora / 50
                // Caps the bar at 100: 60 km/h gives 120 and is clamped to 100, while 25 km/h
                // gives 50.
                val progressKmh = if (resultKmh > 100) 100.0 else resultKmh
                val progressBarKmh = requireView().findViewById<CircleProgressBar>(R.id.ritmoKmhCircularProgress)
                progressBarKmh.setProgressWithAnimation(progressKmh.toFloat(), 1100)

                val ritmoKmh = requireView().findViewById<TextView>(R.id.ritmoKmh)
                // Uses the device locale, so the decimal separator shown may be a comma or a dot.
                ritmoKmh.text = String.format(Locale.getDefault(), "%.2f", Ritmo.quilometroHora)

                // 10 m/s fills the progress bar
                val resultMs = 100 * Ritmo.metroSegundo / 10
                // Same cap as above: 12 m/s gives 120 and is shown as 100, while 7.5 m/s gives 75.
                val progressMs = if (resultMs > 100) 100.0 else resultMs
                // Scrolls back to the top so the result bars are in view while they animate.
                requireView().findViewById<ScrollView>(R.id.ritmoScroll).smoothScrollTo(0, 0)
                val progressBarMs = requireView().findViewById<CircleProgressBar>(R.id.ritmoMsCircularProgress)
                progressBarMs.setProgressWithAnimation(progressMs.toFloat(), 1100)

                val ritmoMs = requireView().findViewById<TextView>(R.id.ritmoMs)
                ritmoMs.text = String.format(Locale.getDefault(), "%.2f", Ritmo.metroSegundo)
            }
        }

        requireView().findViewById<AppCompatButton>(R.id.ritmoCalcularButton).setOnClickListener(calcular)
    }

    // Maps the pace (mm:ss per km) to a progress percentage: faster pace, fuller bar
    private fun progressPace() : Double {
        // The whole-minute part of paceStr, its first two characters, picks a bucket: 3 or less
        // gives 100, 4 gives 75, 5 gives 50, 6 gives 30, 7 gives 20, 8 gives 15, 9 gives 10 and
        // anything above 9 gives 0.
        val pace = when {
            Integer.parseInt(Ritmo.paceStr.substring(0, 2)) <= 3 -> 100.0
            Integer.parseInt(Ritmo.paceStr.substring(0, 2)) == 4 -> 75.0
            Integer.parseInt(Ritmo.paceStr.substring(0, 2)) == 5 -> 50.0
            Integer.parseInt(Ritmo.paceStr.substring(0, 2)) == 6 -> 30.0
            Integer.parseInt(Ritmo.paceStr.substring(0, 2)) == 7 -> 20.0
            Integer.parseInt(Ritmo.paceStr.substring(0, 2)) == 8 -> 15.0
            Integer.parseInt(Ritmo.paceStr.substring(0, 2)) == 9 -> 10.0
            Integer.parseInt(Ritmo.paceStr.substring(0, 2)) > 9 -> 0.0
            else -> 0.0
        }
        // Every bucket between 0.0 and 100.0 gets the seconds added, so the result stays within
        // 100. For "05:30", 50 + 30*10/59 = 50 + 5 (integer division) = 55.
        return if (pace > 3 && pace < 100) {
            // Characters 3 and 4 are the seconds, which add 0 to 10 through integer division, e.g.
            // "09:59" gives 10 + 590/59 = 20. The 100 and 0 buckets are returned unchanged.
            pace + (Integer.parseInt(Ritmo.paceStr.substring(3, 5)) * 10 / 59)
        } else {
            pace
        }
    }

    /**
     * Runs the checks in order: distance text of at least 6 characters, duration of at least 8,
     * then minutes and seconds each no more than 59. The first failure shows a toast, opens the
     * keyboard on the field and returns false. Hours are never range-checked.
     */
    private fun validate() : Boolean {
        val distance = requireView().findViewById<EditText>(R.id.ritmoDistancia)
        val distanceStr = distance.text.toString()
        if (distanceStr.length < 6) {
            Notify.showLong(context!!, "Distância: preencha corretamente")
            KeyboardManager.show(context!!, distance)
            return false
        }

        val time = requireView().findViewById<EditText>(R.id.ritmoDuracao)
        val timeStr = time.text.toString()
        if (timeStr.length < 8) {
            Notify.showLong(context!!, "Duração: preencha corretamente, hh:mm:ss")
            KeyboardManager.show(context!!, requireView().findViewById<EditText>(R.id.ritmoDuracao))
            return false
        }
        // Positions 3 and 4 of hh:mm:ss are the minutes, so "01:75:00" is rejected here.
        val m = requireView().findViewById<EditText>(R.id.ritmoDuracao).text.toString().substring(3, 5)

        if (Integer.parseInt(m) > 59) {
            Notify.showLong(context!!, "Duração: minutos não pode ser maior que 59")
            KeyboardManager.show(context!!, requireView().findViewById<EditText>(R.id.ritmoDuracao))
            return false
        }

        // Positions 6 and 7 are the seconds; the length check above ensures these indices exist.
        val s = requireView().findViewById<EditText>(R.id.ritmoDuracao).text.toString().substring(6, 8)

        if (Integer.parseInt(s) > 59) {
            Notify.showLong(context!!, "Duração: segundos não pode ser maior que 59")
            KeyboardManager.show(context!!, requireView().findViewById<EditText>(R.id.ritmoDuracao))
            return false
        }

        return true
    }

}
