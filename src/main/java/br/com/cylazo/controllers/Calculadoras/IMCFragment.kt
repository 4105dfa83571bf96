/*
 * Computes a body mass index from the weight and height typed into two masked fields, then shows
 * the value, a circular progress bar and a status label. Masks are attached in onViewCreated and
 * the calculate listener in onResume. On click, validate checks only the text lengths; if both
 * pass, the listener parses the fields, divides weight by height squared and passes the result to
 * setDescricaoIMC for the label.
 */
package br.com.cylazo.controllers.Calculadoras

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatButton
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ScrollView
import android.widget.TextView

import br.com.cylazo.R
import br.com.cylazo.extensions.requireView
import br.com.cylazo.services.Notify
import br.com.cylazo.utils.CircleProgressBar
import br.com.cylazo.utils.KeyboardManager
import br.com.cylazo.utils.MaskEditUtil

import java.util.Locale

class IMCFragment : Fragment() {

    /* Views */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_imc, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        /* Formatar o campo de peso e altura, uma vez por view */
        requireView().findViewById<EditText>(R.id.imcPeso).addTextChangedListener(MaskEditUtil.mask(requireView().findViewById(R.id.imcPeso), MaskEditUtil.FORMAT_WEIGHT))
        requireView().findViewById<EditText>(R.id.imcAltura).addTextChangedListener(MaskEditUtil.mask(requireView().findViewById(R.id.imcAltura), MaskEditUtil.FORMAT_HEIGHT))
    }

    /**
     * The listener is set again on every resume and replaces the one from the previous resume
     * instead of adding a second.
     */
    override fun onResume() {
        super.onResume()

        /* Definir o evento de click no botão de calcular */
        requireView().findViewById<AppCompatButton>(R.id.imcCalcularButton).setOnClickListener(calcular)
    }

    /* Listeners */
    private val calcular = View.OnClickListener { view ->
        if (validate()) {
            /* Fechar o teclado virtual e voltar a tela para o topo */
            KeyboardManager.hide(context!!, view)
            requireView().findViewById<ScrollView>(R.id.imcScroll).smoothScrollTo(0,0)

            /* Obter os valores digitados pelo usuário e Calcular o IMC */
            val peso:Double = requireView().findViewById<EditText>(R.id.imcPeso).text.toString().replace(",", ".").toDouble()
            val altura:Double = requireView().findViewById<EditText>(R.id.imcAltura).text.toString().replace(",", ".").toDouble()

            // For example, 70,0 and 1,75 give 70 / 3.0625 ≈ 22.857, shown as "22.9" with the
            // locale's separator; the progress becomes 100 * 22.857 / 40 ≈ 57.1, so an index of 40
            // fills the circle, and the status becomes "Peso Normal".
            val imc = peso/(altura * altura)

            /* Exibir o resultado */
            requireView().findViewById<TextView>(R.id.imcValue).text = String.format(Locale.getDefault(), "%.1f", imc)

            /* Definir o progresso */
            requireView().findViewById<CircleProgressBar>(R.id.imcCircularProgress).setProgressWithAnimation(((100 * imc)/40.0).toFloat(), 1100)

            /* Definir o status */
            setDescricaoIMC(imc)
        }
    }

    /* Funções Utilitárias */
    private fun setDescricaoIMC (imc:Double) {
        /* Descrever o IMC */
        if (imc > 40.0) { // Obesidade Alta
            // The branches are tested from the top, so exactly 40.0 gets "Obesidade Moderada"
            // because the first test is strict, and 30.0 gets it too because that range includes
            // both ends. A negative index or NaN matches no branch and leaves the previous status
            // text on screen.
            requireView().findViewById<TextView>(R.id.imcStatus).text = "Obesidade Alta"
        }
        else if (imc in 30.0..40.0) { // Obesidade Moderada
            requireView().findViewById<TextView>(R.id.imcStatus).text = "Obesidade Moderada"
        }
        else if (imc >= 25.0 && imc < 30.0) { // Acima do Peso
            requireView().findViewById<TextView>(R.id.imcStatus).text = "Acima do Peso"
        }
        else if (imc >= 20.0 && imc < 25.0) { // Peso Normal
            requireView().findViewById<TextView>(R.id.imcStatus).text = "Peso Normal"
        }
        else if (imc >= 0.0 && imc < 20.0) { // Peso Baixo
            requireView().findViewById<TextView>(R.id.imcStatus).text = "Peso Baixo"
        }
    }

    /**
     * Checks the fields in order and stops at the first one that is too short: it shows that
     * field's message, opens the keyboard on it and returns false. It never checks whether the
     * text is a number.
     */
    private fun validate():Boolean {
        /* Validar os Campos */
        /* Campo Peso */
        if (requireView().findViewById<EditText>(R.id.imcPeso).text.toString().length < 6) {
            Notify.showLong(context!!, "Peso: preencha corretamente")
            KeyboardManager.show(context!!, requireView().findViewById(R.id.imcPeso))
            return false
        }
        /* Campo Altura */
        else if (requireView().findViewById<EditText>(R.id.imcAltura).text.toString().length < 4) {
            Notify.showLong(context!!, "Altura: preencha corretamente")
            KeyboardManager.show(context!!, requireView().findViewById(R.id.imcAltura))
            return false
        }

        return true
    }
}
