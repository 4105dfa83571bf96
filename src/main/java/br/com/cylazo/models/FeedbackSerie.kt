/*
 * One entry of Feedback.series; each string field starts empty.
 */
package br.com.cylazo.models

class FeedbackSerie {
    var medidaDistancia = ""
    var distancia = ""
    var tempo = ""
    var intervalo = ""
    var freqCard = ""
}
