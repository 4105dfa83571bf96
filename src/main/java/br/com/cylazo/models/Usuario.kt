/*
 * Mutable user record of plain string and flag fields; hasToken is true only when token_push
 * contains at least one non-whitespace character.
 */
package br.com.cylazo.models

class Usuario {
    var id: String = ""
    var nome: String = ""
    var email: String = ""
    var senha: String = ""
    var nome_emp: String = ""
    var key: String = ""
    var emp: String = ""
    var logo: String = ""
    var token_push: String = ""
    var hasGympass: Boolean = false
    var token_gympass: String = ""
    var registrado: Boolean = false

    fun hasToken(): Boolean = token_push.isNotBlank()
}
