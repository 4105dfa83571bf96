/*
 * Fetches training locations from the server once and keeps them in three forms: the raw JSON
 * array, one LocalTreino per schedule entry, and display rows that merge all entries of the same
 * place into one multi-line schedule. getLocais is the entry point. It either reports completion
 * at once from the cached array, or it requests the list through ApiService, fills locais and then
 * calls formatData to rebuild locaisTreinoRows. The callback carries no data, so callers read the
 * public lists from the shared instance afterwards.
 */
package br.com.cylazo.services

import android.content.Context

import br.com.cylazo.models.LocalTreino

import org.json.JSONArray
import org.json.JSONObject

class LocaisTreinoService {

    var locaisJSON: JSONArray = JSONArray()
    var locais: ArrayList<LocalTreino> = ArrayList()
    var locaisTreinoRows: ArrayList<LocalTreino> = ArrayList()

    interface LocaisTreinoCallBack {
        fun onCompleted()
    }

    fun getLocais(context: Context, callback: LocaisTreinoCallBack) {
        // A non-empty cached array counts as already loaded, so no request is made while it holds
        // data. An empty server result leaves it empty, and the next call asks the server again.
        if (locaisJSON.length() > 0) {
            callback.onCompleted()
        } else {
            val url = ConstantesService.instance.getUrlLocaisTreino()
            ApiService.instance.requestJson(context, url, object : ApiService.jsonCallBack {
                override fun success(response: JSONObject) {
                    locaisJSON = response.getJSONArray("locais")
                    // With an empty array, locais and locaisTreinoRows keep whatever they held
                    // before.
                    if (locaisJSON.length() > 0) {
                        locais.clear()
                        for (x in 0..(locaisJSON.length() - 1)) {
                            val local = locaisJSON.getJSONObject(x)
                            val json = local.getJSONObject("local")
                            val treino = LocalTreino()
                            treino.titulo = json.getString("ds_local_treino")
                            treino.diaSemana = json.getString("nr_diasemana")
                            treino.hrInicio = json.getString("hr_inicio")
                            treino.hrFim = json.getString("hr_fim")
                            treino.lat = json.getString("ds_latitude")
                            treino.lng = json.getString("ds_longitude")
                            locais.add(treino)
                        }
                        formatData()
                    }
                    callback.onCompleted()
                }

                // A failure shows the message and still calls onCompleted, so completion alone
                // does not mean the lists were filled.
                override fun error(error: String) {
                    Notify.showLong(context, error)
                    callback.onCompleted()
                }
            })
        }
    }

    /**
     * Groups entries by title, latitude and longitude, in order of first appearance. For example,
     * two entries for one place with day "2" 08:00–10:00 and day "4" 18:00–20:00 become one row
     * whose descricao is "Segunda-Feira 08:00  às 10:00\nQuarta-Feira 18:00  às 20:00".
     */
    private fun formatData() {
        locaisTreinoRows.clear()
        // Captura Título + Lat + Lng para capturar dados do mesmo local
        val locations = ArrayList<String>()
        for (item in locais) {
            val local = item.titulo + item.lat + item.lng
            if (!locations.contains(local))
                locations.add(local)
        }
        // Verifica dias de cada local e popula
        for (location in locations) {
            // firstLine only decides whether a newline goes before the entry, so the schedule has
            // no leading or trailing break.
            var firstLine = false
            var time = ""
            val row = LocalTreino()
            for (item in locais) {
                val local = item.titulo + item.lat + item.lng
                if (location == local) {
                    row.titulo = item.titulo
                    row.lat = item.lat
                    row.lng = item.lng
                    time += if (firstLine)
                        "\n"
                    else
                        ""
                    time += this.getNomeDiaSemana(item.diaSemana) + " " + item.hrInicio +
                            "  às " + item.hrFim
                    if (!firstLine)
                        firstLine = true
                }
            }
            row.descricao = time
            locaisTreinoRows.add(row)
        }
    }

    /**
     * Maps "1" (Domingo) through "7" (Sábado) to Portuguese day names; any other value gives an
     * empty name.
     */
    private fun getNomeDiaSemana(dia: String): String {
        var retorno = ""
        when (dia) {
            "1" -> retorno = "Domingo"
            "2" -> retorno = "Segunda-Feira"
            "3" -> retorno = "Terça-Feira"
            "4" -> retorno = "Quarta-Feira"
            "5" -> retorno = "Quinta-Feira"
            "6" -> retorno = "Sexta-Feira"
            "7" -> retorno = "Sábado"
        }
        return retorno
    }

    private object Holder { val INSTANCE = LocaisTreinoService() }

    companion object {
        val instance: LocaisTreinoService by lazy {
            Holder.INSTANCE
        }
        var FILTER_BROADCAST = "LOCAIS_TREINO"
    }

}
