/*
 * Shows a list of notices fetched from the server each time this fragment resumes, and opens one
 * notice in VerMensagemActivity when it is tapped. onResume shows the loading indicator and sends
 * the request. The callback closes the indicator on both success and error. On success, setList
 * turns the "avisos" array into Aviso items for a RecyclerView. setList looks up views in the
 * layout inflated by onCreateView, so it only runs while that view exists.
 */
package br.com.cylazo.controllers.MeusTreinos

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import br.com.cylazo.R
import br.com.cylazo.extensions.requireView
import br.com.cylazo.adapters.AvisoAdapter
import br.com.cylazo.models.Aviso
import br.com.cylazo.services.ApiService
import br.com.cylazo.services.ConstantesService
import br.com.cylazo.services.LoadingService
import br.com.cylazo.services.Notify
import org.json.JSONObject

class MensagensFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_mensagens, container, false)
    }

    /**
     * This runs on every resume, so coming back from VerMensagemActivity fetches the notices again
     * and rebuilds the list.
     */
    override fun onResume() {
        super.onResume()

        // The indicator opened here is closed in both callback methods, so any new result path
        // must also call dismiss.
        LoadingService.instance.show(context!!)
        val requestUrl = ConstantesService.instance.getAvisoAtletaUrl()

        val avisoAtletaCallback: ApiService.jsonCallBack =
                object : ApiService.jsonCallBack {

                    override fun success(response: JSONObject) {
                        LoadingService.instance.dismiss()
                        // A screen left before the answer has no list to fill.
                        if (view != null) setList(response)
                    }

                    override fun error(error: String) {
                        LoadingService.instance.dismiss()
                        // context is null once the fragment is detached, and then the error
                        // message is dropped instead of throwing.
                        context?.let { Notify.showLong(it, error) }
                    }
                }

        ApiService.instance.requestJson(context!!, requestUrl, avisoAtletaCallback)
    }

    private fun setList(response: JSONObject) {
        // Each entry must hold an "aviso" object with string keys "ds_tit_aviso" and "ds_aviso".
        // org.json throws JSONException when a key is missing.
        val msgs = response.getJSONArray("avisos")

        @Suppress("LocalVariableName")
        val n_msgs = msgs.length()

        // An empty array goes to the else branch, which hides the list and shows the info text.
        // Called only while the fragment's view is there.
        if (n_msgs > 0 && requireView().findViewById<View>(R.id.mensagensList) != null) {
            requireView().findViewById<RecyclerView>(R.id.mensagensList).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.mensagensInfo).visibility = View.GONE

            val listItems: ArrayList<Aviso> = ArrayList()
            // List order follows array order: an array of 3 entries gives 3 Aviso items, in the
            // same sequence.
            for (i in 0 until n_msgs) {
                @Suppress("LocalVariableName")
                val obj_msg: JSONObject = msgs.getJSONObject(i).getJSONObject("aviso")

                val message = Aviso()
                message.titulo = obj_msg.getString("ds_tit_aviso")
                message.mensagem = obj_msg.getString("ds_aviso")
                listItems.add(message)
            }

            // Both the title and the text are passed as extras. VerMensagemActivity closes itself
            // unless both "titulo" and "mensagem" are present.
            val clickListener = object : AvisoAdapter.OnItemClickListener {
                override fun onItemClick(aviso: Aviso) {
                    if (msgs.length() > 0) {
                        val intent = Intent(context, VerMensagemActivity::class.java)
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        intent.putExtra("titulo", aviso.titulo)
                        intent.putExtra("mensagem", aviso.mensagem)
                        startActivity(intent)
                    }
                }
            }
            // The RecyclerView is told that its size does not depend on the adapter's contents, so
            // it can skip re-measuring when the list changes.
            requireView().findViewById<RecyclerView>(R.id.mensagensList).setHasFixedSize(true)

            val layoutManager = LinearLayoutManager(context)
            requireView().findViewById<RecyclerView>(R.id.mensagensList).layoutManager = layoutManager

            // Each successful response replaces the layout manager and the adapter with new ones,
            // so the old list is discarded and not merged.
            val adapter = AvisoAdapter(listItems, clickListener)
            requireView().findViewById<RecyclerView>(R.id.mensagensList).adapter = adapter
        } else if (requireView().findViewById<View>(R.id.mensagensList) != null) {
            requireView().findViewById<RecyclerView>(R.id.mensagensList).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.mensagensInfo).visibility = View.VISIBLE
        }
    }

}
