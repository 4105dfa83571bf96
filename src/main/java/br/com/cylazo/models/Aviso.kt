/*
 * Mutable holder for two text fields, titulo and mensagem, both initially empty.
 */
package br.com.cylazo.models

class Aviso {
    var titulo: String = ""
    var mensagem: String = ""
}
