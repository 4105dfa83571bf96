/*
 * Estimates calories burned for an activity. The user enters duration and weight in masked fields
 * and picks a modality and an intensity from spinners filled by FeedbackService. onResume reloads
 * those lists and wires the Calcular button. On click, validate checks the inputs in a fixed
 * order, then FeedbackService.calcGastoCalorico computes the value, shown as a number and as a
 * circular progress bar scaled against 4000.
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
import br.com.cylazo.services.FeedbackService
import br.com.cylazo.services.Notify
import br.com.cylazo.utils.CircleProgressBar
import br.com.cylazo.utils.KeyboardManager
import br.com.cylazo.utils.MaskEditUtil

class GastoCaloricoFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gasto_calorico, container, false)
    }

    // One mask per field: added with the view, not on every resume
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<EditText>(R.id.gastoCaloricoDuracaoTotal)
            .addTextChangedListener(MaskEditUtil.mask(requireView().findViewById<EditText>(R.id.gastoCaloricoDuracaoTotal),
                MaskEditUtil.FORMAT_TIME_SECONDS))
        requireView().findViewById<EditText>(R.id.gastoCaloricoPeso)
            .addTextChangedListener(MaskEditUtil.mask(requireView().findViewById<EditText>(R.id.gastoCaloricoPeso),
                MaskEditUtil.FORMAT_WEIGHT))
    }

    override fun onResume() {
        super.onResume()
        // Asked for on every resume, so each return to the screen refreshes both spinners from
        // FeedbackService. Until onCompleted runs, the lists may still be empty, which validate
        // reports.
        getModalidadesIntesidades()
        requireView().findViewById<AppCompatButton>(R.id.gastoCaloricoCalcularButton).setOnClickListener(calcular)
    }

    private fun getModalidadesIntesidades(){
        if (context != null) {
            FeedbackService.instance.getModalidades(context!!, object : FeedbackService.FeedbackCallBack {
                override fun onCompleted() {
                    // A screen left before the answer has no spinners to fill.
                    if (view == null) return
                    // The lists FeedbackService holds when onCompleted runs are what the spinners
                    // show: modalities in one, intensities in the other.
                    var modalidadesAdapter = ArrayAdapter(context!!, android.R.layout.simple_spinner_item,
                        FeedbackService.instance.modalidades)
                    modalidadesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    requireView().findViewById<Spinner>(R.id.gastoCaloricoModalidade).adapter = modalidadesAdapter

                    var intensidadesAdapter = ArrayAdapter(context!!, android.R.layout.simple_spinner_item,
                        FeedbackService.instance.intensidades)
                    intensidadesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    requireView().findViewById<Spinner>(R.id.gastoCaloricoEsforco).adapter = intensidadesAdapter
                }
            })
        }
    }

    private val calcular = View.OnClickListener { v ->
        if (validate()) {
            if (context != null) {
                KeyboardManager.hide(context!!, v)
                val duracao = requireView().findViewById<EditText>(R.id.gastoCaloricoDuracaoTotal).text.toString()
                val peso = requireView().findViewById<EditText>(R.id.gastoCaloricoPeso).text.toString().replace(",", ".")
                // Spinner positions are passed on as the ids, so their meaning depends on the
                // order of FeedbackService's lists.
                val intensidadeId = requireView().findViewById<Spinner>(R.id.gastoCaloricoEsforco).selectedItemPosition
                val modalidadeId = requireView().findViewById<Spinner>(R.id.gastoCaloricoModalidade).selectedItemPosition
                val gastoCalorico = FeedbackService.instance.calcGastoCalorico(intensidadeId, duracao, modalidadeId,
                    peso.toDouble()
                )
                // Scales the result to a percentage of 4000, capped at 100. For example, 2000
                // gives 0.5 and then 50, while 5000 gives 1.25, capped to 1.0, then 100.
                var progressValue = gastoCalorico / 4000.0
                if (progressValue > 1) {
                    progressValue = 1.0
                }
                progressValue *= 100
                // Scrolls to the top so the progress circle and the value come into view after the
                // click.
                requireView().findViewById<ScrollView>(R.id.gastoCaloricoScroll).smoothScrollTo(0, 0)
                requireView().findViewById<CircleProgressBar>(R.id.gastoCaloricoCircularProgress).setProgressWithAnimation(progressValue.toFloat(), 1100)
                val gastoCaloricoValue = requireView().findViewById<TextView>(R.id.gastoCaloricoValue)
                gastoCaloricoValue.text = gastoCalorico.toString()
            }
        }
    }

    /**
     * Checks weight, the modality list, duration length, minutes, seconds and the intensity list,
     * in that order. It stops at the first failure with a message and opens the keyboard on the
     * faulty field when there is one. With no context no check runs and it returns true; calcular
     * tests context again before using it.
     */
    private fun validate():Boolean {
        if(context != null) {
            // The weight must have at least six characters as formatted by its mask; shorter input
            // is refused before any number is parsed.
            if (requireView().findViewById<EditText>(R.id.gastoCaloricoPeso).text.toString().length < 6) {
                Notify.showLong(context!!, "Peso: preencha corretamente")
                KeyboardManager.show(context!!, requireView().findViewById<EditText>(R.id.gastoCaloricoPeso))
                return false
            } else if (FeedbackService.instance.modalidades.size == 0){
                Notify.showLong(context!!, "Nenhuma modalidade, reinicie o App")
                return false
            }else if (requireView().findViewById<EditText>(R.id.gastoCaloricoDuracaoTotal).text.toString().length < 8) {
                Notify.showLong(context!!, "Duração: preencha corretamente, hh:mm:ss")
                KeyboardManager.show(
                    context!!,
                    requireView().findViewById<EditText>(R.id.gastoCaloricoDuracaoTotal)
                )
                return false
            } else if (requireView().findViewById<EditText>(R.id.gastoCaloricoDuracaoTotal).text.toString()
                    .substring(3, 5).toInt() > 59
            ) {
                Notify.showLong(context!!, "Duração: minutos não pode ser maior que 59")
                KeyboardManager.show(
                    context!!,
                    requireView().findViewById<EditText>(R.id.gastoCaloricoDuracaoTotal)
                )
                return false
            } else if (requireView().findViewById<EditText>(R.id.gastoCaloricoDuracaoTotal).text.toString()
                    .substring(6, 8).toInt() > 59
            ) {
                Notify.showLong(context!!, "Duração: segundos não pode ser maior que 59")
                KeyboardManager.show(
                    context!!,
                    requireView().findViewById<EditText>(R.id.gastoCaloricoDuracaoTotal)
                )
                return false
            } else if (FeedbackService.instance.intensidades.size == 0){
                Notify.showLong(context!!, "Nenhuma intensidade, reinicie o App")
                return false
            }
        }
        return true
    }
}
