/*
 * Mutable holder for seven string fields, including lat and lng, all defaulting to empty.
 */
package br.com.cylazo.models

class LocalTreino(var titulo: String = "", var diaSemana: String = "", var hrInicio: String = "", var hrFim: String = "", var lat: String = "", var lng: String = "", var descricao: String = "") {
}
