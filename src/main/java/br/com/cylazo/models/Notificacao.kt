/*
 * Mutable notification record; the three-argument constructor sets data to the placeholder
 * "00/00/0000" and lido to false, the same values the no-argument constructor leaves.
 */
package br.com.cylazo.models

class Notificacao {
    var id: Int = 0
    var titulo: String = ""
    var mensagem: String = ""
    var data: String = "00/00/0000"
    var lido: Boolean = false

    constructor(id: Int, titulo: String, mensagem: String) : this(id, titulo, mensagem, "00/00/0000", false)

    constructor(id: Int, titulo: String, mensagem: String, data: String, lido: Boolean) {
        this.id = id
        this.titulo = titulo
        this.mensagem = mensagem
        this.data = data
        this.lido = lido
    }

    constructor()
}
