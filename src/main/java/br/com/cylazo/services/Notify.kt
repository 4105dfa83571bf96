package br.com.cylazo.services

import android.content.Context
import android.widget.Toast

/**
 * User messages, shown as a long Toast.
 */
object Notify {

    fun showLong(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }
}
