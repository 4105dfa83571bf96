/*
 * Reacts to a refreshed push token by sending it to the server through the login URL, but only
 * when a user is logged in. On a response with status "ok", the returned id, nome, emp, key and
 * logo are copied onto the current user. That user then replaces every row in the local user table
 * and is stored back as ConstantesService's user.
 */
package br.com.cylazo.services

import br.com.cylazo.database.UsuarioSQLite

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.FirebaseInstanceIdService

import org.json.JSONObject

class MyFirebaseInstaceIDService: FirebaseInstanceIdService() {
    private val TAG = "firebase"

    override fun onTokenRefresh() {
        val refreshedToken = FirebaseInstanceId.getInstance().token
        // A null token sends nothing.
        if (refreshedToken != null) {
            sendToken(refreshedToken)
        }
    }

    private fun sendToken(token: String) {
        // Atualiza no servidor somente se o usuário estiver logado
        if (ConstantesService.instance.isLogged) {
            val usuario = ConstantesService.instance.usuario
            usuario.token_push = token
            // The token travels through the login URL built from the user, so token_push must be
            // set before the URL is built.
            val url = ConstantesService.instance.getLoginUrl(usuario)

            ApiService.instance.requestJson(this, url, object : ApiService.jsonCallBack {
                override fun success(response: JSONObject) {
                    val status = response.getString("status")
                    if (status.equals("ok", true)) {
                        usuario.id = response.getInt("id").toString()
                        usuario.nome = response.getString("nome")
                        usuario.emp = response.getString("emp")
                        usuario.key = response.getString("key")
                        usuario.logo = response.getString("logo_emp")

                        // Substitui o usuário salvo no Banco de Dados pelo atualizado
                        val lite = UsuarioSQLite(this@MyFirebaseInstaceIDService)
                        // Deleting all rows before adding keeps exactly one stored user.
                        lite.deleteAll()
                        lite.add(usuario)

                        ConstantesService.instance.usuario = usuario
                    }
                }

                // On error the local user table is left as it was.
                override fun error(error: String) {
                }
            })
        }
    }
}
