package br.com.cylazo.services

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.widget.TextView

import br.com.cylazo.R

class LoadingService {
    private object Holder { val INSTANCE = LoadingService() }

    companion object {
        val instance: LoadingService by lazy {
            Holder.INSTANCE
        }
    }

    private var dialog: Dialog? = null

    /**
     * Each call closes the dialog still shown and builds a new one. A non-Activity context builds
     * the dialog but never shows it.
     */
    fun show(context: Context, text: String = "Carregando", cancelable: Boolean = false) {
        dismiss()
        dialog = Dialog(context)
        dialog!!.setCancelable(cancelable)
        dialog!!.setContentView(R.layout.dialog_loading)

        val txt = dialog!!.findViewById<TextView>(R.id.dialog_loading_text)
        txt?.text = text

        // Só exibe se a Activity ainda estiver ativa
        if (context is Activity && !context.isFinishing)
            dialog!!.show()
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }
}
