/*
 * Mutable holder of a menu entry's id, nome and url, empty by default.
 */
package br.com.cylazo.models

class Menu {
    var id: String = ""
    var nome: String = ""
    var url: String = ""

    constructor(id: String, nome: String, url: String) {
        this.id = id
        this.nome = nome
        this.url = url
    }

    constructor()
}
