/*
 * Shows a Volley error as an alert dialog with a close button. setBuilder must be given a context
 * before show; show does nothing unless that context is an Activity that is not finishing. The
 * message is built only when shown, from the HTTP status code when a response exists and from the
 * error's text otherwise.
 */
package br.com.cylazo.utils

import android.app.Activity
import android.content.Context
import android.support.v7.app.AlertDialog
import com.android.volley.VolleyError

class ErrorDialog(private val volleyError: VolleyError) {

    private var context: Context? = null

    private val message: String
        get() {
            // Without a network response there is no status code, so the error's own toString is
            // shown.
            return if (volleyError.networkResponse != null) {
                val networkResponse = volleyError.networkResponse
                getErrorCod(networkResponse.statusCode)
            } else{
                volleyError.toString()
            }
        }

    fun setBuilder(context: Context) {
        this.context = context
    }

    fun show() {
        if(context == null) return
        if (context !is Activity) return
        if (!(context as Activity).isFinishing) { //show dialog
            AlertDialog.Builder(context!!)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Erro")
                    .setMessage(message)
                    .setPositiveButton("Fechar", null)
                    .show()
        }
    }

    /**
     * Codes without a case fall to the generic text, e.g. 503 gives "Code: 503 - Contact the Admin
     * for more information."
     */
    private fun getErrorCod(statusCode: Int): String {
        return when (statusCode) {
            400 -> "400 - Bad Request: This response means that server could not understand the request due to invalid syntax."
            401 -> "401 - Unauthorized"
            403 -> "403 - Forbidden: The client does not have access rights to the content."
            404 -> "404 - Not Found: The server can not find requested resource."
            405 -> "405 - Method Not Allowed: The request method is known by the server but has been disabled and cannot be used"
            406 -> "406 - Not Acceptable"
            408 -> "408 - Request Timeout"
            422 -> "422 - Unprocessable Entity"
            429 -> "429 - Too Many Requests"
            500 -> "500 - Internal Server Error"
            502 -> "502 - Bad Gateway"
            else -> "Code: $statusCode - Contact the Admin for more information."
        }
    }
}
