/*
 * Collects one training session's fields as strings, plus a list of FeedbackSerie entries, and
 * flattens those entries into per-field strings. The date getters slice data at fixed positions,
 * so data must follow a dd?mm?yyyy layout at least ten characters long, or substring throws. Each
 * series getter walks series in order and emits one value per entry. Distance, unit and heart-rate
 * values are joined with plain commas, while duration and interval values are each wrapped in %22
 * with %2C between them, already URL-encoded.
 */
package br.com.cylazo.models

import java.net.URLEncoder

class Feedback {
    var tipoTreino = ""
    var data = ""
    var hora = ""
    var modalidade = ""
    var descricao = ""
    var distancia = ""
    var medidaDistancia = ""
    var duracaoHora = ""
    var duracaoMinuto = ""
    var duracaoSegundo = ""
    var esforco = ""
    var gastoCalorico = ""
    var freqCardMin = ""
    var freqCardMed = ""
    var freqCardMax = ""
    var local = ""
    var percurso = ""
    var terreno = ""
    var temperatura = ""
    var estadoFisicoAntes = ""
    var motivacaoAntes = ""
    var sonoAnterior = ""
    var freqCardBasal = ""
    var estadoFisicoDepois = ""

    /**
     * All series getters emit values in this list's order, and an empty list makes each of them
     * return an empty string.
     */
    var series = ArrayList<FeedbackSerie>()

    fun getDiaTreino(): String {
        return data.substring(0, 2)
    }

    fun getMesTreino(): String {
        return data.substring(3, 5)
    }

    fun getAnoTreino(): String {
        return data.substring(6, 10)
    }

    fun getDistanciaSeries(): String {
        var distanciaSeries = ""
        for (i in series.indices) {
            val feedbackSerie = series[i]
            // Decimal commas become dots so they can't clash with the separator: "1,5" and "2"
            // give "1.5,2".
            distanciaSeries += if (i == 0) feedbackSerie.distancia.replace(",", ".")
            else ",${feedbackSerie.distancia.replace(",", ".")}"
        }
        return distanciaSeries
    }

    fun getMedidaDistanciaSeries(): String{
        var medidaDistanciaSeries = ""
        for (i in series.indices){
            val feedbackSerie = series[i]
            medidaDistanciaSeries += if (i == 0) feedbackSerie.medidaDistancia
            else ",${feedbackSerie.medidaDistancia}"
        }
        return medidaDistanciaSeries
    }

    // Each value is wrapped in URL-encoded quotes
    fun getDuracaoSeries(): String{
        var duracaoSeries = ""
        for (i in series.indices){
            val feedbackSerie = series[i]
            // Only the quotes and the comma are encoded, not tempo: "00:05:00" and "00:04:30"
            // yield %2200:05:00%22%2C%2200:04:30%22.
            duracaoSeries += if (i == 0) URLEncoder.encode("\"", "utf-8") + feedbackSerie.tempo + URLEncoder.encode("\"", "utf-8")
            else URLEncoder.encode(",\"", "utf-8") + feedbackSerie.tempo + URLEncoder.encode("\"", "utf-8")
        }
        return duracaoSeries
    }

    // Each value is wrapped in URL-encoded quotes
    fun getIntervaloSeries(): String{
        var intervaloSeries = ""
        for (i in series.indices){
            val feedbackSerie = series[i]
            intervaloSeries += if (i == 0) URLEncoder.encode("\"", "utf-8") + feedbackSerie.intervalo + URLEncoder.encode("\"", "utf-8")
            else URLEncoder.encode(",\"", "utf-8") + feedbackSerie.intervalo + URLEncoder.encode("\"", "utf-8")
        }
        return intervaloSeries
    }

    fun getFreqCardiacasSerie(): String{
        var freqCardiacasSeries = ""
        for (i in series.indices){
            val feedbackSerie = series[i]
            freqCardiacasSeries += if (i == 0) feedbackSerie.freqCard
            else ",${feedbackSerie.freqCard}"
        }
        return freqCardiacasSeries
    }
}
