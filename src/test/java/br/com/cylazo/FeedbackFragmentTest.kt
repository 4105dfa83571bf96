/*
 * Robolectric tests for the training feedback form on the Feedback screen, run against the web
 * service held by WebServiceTest. Each test logs a user in, launches MainFragmentActivity on the
 * form, and waits until the modality, route and terrain spinners have adapters. Helpers type into
 * masked fields, choose spinner items, answer the latest AlertDialog, fill the date and time
 * through their pickers, and send after confirming. The tests cover refusals made on the device,
 * the rows each training type and modality shows, the fields posted to the service, the service's
 * own refusals, and leaving the screen while requests are still pending.
 */
package br.com.cylazo

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import br.com.cylazo.controllers.MainFragmentActivity
import br.com.cylazo.services.FeedbackService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class FeedbackFragmentTest : WebServiceTest() {

    private lateinit var form: MainFragmentActivity

    /**
     * User "1" is one the service knows; "9" is a user it does not know.
     */
    private fun open(usuario: String = "1") {
        logIn(usuario)
        form = launch(Intent().putExtra("nome_tela", "Feedback"))
        // The three spinners are filled from separate answers, so all three must be in before any
        // test selects from them.
        waitFor("the lists") {
            listOf(R.id.feedbackModalidade, R.id.feedbackPercurso, R.id.feedbackTerreno)
                    .all { form.findViewById<Spinner>(it).adapter != null }
        }
    }

    private fun field(id: Int) = form.findViewById<EditText>(id)

    private fun type(id: Int, text: String) {
        // Clearing first lets the field's mask format only the new text.
        field(id).setText("")
        field(id).setText(text)
    }

    private fun select(id: Int, position: Int) {
        form.findViewById<Spinner>(id).setSelection(position)
        // idle() lets the selection listener run, and that listener is what shows or hides rows.
        idle()
    }

    private fun visible(id: Int) = form.findViewById<View>(id).visibility == View.VISIBLE

    private fun click(id: Int) {
        form.findViewById<View>(id).performClick()
        idle()
    }

    private fun answer(button: Int) {
        // Always acts on the most recent AlertDialog, so each call must come right after the
        // dialog it answers.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick()
        idle()
    }

    private fun dataEHora() {
        click(R.id.feedbackDataTreino)
        (latestDialog() as DatePickerDialog).apply { updateDate(2026, 11, 5) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        click(R.id.feedbackHoraTreino)
        (latestDialog() as TimePickerDialog).apply { updateTime(7, 5) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun enviar() {
        click(R.id.feedbackEnviarButton)
        // The send button only asks for confirmation; nothing is posted until the positive answer.
        assertEquals("Confirma enviar?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        answer(DialogInterface.BUTTON_POSITIVE)
    }

    @Test
    fun basicTrainingIsSentAndTheFormCleared() {
        open()
        dataEHora()
        assertEquals("05/12/2026", field(R.id.feedbackDataTreino).text.toString())
        assertEquals("07:05", field(R.id.feedbackHoraTreino).text.toString())
        type(R.id.feedbackDescricao, "Rodagem leve")
        enviar()

        // The clear-form prompt appears only after the service answers, so once it shows, the
        // training has been recorded.
        waitFor("the answer") { shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message == "Deseja limpar o formulário?" }
        val treino = webService.treinos.single()
        assertEquals("basico", treino["tipo-treino"])
        assertEquals("2026-12-05", treino["data-treino"])
        // "1" is the id of the first modality, which is selected by default.
        assertEquals("1", treino["modalidade"])
        assertEquals("Rodagem leve", treino["descricao"])
        // Accepting clears every field, the date included.
        answer(DialogInterface.BUTTON_POSITIVE)
        assertEquals("", field(R.id.feedbackDescricao).text.toString())
        assertEquals("", field(R.id.feedbackDataTreino).text.toString())
    }

    @Test
    fun missingFieldsAreRefusedBeforeSending() {
        open()
        // Refusals come in this order: date, time, description, then description length.
        click(R.id.feedbackEnviarButton)
        assertEquals("Selecione a data do treino", toast())
        dataEHora()
        field(R.id.feedbackHoraTreino).setText("")
        click(R.id.feedbackEnviarButton)
        assertEquals("Selecione a hora do treino", toast())
        dataEHora()
        click(R.id.feedbackEnviarButton)
        assertEquals("Insira a descrição do treino", toast())
        // 301 characters is one over the limit.
        type(R.id.feedbackDescricao, "x".repeat(301))
        click(R.id.feedbackEnviarButton)
        assertEquals("Descrição: Não pode conter mais de 300 caracteres", toast())
        // With type 1 and an empty description, the refusal names the duration, which has only
        // hh:mm typed.
        select(R.id.feedbackTipoTreino, 1)
        type(R.id.feedbackDescricao, "")
        type(R.id.feedbackDuracaoTotal, "0130")
        click(R.id.feedbackEnviarButton)
        assertEquals("Duração: preencha corretamente, hh:mm:ss", toast())
        // None of the refused attempts reached the service.
        assertEquals(0, webService.treinos.size)
    }

    @Test
    fun rowsFollowTheTypeAndTheModality() {
        open()
        // Type 0 shows neither the duration nor the distance.
        assertEquals(false, visible(R.id.feedbackDuracaoTotalRow))
        assertEquals(false, visible(R.id.feedbackDistanciaRow))

        // Type 1 adds duration, motivation and distance; heart rate and series stay hidden.
        select(R.id.feedbackTipoTreino, 1)
        assertEquals(true, visible(R.id.feedbackDuracaoTotalRow))
        assertEquals(true, visible(R.id.feedbackMotivacaoAntesRow))
        assertEquals(true, visible(R.id.feedbackDistanciaRow))
        assertEquals(false, visible(R.id.feedbackFreqCardMinRow))
        assertEquals(false, visible(R.id.feedbackSeriesRow))

        select(R.id.feedbackModalidade, 1) // Musculação, id 4: no distance
        assertEquals(false, visible(R.id.feedbackDistanciaRow))
        assertEquals(false, visible(R.id.feedbackMedidaDistanciaRow))
        select(R.id.feedbackModalidade, 2) // Ciclismo, id 13
        assertEquals(true, visible(R.id.feedbackDistanciaRow))

        // Type 2 adds heart rate and series on top of the type 1 rows.
        select(R.id.feedbackTipoTreino, 2)
        assertEquals(true, visible(R.id.feedbackFreqCardMinRow))
        assertEquals(true, visible(R.id.feedbackSeriesRow))
        select(R.id.feedbackTipoTreino, 0)
        assertEquals(false, visible(R.id.feedbackSeriesRow))
        assertEquals(false, visible(R.id.feedbackDistanciaRow))
    }

    @Test
    fun advancedTrainingWithASeries() {
        open()
        dataEHora()
        // The series section only shows for type 2.
        select(R.id.feedbackTipoTreino, 2)
        type(R.id.feedbackDistancia, "001000")
        // Position 1 of the distance unit spinner is posted as "2".
        select(R.id.feedbackMedidaDistancia, 1)
        type(R.id.feedbackDuracaoTotal, "004000")
        assertEquals("00:40:00", field(R.id.feedbackDuracaoTotal).text.toString())

        click(R.id.feedbackAdicionarSerie)
        val serie = latestDialog() as Dialog
        fun serieField(id: Int, text: String) = serie.findViewById<EditText>(id).apply { setText(""); setText(text) }
        serieField(R.id.feedbackSerieDistancia, "000400")
        // The series dialog checks the time before the interval. "007000" is 00:70:00 and is
        // refused; once a valid time is given, the empty interval is refused next.
        serieField(R.id.feedbackSerieTempo, "007000")
        serie.findViewById<View>(R.id.feedbackSerieAdicionar).performClick()
        assertEquals("Tempo: Minutos não pode ser maior que 59", toast())
        serieField(R.id.feedbackSerieTempo, "000130")
        serie.findViewById<View>(R.id.feedbackSerieAdicionar).performClick()
        assertEquals("Intervalo: preencha corretamente, hh:mm:ss", toast())
        serieField(R.id.feedbackSerieIntervalo, "000100")
        serieField(R.id.feedbackSerieFreqCard, "170")
        serie.findViewById<View>(R.id.feedbackSerieAdicionar).performClick()
        idle()
        val series = form.findViewById<RecyclerView>(R.id.feedbackSeries)
        assertEquals(1, series.adapter!!.itemCount)
        // The mask turns "000400" into 0004,00, shown with an m suffix.
        assertEquals("Distância: 0004,00 m", series.getChildAt(0).findViewById<TextView>(R.id.item_serie_distancia).text.toString())

        enviar()
        waitFor("the answer") { shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message == "Deseja limpar o formulário?" }
        val treino = webService.treinos.single()
        assertEquals("avancado", treino["tipo-treino"])
        // "001000" is masked as 0010,00 and posted with a point. 00:40:00 is posted as 40 minutes,
        // and each series field goes as a JSON array.
        assertEquals("2", treino["distancia-medida"])
        assertEquals("0010.00", treino["distancia-total"])
        assertEquals("40", treino["minuto-duracao-total"])
        assertEquals("[\"00:01:30\"]", treino["serie-duracao"])
        assertEquals("[170]", treino["serie-fc"])
        // Declining to clear keeps the form, including its series.
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertEquals(1, series.adapter!!.itemCount)

        // Excluir on the only series empties the shown list
        series.getChildAt(0).performClick()
        answer(DialogInterface.BUTTON_POSITIVE)
        assertEquals(0, series.childCount)
    }

    @Test
    fun refusedTrainingsGetTheirToasts() {
        open()
        dataEHora()
        select(R.id.feedbackTipoTreino, 1)
        type(R.id.feedbackDuracaoTotal, "017500") // 75 minutes: only the service checks it
        enviar()
        // waitFor is needed because this refusal arrives with the service's answer, not at once.
        waitFor("the refusal") { toast() == "Falha ao enviar o treino, contate o administrador do App" }

        open("9") // a user the service does not know
        dataEHora()
        type(R.id.feedbackDescricao, "Rodagem")
        enviar()
        waitFor("the other answer") {
            toast() == "Não foi possível enviar o treino, tente novamente em instantes, se o erro persistir, contate o administrador."
        }
        // Neither refused training was stored.
        assertEquals(0, webService.treinos.size)
    }

    @Test
    fun limparClearsTheFormAfterConfirming() {
        open()
        type(R.id.feedbackDescricao, "Rodagem")
        select(R.id.feedbackTipoTreino, 2)
        type(R.id.feedbackDistancia, "001000")
        select(R.id.feedbackMedidaDistancia, 1)
        click(R.id.feedbackLimparButton)
        assertEquals("Confirma limpar o formulário?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        // Limpar asks first; answering no keeps every field.
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("Rodagem", field(R.id.feedbackDescricao).text.toString())
        click(R.id.feedbackLimparButton)
        answer(DialogInterface.BUTTON_POSITIVE)
        assertEquals("", field(R.id.feedbackDescricao).text.toString())
        assertEquals("", field(R.id.feedbackDistancia).text.toString())
        // Clearing also puts the unit spinner back on its first item.
        assertEquals(0, form.findViewById<Spinner>(R.id.feedbackMedidaDistancia).selectedItemPosition)
    }

    @Test
    fun leavingTheFormBeforeItsAnswersIsHarmless() {
        logIn()
        // With the service's lists emptied, the first launch below has to fetch them. It is
        // destroyed at once, and the wait shows the answers still fill FeedbackService without any
        // toast.
        forgetLoadedLists()
        fun build() = Robolectric.buildActivity(MainFragmentActivity::class.java, Intent().putExtra("nome_tela", "Feedback"))
        build().create().start().postCreate(null).resume().pause().stop().destroy()
        waitFor("the lists") { FeedbackService.instance.run { modalidades.isNotEmpty() && percursos.isNotEmpty() && terrenos.isNotEmpty() } }
        assertNull(toast())

        val leaving = build().setup()
        form = leaving.get()
        idle()
        dataEHora()
        select(R.id.feedbackTipoTreino, 1)
        type(R.id.feedbackDuracaoTotal, "017500") // refused by the service
        click(R.id.feedbackEnviarButton)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Waits until the loading dialog reads "Enviando", meaning the post is in flight.
        runUntil("the sending") { latestDialog()?.findViewById<TextView>(R.id.dialog_loading_text)?.text == "Enviando" }
        val sending = latestDialog()!!
        // The form is destroyed while the post is pending; the refusal must still close the
        // loading dialog.
        leaving.pause().stop().destroy()
        waitFor("the refusal") { !sending.isShowing }
    }
}
