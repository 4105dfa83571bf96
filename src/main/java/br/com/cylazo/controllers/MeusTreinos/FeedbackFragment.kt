/*
 * Shows a workout feedback form, copies its values into the shared `model` and sends them by
 * requesting the URL that FeedbackService builds from that model through ApiService. onViewCreated
 * binds spinners to lists held by FeedbackService.instance, sets up the date and time pickers and
 * input masks, and starts three loads whose callbacks later fill the modality, effort, route and
 * terrain spinners. The position of the training-type spinner (0, 1, or 2 and above) decides both
 * which rows alteraTipoTreino shows and how many fields validar copies into `model`. Series are
 * checked in a pop-up dialog and appended to model.series at once. The other fields reach `model`
 * only when clickEnviar runs validar, before it asks for confirmation and calls enviarFeedback.
 */
package br.com.cylazo.controllers.MeusTreinos

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner

import br.com.cylazo.R
import br.com.cylazo.adapters.FeedbackSerieAdapter
import br.com.cylazo.models.Feedback
import br.com.cylazo.models.FeedbackSerie
import br.com.cylazo.services.ApiService
import br.com.cylazo.services.FeedbackService
import br.com.cylazo.services.LoadingService
import br.com.cylazo.services.Notify
import br.com.cylazo.utils.MaskEditUtil

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

import kotlinx.android.synthetic.main.fragment_feedback.*

class FeedbackFragment : Fragment() {

    // Produces the day/month/year text written into the date field; validar later copies that text
    // into model.data as it stands, so this pattern is the date format that gets sent.
    val formatter = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
    // The pickers read their starting year, month, day, hour and minute from this calendar once,
    // when onViewCreated builds them. After that the date listener moves it to the chosen day only
    // so that `formatter` can print it.
    val calendar = GregorianCalendar(Locale.getDefault())

    // These are nullable because they are built in onViewCreated, after construction; the click
    // listeners reach them with `?.`, so a click before they exist does nothing.
    private var dataTreinoDatePicker: DatePickerDialog? = null
    private var horaTreinoTimePicker: TimePickerDialog? = null

    // The single Feedback being filled. Series are appended to it as the dialog accepts them, and
    // validar writes the other fields on each send attempt. validar writes only the fields of the
    // tiers that the current training type reaches, so the other fields keep whatever an earlier
    // call left in them.
    var model = Feedback()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_feedback, container, false)
    }

    // Runs once the inflated view exists, which the synthetic properties (feedbackTipoTreino and
    // the others) and every `view!!` call in the helpers below depend on; setListenerSerieButton,
    // for example, looks up its button through `view!!`.
    override fun onViewCreated(
        view: View, savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        // tipo de treino
        val adapterTipoTreino = ArrayAdapter(context, android.R.layout.simple_spinner_item, FeedbackService.instance.tipos)
        adapterTipoTreino.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        feedbackTipoTreino.adapter = adapterTipoTreino
        // A Spinner reports its first selection after layout, so alteraTipoTreino also runs for
        // position 0 when the form appears, and the rows start out in their type-0 state.
        feedbackTipoTreino.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parentView: AdapterView<*>, selectedItemView: View,
                position: Int, id: Long
            ) {
                // `sp` is the same spinner as parentView, so its selected position equals the
                // `position` argument.
                val sp: Spinner = view.findViewById(R.id.feedbackTipoTreino)
                alteraTipoTreino(sp.selectedItemPosition)
            }

            override fun onNothingSelected(parentView: AdapterView<*>) {
            }
        }

        // date picker
        dataTreinoDatePicker = DatePickerDialog(context, DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
            calendar.set(year, monthOfYear, dayOfMonth)
            // monthOfYear counts from 0 and calendar.set takes it that way, so the formatter
            // prints it one higher: day 5 of month index 2 is written as "05/03/" followed by the
            // four-digit year.
            view.findViewById<EditText>(R.id.feedbackDataTreino).setText(formatter.format(calendar.time))
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        // A dialog needs the window of a live activity, so the picker opens only while the host
        // Activity is not finishing. The same guard comes before every dialog in this class.
        feedbackDataTreino.setOnClickListener { if (context is Activity && !(context as Activity).isFinishing) {dataTreinoDatePicker?.show()} }

        // time picker
        horaTreinoTimePicker = TimePickerDialog(context, TimePickerDialog.OnTimeSetListener() {_, hour, minute ->
            var aHour = hour.toString()
            var aMinute = minute.toString()

            // The time is zero-padded by hand: hour 7 and minute 5 give "07:05", while 14 and 30
            // stay "14:30". Because the dialog is built in 24-hour mode, hours run from 0 to 23.
            if(hour < 10){
                aHour = "0"+hour
            }
            if(minute < 10){
                aMinute = "0"+minute
            }

            // validar checks only that this field is not empty, so the "HH:mm" text written here
            // is exactly the value that model.hora receives.
            view.findViewById<EditText>(R.id.feedbackHoraTreino).setText(aHour+":"+aMinute)
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true)
        // Uses the same live-activity guard as the date field before showing the time picker.
        feedbackHoraTreino.setOnClickListener { if (context is Activity && !(context as Activity).isFinishing) {horaTreinoTimePicker?.show()} }

        // mascara de distancia
        view.findViewById<EditText>(R.id.feedbackDistancia).addTextChangedListener(MaskEditUtil.mask(view.findViewById<EditText>(R.id.feedbackDistancia), MaskEditUtil.FORMAT_DISTANCE ))

        // Medida distancia
        val adapterMedidaDistancia = ArrayAdapter(context, android.R.layout.simple_spinner_item, FeedbackService.instance.medidasDistancia)
        adapterMedidaDistancia.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        feedbackMedidaDistancia.adapter = adapterMedidaDistancia

        // Mascara duracao
        view.findViewById<EditText>(R.id.feedbackDuracaoTotal).addTextChangedListener(MaskEditUtil.mask(view.findViewById<EditText>(R.id.feedbackDuracaoTotal), MaskEditUtil.FORMAT_TIME_SECONDS ))
        // Typing does not update the calorie estimate; it is recalculated only when the duration
        // field loses focus, and also when a modality or effort is chosen.
        view.findViewById<EditText>(R.id.feedbackDuracaoTotal).setOnFocusChangeListener { _, b ->
            if(!b){
                calcGastoCalorico()
            }
        }

        // modalidades
        getModalidades()

        // Percurso
        getPercursos()

        // Terreno
        getTerrenos()

        // Estado fisico
        val adapterEstadoFisico = ArrayAdapter(context, android.R.layout.simple_spinner_item, FeedbackService.instance.estadoFisico)
        adapterEstadoFisico.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        feedbackEstadoFisicoAntes.adapter = adapterEstadoFisico

        // Motivacao antes
        val adapterMotivacaoAntes = ArrayAdapter(context, android.R.layout.simple_spinner_item, FeedbackService.instance.motivacaoAntes)
        adapterMotivacaoAntes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        feedbackMotivacaoAntes.adapter = adapterMotivacaoAntes

        // Sono anterior
        val adapterSonoAnterior = ArrayAdapter(context, android.R.layout.simple_spinner_item, FeedbackService.instance.sonoAnterior)
        adapterSonoAnterior.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        feedbackSonoAnterior.adapter = adapterSonoAnterior

        // Estado fisico depois
        val adapterEstadoFisicoDepois = ArrayAdapter(context, android.R.layout.simple_spinner_item, FeedbackService.instance.estadoFisico)
        adapterEstadoFisicoDepois.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // The before and after physical-state spinners share the estadoFisico list, and validar
        // maps both of them through the same estadoFisicoID list.
        feedbackEstadoFisicoDepois.adapter = adapterEstadoFisicoDepois

        // serie set listener
        setListenerSerieButton()

        // limpar button
        feedbackLimparButton.setOnClickListener { clickLimpar()}

        // enviar button
        feedbackEnviarButton.setOnClickListener { clickEnviar()}
    }

    // Asks FeedbackService to load the modalities. When the load completes, the callback builds
    // both the modality and the effort spinners from the service's lists, so neither spinner has
    // an adapter or a selection listener until then. context!! relies on this being called from
    // onViewCreated, while the fragment is attached.
    private fun getModalidades(){
        FeedbackService.instance.getModalidades(context!!, object : FeedbackService.FeedbackCallBack{
            override fun onCompleted() {
                // A form left before the answer has no spinners to fill.
                if (view == null) return
                val adapterModalidade = ArrayAdapter(context, android.R.layout.simple_spinner_item, FeedbackService.instance.modalidades)
                adapterModalidade.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                feedbackModalidade.adapter = adapterModalidade
                // Changing the modality re-evaluates which distance rows are visible and
                // recomputes the calorie estimate, because both depend on the selected modality.
                feedbackModalidade.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected( parentView: AdapterView<*>?, selectedItemView: View?, position: Int, id: Long ) {
                        showHideDistancia()
                        calcGastoCalorico()
                    }
                    override fun onNothingSelected(parentView: AdapterView<*>?) {
                    }
                }

                // esforco
                val adapterEsforco = ArrayAdapter(context, android.R.layout.simple_spinner_item, FeedbackService.instance.intensidades)
                adapterEsforco.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                feedbackEsforco.adapter = adapterEsforco
                feedbackEsforco.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected( parentView: AdapterView<*>?, selectedItemView: View?, position: Int, id: Long ) {
                        calcGastoCalorico()
                    }
                    override fun onNothingSelected(parentView: AdapterView<*>?) {
                    }
                }
            }
        })
    }

    // Reads the duration text and the selected positions of the effort and modality spinners, then
    // passes them with the fixed value 80.0 to FeedbackService.calcGastoCalorico and writes the
    // result into the calorie field. It uses spinner positions, not the ids from modalidadesId or
    // intensidadesId, so the service's lists must share that ordering.
    internal fun calcGastoCalorico() {
        val duracao = view!!.findViewById<EditText>(R.id.feedbackDuracaoTotal).getText().toString()
        val intensidade = view!!.findViewById<Spinner>(R.id.feedbackEsforco).selectedItemPosition
        val modalidade = view!!.findViewById<Spinner>(R.id.feedbackModalidade).selectedItemPosition

        // With an empty duration the call is skipped and the calorie field keeps its previous
        // text. Any non-empty text, including a partly typed mask, is still passed on.
        if(duracao != "") {
            val gasto = FeedbackService.instance.calcGastoCalorico(intensidade, duracao, modalidade, 80.0)
            view!!.findViewById<EditText>(R.id.feedbackGastoCalorico).setText(gasto.toString())
        }
    }

    // Works like getModalidades, but for the route list alone: the callback fills only the route
    // spinner and returns early once the view is gone.
    private fun getPercursos(){
        FeedbackService.instance.getPercursos(context!!, object : FeedbackService.FeedbackCallBack{
            override fun onCompleted() {
                if (view == null) return
                val adapterPercurso = ArrayAdapter(context, android.R.layout.simple_spinner_item, FeedbackService.instance.percursos)
                adapterPercurso.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                feedbackPercurso.adapter = adapterPercurso
            }
        })
    }

    // Works like getPercursos, but for terrains: the terrain spinner stays without an adapter
    // until this load completes.
    private fun getTerrenos(){
        FeedbackService.instance.getTerrenos(context!!, object : FeedbackService.FeedbackCallBack{
            override fun onCompleted() {
                if (view == null) return
                val adapterTerreno = ArrayAdapter(context, android.R.layout.simple_spinner_item, FeedbackService.instance.terrenos)
                adapterTerreno.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                feedbackTerreno.adapter = adapterTerreno
            }
        })
    }

    // Hides both distance rows first, then shows them again only when the training type is above 0
    // and the modality id qualifies. The id is taken from modalidadesId at the modality spinner's
    // position, so that list must be aligned with the names in modalidades.
    internal fun showHideDistancia(){
        view!!.findViewById<LinearLayout>(R.id.feedbackDistanciaRow).visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.feedbackMedidaDistanciaRow).visibility = View.GONE

        // With training type 0 the distance rows always stay hidden, whatever modality is chosen.
        if(feedbackTipoTreino.selectedItemPosition > 0){
            val posicao = feedbackModalidade.selectedItemPosition
            val lista = FeedbackService.instance.modalidadesId

            // Before the modality list has loaded there is no id to test, so the rows stay hidden.
            if(lista.size > 0){
                val modalidadeId = lista[posicao]
                // ids ate 3 e algumas modalidades especificas possuem distancia
                if(modalidadeId.toInt() <= 3 || modalidadeId == "5" || modalidadeId == "13" || modalidadeId == "40" || modalidadeId == "1248"){
                    view!!.findViewById<LinearLayout>(R.id.feedbackDistanciaRow).visibility = View.VISIBLE
                    view!!.findViewById<LinearLayout>(R.id.feedbackMedidaDistanciaRow).visibility = View.VISIBLE
                }
            }
        }
    }

    // Shows the rows in two tiers chosen by the training-type position. Position 0 shows none of
    // the rows below; position 1 shows the first group (duration, effort, calories, average heart
    // rate, sleep, motivation); position 2 and above also shows the second group.
    // showHideDistancia runs first, and it reads the type spinner itself rather than `posicao`.
    private fun alteraTipoTreino(posicao: Int){
        showHideDistancia()
        view!!.findViewById<LinearLayout>(R.id.feedbackDuracaoTotalRow).visibility = if(posicao > 0) View.VISIBLE else View.GONE
        view!!.findViewById<LinearLayout>(R.id.feedbackEsforcoRow).visibility = if(posicao > 0) View.VISIBLE else View.GONE
        view!!.findViewById<LinearLayout>(R.id.feedbackGastoCaloricoRow).visibility = if(posicao > 0) View.VISIBLE else View.GONE
        view!!.findViewById<LinearLayout>(R.id.feedbackFreqCardMedRow).visibility = if(posicao > 0) View.VISIBLE else View.GONE
        view!!.findViewById<LinearLayout>(R.id.feedbackSonoAnteriorRow).visibility = if(posicao > 0) View.VISIBLE else View.GONE
        view!!.findViewById<LinearLayout>(R.id.feedbackMotivacaoAntesRow).visibility = if(posicao > 0) View.VISIBLE else View.GONE

        // The second tier appears only from position 2 up. At position 1, for example, the route,
        // terrain, temperature and series card stay hidden while the first group is visible.
        view!!.findViewById<LinearLayout>(R.id.feedbackFreqCardMinRow).visibility = if(posicao > 1) View.VISIBLE else View.GONE
        view!!.findViewById<LinearLayout>(R.id.feedbackFreqCardMaxRow).visibility = if(posicao > 1) View.VISIBLE else View.GONE
        view!!.findViewById<LinearLayout>(R.id.feedbackLocalRow).visibility = if(posicao > 1) View.VISIBLE else View.GONE
        view!!.findViewById<LinearLayout>(R.id.feedbackPercursoRow).visibility = if(posicao > 1) View.VISIBLE else View.GONE
        view!!.findViewById<LinearLayout>(R.id.feedbackTerrenoRow).visibility = if(posicao > 1) View.VISIBLE else View.GONE
        view!!.findViewById<LinearLayout>(R.id.feedbackTemperaturaRow).visibility = if(posicao > 1) View.VISIBLE else View.GONE
        view!!.findViewById<LinearLayout>(R.id.feedbackEstadoFisicoAntesRow).visibility = if(posicao > 1) View.VISIBLE else View.GONE
        view!!.findViewById<LinearLayout>(R.id.feedbackFreqCardBasalRow).visibility = if(posicao > 1) View.VISIBLE else View.GONE
        view!!.findViewById<LinearLayout>(R.id.feedbackEstadoFisicoDepoisRow).visibility = if(posicao > 1) View.VISIBLE else View.GONE
        view!!.findViewById<CardView>(R.id.feedbackSeriesRow).visibility = if(posicao > 1) View.VISIBLE else View.GONE
    }

    // Each press of the add button builds a new dialog with fresh masks and a fresh spinner
    // adapter, so nothing typed in one opening carries over to the next. Only an accepted series
    // survives, inside model.series.
    private fun setListenerSerieButton() {
        view!!.findViewById<AppCompatButton>(R.id.feedbackAdicionarSerie).setOnClickListener{
            // context!! relies on the fragment still being attached when the button is pressed.
            val dialog = Dialog(context!!)
            dialog.setContentView(R.layout.dialog_feedback_add_serie)
            dialog.setTitle("Adicionar Série")

            // set mask
            val feedbackSerieDistancia = dialog.findViewById<EditText>(R.id.feedbackSerieDistancia)
            feedbackSerieDistancia.addTextChangedListener(MaskEditUtil.mask(feedbackSerieDistancia, MaskEditUtil.FORMAT_DISTANCE))

            // medida distancia
            val feedbackSerieMedidaDistancia = dialog.findViewById<Spinner>(R.id.feedbackSerieMedidaDistancia)
            val adapterMedidaDistancia = ArrayAdapter(context, android.R.layout.simple_spinner_item, FeedbackService.instance.medidasDistancia)
            adapterMedidaDistancia.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            feedbackSerieMedidaDistancia.adapter = adapterMedidaDistancia

            // mascara tempo
            val feedbackSerieTempo = dialog.findViewById<EditText>(R.id.feedbackSerieTempo)
            feedbackSerieTempo.addTextChangedListener(MaskEditUtil.mask(feedbackSerieTempo, MaskEditUtil.FORMAT_TIME_SECONDS))

            // mascara intevalo
            val feedbackSerieIntervalo = dialog.findViewById<EditText>(R.id.feedbackSerieIntervalo)
            feedbackSerieIntervalo.addTextChangedListener(MaskEditUtil.mask(feedbackSerieIntervalo, MaskEditUtil.FORMAT_TIME_SECONDS))

            // frequencia cardiaca na dialog
            val feedbackSerieFreqCard = dialog.findViewById<EditText>(R.id.feedbackSerieFreqCard)

            // Set Add button
            dialog.findViewById<AppCompatButton>(R.id.feedbackSerieAdicionar).setOnClickListener {

                // Validar campos
                val modelSerie = FeedbackSerie()

                // Series store the unit as the text "m" or "km", while validar stores the main
                // form's unit as "1" or "2".
                if(feedbackSerieMedidaDistancia.selectedItemPosition == 0){
                    modelSerie.medidaDistancia = "m"
                }else{
                    modelSerie.medidaDistancia = "km"
                }

                // The checks are nested in the order distance, time, interval. The first check
                // that fails shows a message and returns from the click without closing the
                // dialog, so the user can correct the input and press add again.
                if(feedbackSerieDistancia.text.toString() != "" && feedbackSerieDistancia.text.toString().length >= 7){
                    modelSerie.distancia = feedbackSerieDistancia.text.toString()

                    // The time must have at least eight characters in the hh:mm:ss layout: minutes
                    // are read from characters 3 to 4 and seconds from 6 to 7. For example,
                    // "01:75:00" gives "75", which is above 59 and is rejected. The hours are not
                    // bounded.
                    if(feedbackSerieTempo.text.toString() != "" && feedbackSerieTempo.text.toString().length >= 8) {
                        if(feedbackSerieTempo.text.toString().substring(3,5).toInt() > 59){
                            Notify.showLong(context!!,"Tempo: Minutos não pode ser maior que 59");
                            return@setOnClickListener
                        }

                        if(feedbackSerieTempo.text.toString().substring(6,8).toInt() > 59){
                            Notify.showLong(context!!,"Tempo: Segundos não pode ser maior que 59");
                            return@setOnClickListener
                        }

                        modelSerie.tempo = feedbackSerieTempo.text.toString()

                        // The interval goes through the same length and 0–59 checks on minutes and
                        // seconds as the time.
                        if(feedbackSerieIntervalo.text.toString() != "" && feedbackSerieIntervalo.text.toString().length >= 8) {
                            if (feedbackSerieIntervalo.text.toString().substring(3, 5).toInt() > 59) {
                                Notify.showLong(context!!, "Intervalo: Minutos não pode ser maior que 59");
                                return@setOnClickListener
                            }

                            if (feedbackSerieIntervalo.text.toString().substring(6, 8).toInt() > 59) {
                                Notify.showLong(context!!, "Intervalo: Segundos não pode ser maior que 59");
                                return@setOnClickListener
                            }

                            modelSerie.intervalo = feedbackSerieIntervalo.text.toString()
                        }else{
                            Notify.showLong(context!!,"Intervalo: preencha corretamente, hh:mm:ss");
                            return@setOnClickListener
                        }
                    }else{
                        Notify.showLong(context!!,"Tempo: preencha corretamente, hh:mm:ss");
                        return@setOnClickListener
                    }
                }else{
                    Notify.showLong(context!!,"Distância: preencha corretamente");
                    return@setOnClickListener
                }

                // The heart-rate text is stored as typed, with no check, so it may be empty.
                modelSerie.freqCard = feedbackSerieFreqCard.text.toString()
                // The series is added only after all three checks pass. It stays in model.series
                // until it is deleted from the list or limparFormulario empties the list.
                model.series.add(modelSerie)

                // close dialog
                dialog.dismiss()

                // refresh list serie
                refreshListSerie()
            }

            // Set Cancelar button
            dialog.findViewById<AppCompatButton>(R.id.feedbackSerieCancelar).setOnClickListener {
                // Cancelling closes the dialog and leaves model.series as it was.
                dialog.dismiss()
            }

            // open dialog
            if (context is Activity && !(context as Activity).isFinishing) {
                dialog.show()
            }
        }
    }

    // Called after a series is added, after one is deleted and from limparFormulario. Each call
    // with a non-empty list sets a new layout manager and a new adapter over model.series.
    internal fun refreshListSerie(){
        // An empty list is not rebuilt: the shown rows are just cleared.
        if(model.series.size > 0) {
            // Tells the RecyclerView that its own size does not depend on the adapter's contents.
            feedbackSeries.setHasFixedSize(true)
            val layoutManager = LinearLayoutManager(context)
            feedbackSeries.layoutManager = layoutManager

            // onclick
            val itemClickListener = object : FeedbackSerieAdapter.OnItemClickListener {
                // Deletion uses the position reported by the adapter. Because refreshListSerie
                // builds a new adapter after each removal, positions keep matching list indices:
                // deleting position 1 of three series leaves two series, shown at positions 0 and
                // 1.
                override fun onItemClick(item: FeedbackSerie, position: Int) {
                    if (context is Activity && !(context as Activity).isFinishing) {
                        AlertDialog.Builder(context)
                            .setTitle("Ação")
                            .setMessage(item.distancia + " " + item.medidaDistancia + " - " + item.tempo + " - " + item.intervalo + " - " + item.freqCard)
                            .setPositiveButton("Excluir", { _, _ ->
                                model.series.removeAt(position)
                                // When the last series is deleted, this call takes the empty-list
                                // branch below.
                                refreshListSerie()
                            })
                            .setNegativeButton("Cancelar", null).show()
                    }
                }
            }

            val adapter = FeedbackSerieAdapter(model.series, itemClickListener)
            feedbackSeries.adapter = adapter
        } else {
            feedbackSeries.adapter?.notifyDataSetChanged()
        }
    }

    // validar fills `model` as it checks, so `model` keeps those values even if the user then
    // answers "Não" to the confirmation.
    fun clickEnviar(){
        if( validar() ){
            if (context is Activity && !(context as Activity).isFinishing) {
                AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Aviso")
                    .setMessage("Confirma enviar?")
                    .setPositiveButton("Sim", {dialog, which -> enviarFeedback() })
                    .setNegativeButton("Não", null).show()
            }
        }
    }

    // Shows the loading indicator, builds the URL from `model` and requests it as text. Both
    // callbacks dismiss the indicator first, so it closes whether the request succeeds or fails.
    private fun enviarFeedback(){
        LoadingService.instance.show(context!!, "Enviando")

        val url = FeedbackService.instance.generateURL(model)

        val callback = object  : ApiService.stringCallBack{
            override fun success(response: String) {
                LoadingService.instance.dismiss()

                // All whitespace is removed before the reply is compared, so " ok\n" counts as
                // "ok". Only "ok" offers to clear the form; "falha" gets its own message, and any
                // other text gets the generic retry message.
                if( response.replace("\\s+".toRegex(), "") == "ok") {
                    // If the host activity is finishing when the reply arrives, the success dialog
                    // is skipped, but the loading indicator has already been dismissed.
                    if ( context is Activity && !(context as Activity).isFinishing) {
                        AlertDialog.Builder(context)
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setTitle("Treino enviado")
                            .setMessage("Deseja limpar o formulário?")
                            .setPositiveButton("Sim", { _, _ -> limparFormulario() })
                            .setNegativeButton("Não", null).show()
                    }
                }else{
                    if(response.replace("\\s+".toRegex(), "") == "falha"){
                        // `context` is null once the fragment is detached, and then no message is
                        // shown.
                        context?.let { Notify.showLong(it, "Falha ao enviar o treino, contate o administrador do App" ) }
                    }else{
                        context?.let { Notify.showLong(it, "Não foi possível enviar o treino, tente novamente em instantes, se o erro persistir, contate o administrador." ) }
                    }
                }
            }

            // The transport error text is shown to the user unchanged, while the form is still
            // there.
            override fun error(error: String) {
                LoadingService.instance.dismiss()
                context?.let { Notify.showLong(it,  error) }
            }
        }

        // context!! relies on the fragment being attached when the user confirms the send.
        ApiService.instance.requestString( context!!, url, callback)
    }

    // Asks for confirmation before limparFormulario, under the same live-activity guard used for
    // the other dialogs.
    fun clickLimpar(){
        if (context is Activity && !(context as Activity).isFinishing) {
            AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("Aviso")
                .setMessage("Confirma limpar o formulário?")
                .setPositiveButton("Sim", {dialog, which -> limparFormulario() })
                .setNegativeButton("Não", null).show()
        }
    }

    // Resets every field and spinner to empty or position 0 and empties the series. The other
    // model fields are not reset here; validar overwrites them on the next send. The picker
    // dialogs keep their last chosen values.
    internal fun limparFormulario(){

        // If the type was not already 0, this change fires its selection listener, and
        // alteraTipoTreino then hides the tiered rows again.
        view!!.findViewById<Spinner>(R.id.feedbackTipoTreino).setSelection(0)
        view!!.findViewById<EditText>(R.id.feedbackDataTreino).setText("")
        view!!.findViewById<EditText>(R.id.feedbackHoraTreino).setText("")
        view!!.findViewById<Spinner>(R.id.feedbackModalidade).setSelection(0)
        view!!.findViewById<EditText>(R.id.feedbackDescricao).setText("")

        view!!.findViewById<EditText>(R.id.feedbackDuracaoTotal).setText("")
        view!!.findViewById<Spinner>(R.id.feedbackEsforco).setSelection(0)
        view!!.findViewById<EditText>(R.id.feedbackGastoCalorico).setText("")
        view!!.findViewById<EditText>(R.id.feedbackFreqCardMin).setText("")
        view!!.findViewById<EditText>(R.id.feedbackFreqCardMed).setText("")
        view!!.findViewById<EditText>(R.id.feedbackFreqCardMax).setText("")
        view!!.findViewById<EditText>(R.id.feedbackLocal).setText("")
        view!!.findViewById<Spinner>(R.id.feedbackPercurso).setSelection(0)
        view!!.findViewById<Spinner>(R.id.feedbackTerreno).setSelection(0)
        view!!.findViewById<EditText>(R.id.feedbackTemperatura).setText("")
        view!!.findViewById<Spinner>(R.id.feedbackEstadoFisicoAntes).setSelection(0)
        view!!.findViewById<Spinner>(R.id.feedbackMotivacaoAntes).setSelection(0)
        view!!.findViewById<Spinner>(R.id.feedbackSonoAnterior).setSelection(0)
        view!!.findViewById<EditText>(R.id.feedbackFreqCardBasal).setText("")
        view!!.findViewById<Spinner>(R.id.feedbackEstadoFisicoDepois).setSelection(0)
        view!!.findViewById<EditText>(R.id.feedbackDistancia).setText("")
        view!!.findViewById<Spinner>(R.id.feedbackMedidaDistancia).setSelection(0)

        // Removing the list from itself empties it, and the shown rows with it.
        model.series.removeAll(model.series)
        refreshListSerie()
    }

    // Copies the form into `model` step by step and stops at the first failed check with a
    // message; fields already written before that check stay in `model`. tipoTreino starts as
    // "basico" and is raised to "normal" and then "avancado" as each tier is reached, so it ends
    // as the highest tier reached. Returns true only after every check for the selected type has
    // passed.
    private fun validar(): Boolean {

        model.tipoTreino = "basico"

        // validar data
        if (view!!.findViewById<EditText>(R.id.feedbackDataTreino).text.toString() == "") {
            Notify.showLong(context!!,  "Selecione a data do treino");
            return false;
        }
        // Only emptiness is checked; the text written by the date picker is stored as it is.
        model.data = view!!.findViewById<EditText>(R.id.feedbackDataTreino).text.toString()

        // validar hora
        if (view!!.findViewById<EditText>(R.id.feedbackHoraTreino).text.toString() == "") {
            Notify.showLong(context!!,  "Selecione a hora do treino");
            return false;
        }
        model.hora = view!!.findViewById<EditText>(R.id.feedbackHoraTreino).text.toString()

        // validar modalidade
        if (FeedbackService.instance.modalidades.size == 0) {
            Notify.showLong(context!!,  "Nenhuma modalidade, reinicie o App");
            return false;
        }
        model.modalidade = FeedbackService.instance.modalidadesId.get(view!!.findViewById<Spinner>(R.id.feedbackModalidade).selectedItemPosition)


        // A description is required only for type 0. The 300-character limit below applies to
        // every type: 300 characters pass, 301 are rejected.
        if( view!!.findViewById<Spinner>(R.id.feedbackTipoTreino).selectedItemPosition == 0) {
            // validar descricao
            if (view!!.findViewById<EditText>(R.id.feedbackDescricao).text.toString() == "") {
                Notify.showLong(context!!, "Insira a descrição do treino");
                return false;
            }
        }
        model.descricao = view!!.findViewById<EditText>(R.id.feedbackDescricao).text.toString()
        if (model.descricao.length > 300) {
            Notify.showLong(context!!, "Descrição: Não pode conter mais de 300 caracteres");
            return false;
        }

        // Controles para modelo normal
        if( view!!.findViewById<Spinner>(R.id.feedbackTipoTreino).selectedItemPosition > 0) {
            model.tipoTreino = "normal"

            // The main distance unit is stored as the code "1" for position 0 and "2" otherwise,
            // not as the "m"/"km" text that series use.
            if(view!!.findViewById<Spinner>(R.id.feedbackMedidaDistancia).selectedItemPosition == 0){
                model.medidaDistancia = "1"
            }else{
                model.medidaDistancia = "2"
            }

            // The distance text is copied even when showHideDistancia has hidden its row, so it
            // holds whatever the field contains at that moment.
            model.distancia = view!!.findViewById<EditText>(R.id.feedbackDistancia).text.toString()

            // validar duracao
            val duracao :String = view!!.findViewById<EditText>(R.id.feedbackDuracaoTotal).text.toString()
            // Any duration of eight or more characters is split by fixed positions: "01:30:00"
            // gives hour "01", minute "30" and second "00".
            if (duracao.length < 8) {
                Notify.showLong(context!!, "Duração: preencha corretamente, hh:mm:ss");
                return false;
            }
            model.duracaoHora = duracao.substring(0,2)
            model.duracaoMinuto = duracao.substring(3,5)
            model.duracaoSegundo = duracao.substring(6,8)

            // validar esforco
            if (FeedbackService.instance.intensidades.size == 0) {
                Notify.showLong(context!!, "Nenhuma intensidade, reinicie o App");
                return false;
            }
            model.esforco = FeedbackService.instance.intensidadesId.get(view!!.findViewById<Spinner>(R.id.feedbackEsforco).selectedItemPosition)

            // The calorie value is taken exactly as shown in the field, so it is whatever
            // calcGastoCalorico last wrote there, or text the user typed.
            model.gastoCalorico = view!!.findViewById<EditText>(R.id.feedbackGastoCalorico).text.toString()
            model.freqCardMed = view!!.findViewById<EditText>(R.id.feedbackFreqCardMed).text.toString()
            // Motivation is read in the first tier, with no check that motivacaoAntesID is
            // non-empty.
            model.motivacaoAntes = FeedbackService.instance.motivacaoAntesID.get(view!!.findViewById<Spinner>(R.id.feedbackMotivacaoAntes).selectedItemPosition)
        }

        // Controles para modelo avançado
        if( view!!.findViewById<Spinner>(R.id.feedbackTipoTreino).selectedItemPosition > 1 ) {
            model.tipoTreino = "avancado"
            model.freqCardMin = view!!.findViewById<EditText>(R.id.feedbackFreqCardMin).text.toString()
            model.freqCardMax = view!!.findViewById<EditText>(R.id.feedbackFreqCardMax).text.toString()
            model.local = view!!.findViewById<EditText>(R.id.feedbackLocal).text.toString()

            // validar percurso
            if (FeedbackService.instance.percursosId.size == 0) {
                Notify.showLong(context!!, "Nenhum percurso, reinicie o App");
                return false;
            }
            model.percurso = FeedbackService.instance.percursosId.get(view!!.findViewById<Spinner>(R.id.feedbackPercurso).selectedItemPosition)

            // validar terreno
            if (FeedbackService.instance.terrenosId.size == 0) {
                Notify.showLong(context!!, "Nenhum terreno, reinicie o App");
                return false;
            }
            model.terreno = FeedbackService.instance.terrenosId.get(view!!.findViewById<Spinner>(R.id.feedbackTerreno).selectedItemPosition)
            model.temperatura = view!!.findViewById<EditText>(R.id.feedbackTemperatura).text.toString()
            // The before and after physical states are both mapped through estadoFisicoID,
            // matching the shared list that fills both spinners.
            model.estadoFisicoAntes = FeedbackService.instance.estadoFisicoID.get(view!!.findViewById<Spinner>(R.id.feedbackEstadoFisicoAntes).selectedItemPosition)
            model.freqCardBasal = view!!.findViewById<EditText>(R.id.feedbackFreqCardBasal).text.toString()
            model.sonoAnterior = FeedbackService.instance.sonoAnteriorID.get(view!!.findViewById<Spinner>(R.id.feedbackSonoAnterior).selectedItemPosition)
            model.estadoFisicoDepois = FeedbackService.instance.estadoFisicoID.get(view!!.findViewById<Spinner>(R.id.feedbackEstadoFisicoDepois).selectedItemPosition)

            // series são validades no momento em que são adicionadas
        }

        // Reaching this line means every check for the selected tier passed; clickEnviar then asks
        // for confirmation before enviarFeedback sends the model.
        return true
    }
}
