/*
 * Singleton that loads the modality, route and terrain lists from the API, keeps the fixed option
 * lists with their ids, works out calorie expenditure and builds the training-feedback URL. Each
 * get* loader checks its cached JSONArray. If that array is non-empty it calls back at once;
 * otherwise it requests JSON through ApiService, refills parallel name/id lists and then calls
 * back. calcGastoCalorico reads the per-intensity lists filled by getModalidades, so that load
 * must finish first. generateURL reads the user id, company and key from ConstantesService.
 */
package br.com.cylazo.services

import android.content.Context

import br.com.cylazo.models.Feedback
import br.com.cylazo.models.GastoCalorico

import java.net.URLEncoder

import org.json.JSONArray
import org.json.JSONObject

class FeedbackService {

    private object Holder { val INSTANCE = FeedbackService() }

    companion object {
        /**
         * Reading instance returns the single Holder object, which is created the first time
         * instance is read.
         */
        val instance: FeedbackService by lazy { Holder.INSTANCE }
    }

    val tipos = arrayListOf("Básico", "Normal", "Avançado")

    val medidasDistancia = arrayListOf("Metros", "Quilômetros")

    /**
     * Raw array from the last successful modality response. Null or empty means the data is not
     * loaded, and getModalidades then sends a new request.
     */
    private var modalidadesJSON: JSONArray? = null

    private var percursosJSON: JSONArray? = null

    private var terrenosJSON: JSONArray? = null

    /**
     * Parallel lists: at index i, modalidades holds the modality name, modalidadesId its id, and
     * each intensidade_* list its indicator for that intensity.
     */
    var modalidadesId = ArrayList<String>()
    var modalidades = ArrayList<String>()

    val intensidades = arrayListOf("Muito Leve", "Leve", "Moderado", "Forte", "Muito Forte")
    /**
     * Positions 0 to 4 of these labels match the indexIntensidade cases in
     * getIndicadorIntensidade.
     */
    val intensidadesId = arrayListOf("1", "2", "3", "4", "5")

    /**
     * One list per intensity level. Each holds, at a modality's index, that modality's entry from
     * vl_gasto_cal, kept as text until calcGastoCalorico converts it.
     */
    private var intensidade_muito_leve = ArrayList<String>()
    private var intensidade_leve = ArrayList<String>()
    private var intensidade_moderado = ArrayList<String>()
    private var intensidade_forte = ArrayList<String>()
    private var intensidade_muito_forte = ArrayList<String>()

    var percursos = ArrayList<String>()
    var percursosId = ArrayList<String>()

    var terrenos = ArrayList<String>()
    var terrenosId = ArrayList<String>()

    val estadoFisico = arrayListOf("Muito Cansado", "Cansado", "Pouco Cansado", "Descansado")

    /**
     * Paired by position with estadoFisico, so "Cansado" sends "5".
     */
    val estadoFisicoID = arrayListOf("4", "5", "6", "7")

    val sonoAnterior = arrayListOf("Entre 6 e 8 Horas", "Entre 8 e 9 Horas", "Mais de 9 Horas", "Menos de 6 Horas")

    /**
     * The ids are not in the order of the labels: "Menos de 6 Horas" is last in the list but sends
     * "1".
     */
    val sonoAnteriorID = arrayListOf("2", "3", "4", "1")

    val motivacaoAntes = arrayListOf("Muita", "Normal", "Pouca", "Nenhuma")

    val motivacaoAntesID = arrayListOf("5", "6", "7", "8")

    /**
     * Calls back only when the list is ready, either from the cache or after a response parses. A
     * request error or a parse failure only shows a toast and never calls back.
     */
    fun getModalidades(context: Context, callback: FeedbackService.FeedbackCallBack) {
        // A null array and an empty array both fall through to a new request.
        if (modalidadesJSON != null)
            if (modalidadesJSON!!.length() > 0) {
                callback.onCompleted()
                return
            }

        val url = ConstantesService.instance.getUrlListModalidades()

        val cb = object : ApiService.jsonCallBack {
            override fun success(response: JSONObject) {
                try {
                    modalidadesJSON = response.getJSONArray("modalidades")
                    System.out.println("IronDebug - Modalidades: " + modalidadesJSON)

                    // All seven lists are cleared before the refill, so reloading does not append
                    // a second copy of each modality.
                    modalidades.clear()
                    modalidadesId.clear()
                    intensidade_muito_leve.clear()
                    intensidade_leve.clear()
                    intensidade_moderado.clear()
                    intensidade_forte.clear()
                    intensidade_muito_forte.clear()
                    for (i in 0 until modalidadesJSON!!.length()) {
                        val jsonMod = modalidadesJSON!!.getJSONObject(i).getJSONObject("modalidade")
                        modalidades.add(jsonMod.getString("ds_modalidade"))
                        modalidadesId.add(jsonMod.getString("id_modalidade"))

                        // Calorie indicators per intensity, comma-separated
                        val indicadores = jsonMod.getString("vl_gasto_cal").split(",")
                        .dropLastWhile { it.isEmpty() }.toTypedArray()
                        // For example, "1.2,2.5,3.8,5.0,7.1" gives five entries, and a trailing
                        // comma is removed by dropLastWhile. With fewer than five entries, the
                        // indexing throws, and the catch below handles it.
                        intensidade_muito_leve.add(indicadores[0])
                        intensidade_leve.add(indicadores[1])
                        intensidade_moderado.add(indicadores[2])
                        intensidade_forte.add(indicadores[3])
                        intensidade_muito_forte.add(indicadores[4])
                    }
                    // This runs only after every row has been added to all seven lists.
                    callback.onCompleted()
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A list that failed to parse is not kept, so the next call asks again.
                    modalidadesJSON = null
                    Notify.showLong(context, "Erro ao requisitar as modalidades")
                }

            }

            // The network error text is not shown; the user sees only the fixed message.
            override fun error(error: String) {
                Notify.showLong(context, "Erro ao requisitar as modalidades")
            }
        }
        ApiService.instance.requestJson(context, url, cb)
    }

    /**
     * Returns the first index whose id, parsed as Int, equals idModalidade. If no id matches or
     * the list is empty, it returns 0, which selects the first modality. An id that is not numeric
     * throws NumberFormatException.
     */
    fun getIndexModalidadeById(idModalidade: Int): Int {
        modalidadesId.indices
                .filter { idModalidade == modalidadesId[it].toInt() }
                .forEach { return it }
        return 0
    }

    /**
     * An intensity outside 0 to 4 gives "0". An indexModalidade outside the loaded lists throws
     * IndexOutOfBoundsException.
     */
    fun getIndicadorIntensidade(indexIntensidade : Int, indexModalidade: Int) = when(indexIntensidade) {
        0 -> this.intensidade_muito_leve[indexModalidade]
        1 -> this.intensidade_leve[indexModalidade]
        2 -> this.intensidade_moderado[indexModalidade]
        3 -> this.intensidade_forte[indexModalidade]
        4 -> this.intensidade_muito_forte[indexModalidade]
        else -> "0"
    }

    /**
     * Same cache-then-request pattern as getModalidades. On success it fills percursos with
     * ds_percurso and percursosId with cd_percurso, index by index.
     */
    fun getPercursos(context: Context, callback: FeedbackService.FeedbackCallBack) {
        if (percursosJSON != null)
            if (percursosJSON!!.length() > 0) {
                callback.onCompleted()
                return
            }

        val url = ConstantesService.instance.getUrlListPercursos()

        val cb = object : ApiService.jsonCallBack {
            override fun success(response: JSONObject) {
                try {
                    percursosJSON = response.getJSONArray("percursos")
                    System.out.println("IronDebug - Percursos: " + percursosJSON)

                    // The lists are cleared so a reload does not duplicate entries.
                    percursos.clear()
                    percursosId.clear()
                    for (i in 0 until percursosJSON!!.length()) {
                        val jsonMod = percursosJSON!!.getJSONObject(i).getJSONObject("percurso")
                        percursos.add(jsonMod.getString("ds_percurso"))
                        percursosId.add(jsonMod.getString("cd_percurso"))
                    }
                    callback.onCompleted()
                } catch (e: Exception) {
                    e.printStackTrace()
                    Notify.showLong(context, "Erro ao requisitar os percursos")
                }

            }

            override fun error(error: String) {
                Notify.showLong(context, "Erro ao requisitar os percursos")
            }
        }
        ApiService.instance.requestJson(context, url, cb)
    }

    /**
     * Same cache-then-request pattern. On success it fills terrenos with ds_terreno and terrenosId
     * with cd_terreno in parallel.
     */
    fun getTerrenos(context: Context, callback: FeedbackService.FeedbackCallBack) {
        if (terrenosJSON != null)
            if (terrenosJSON!!.length() > 0) {
                callback.onCompleted()
                return
            }

        val url = ConstantesService.instance.getUrlListTerrenos()

        val cb = object : ApiService.jsonCallBack {
            override fun success(response: JSONObject) {
                try {
                    terrenosJSON = response.getJSONArray("terrenos")
                    System.out.println("IronDebug - Terrenos: " + terrenosJSON)

                    terrenos.clear()
                    terrenosId.clear()
                    for (i in 0 until terrenosJSON!!.length()) {
                        val jsonMod = terrenosJSON!!.getJSONObject(i).getJSONObject("terreno")
                        terrenos.add(jsonMod.getString("ds_terreno"))
                        terrenosId.add(jsonMod.getString("cd_terreno"))
                    }
                    callback.onCompleted()
                } catch (e: Exception) {
                    e.printStackTrace()
                    Notify.showLong(context, "Erro ao requisitar os terrenos")
                }

            }

            override fun error(error: String) {
                Notify.showLong(context, "Erro ao requisitar os terrenos")
            }
        }
        ApiService.instance.requestJson(context, url, cb)
    }

    /**
     * For example, indexIntensidade 2 and indexModalidade 0 read intensidade_moderado[0]. That
     * text is converted to Double, which throws if it is not numeric, and passed with duracao and
     * peso to GastoCalorico.calc. An unknown intensity gives the indicator "0".
     */
    fun calcGastoCalorico(indexIntensidade: Int, duracao: String, indexModalidade: Int, peso: Double) : Int {
        val indicador = this.getIndicadorIntensidade(indexIntensidade, indexModalidade)
        return GastoCalorico.calc(indicador.toDouble(), duracao, peso)
    }

    /**
     * Builds a GET query string. The user, date, time, modality and description parameters are
     * always present. Only descricao and local are URL-encoded; the other values are added as they
     * are. The date is year, month and day joined with '-'.
     */
    fun generateURL(model: Feedback): String {
        var url: String = ConstantesService.instance.urlFeedback +
                "?usuario=" + ConstantesService.instance.usuario.id +
                "&emp=" + ConstantesService.instance.usuario.emp +
                "&key=" + ConstantesService.instance.usuario.key +
                "&tipo-treino=" + model.tipoTreino +
                "&data-treino=" + model.getAnoTreino() + '-' +
                model.getMesTreino() + '-' +
                model.getDiaTreino() +
                "&hora-treino=" + model.hora +
                "&modalidade=" + model.modalidade +
                if (model.descricao.contentEquals("")) "&descricao="
                else "&descricao=" + URLEncoder.encode(model.descricao, "utf-8")

        // Both "normal" and "avancado" add the distance, duration and effort block. Any other
        // tipoTreino sends only the base parameters. Commas become dots, so a distance of "5,2" is
        // sent as "5.2".
        if (model.tipoTreino.contentEquals("normal") || model.tipoTreino.contentEquals("avancado")) {
            url += "&distancia-medida=" + model.medidaDistancia +
                    "&distancia-total=" + model.distancia.replace(",", ".") +
                    "&hora-duracao-total=" + model.duracaoHora +
                    "&minuto-duracao-total=" + model.duracaoMinuto +
                    "&segundo-duracao-total=" + model.duracaoSegundo +
                    "&intensidade=" + model.esforco +
                    "&gasto-calorico=" + model.gastoCalorico.replace(",", ".") +
                    "&fc-media=" + model.freqCardMed +
                    "&motivacao-antes=" + model.motivacaoAntes
        }

        // Only "avancado" adds heart rate, route, terrain, conditions and series. Each series
        // value from the model is placed between URL-encoded brackets. With no series, all five
        // keys are still sent, each holding an empty encoded array.
        if (model.tipoTreino.contentEquals("avancado")) {
            url += "&fc-inicial=" + model.freqCardMin +
                    "&fc-maxima=" + model.freqCardMax +
                    "&percurso=" + model.percurso +
                    "&terreno=" + model.terreno +
                    "&temperatura=" + model.temperatura +
                    "&estado-fisico=" + model.estadoFisicoAntes +
                    "&sono-anterior=" + model.sonoAnterior +
                    "&fc-basal=" + model.freqCardBasal +
                    "&estado-fisico-depois=" + model.estadoFisicoDepois +
                    (if (model.local.contentEquals("")) "&local="
                    else "&local=" + URLEncoder.encode(model.local, "utf-8")) +
                    if (model.series.size > 0) {
                        "&serie-distancia=" + URLEncoder.encode("[", "utf-8") + model.getDistanciaSeries() + URLEncoder.encode("]", "utf-8") +
                                "&serie-med-distancia=" + URLEncoder.encode("[", "utf-8") + model.getMedidaDistanciaSeries() + URLEncoder.encode("]", "utf-8") +
                                "&serie-duracao=" + URLEncoder.encode("[", "utf-8") + model.getDuracaoSeries() + URLEncoder.encode("]", "utf-8") +
                                "&serie-intervalo=" + URLEncoder.encode("[", "utf-8") + model.getIntervaloSeries() + URLEncoder.encode("]", "utf-8") +
                                "&serie-fc=" + URLEncoder.encode("[", "utf-8") + model.getFreqCardiacasSerie() + URLEncoder.encode("]", "utf-8")
                    } else {
                        "&serie-distancia=" + URLEncoder.encode("[]", "utf-8") +
                                "&serie-med-distancia=" + URLEncoder.encode("[]", "utf-8") +
                                "&serie-duracao=" + URLEncoder.encode("[]", "utf-8") +
                                "&serie-intervalo=" + URLEncoder.encode("[]", "utf-8") +
                                "&serie-fc=" + URLEncoder.encode("[]", "utf-8")
                    }
        }

        return url
    }

    /**
     * Signals that the requested list is loaded and ready to read.
     */
    interface FeedbackCallBack {
        fun onCompleted()
    }

}
