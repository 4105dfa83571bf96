/*
 * Lists events fetched from the server each time the screen resumes. Tapping an event fetches its
 * photos and opens a grid screen with their image strings. request refills the shared eventos list
 * from the "eventos" JSON array and then calls setList. setList either binds a fresh adapter,
 * whose click listener calls requestFotos, or shows the info text when nothing came back.
 * requestFotos hands its response to openGridView. Each request shows the loading indicator before
 * sending and dismisses it in both the success and error callbacks.
 */
package br.com.cylazo.controllers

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
import br.com.cylazo.adapters.FotoEventoAdapter
import br.com.cylazo.controllers.Fotos.FotosGridViewActivity
import br.com.cylazo.models.Evento
import br.com.cylazo.services.ApiService
import br.com.cylazo.services.ConstantesService
import br.com.cylazo.services.LoadingService
import br.com.cylazo.services.Notify

import org.json.JSONObject

class FotosFragment : Fragment() {

    /**
     * Shared by request and setList, and handed to each new adapter. It is cleared and refilled on
     * every response rather than replaced.
     */
    private var eventos: ArrayList<Evento> = ArrayList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.content_fotos, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Running on every resume means that coming back from the photo grid reloads the events as
        // well.
        this.request()
    }

    private fun setList() {
        // A non-empty list hides the info text and binds the RecyclerView. An empty one only makes
        // the info text visible.
        if (this.eventos.size>0) {
            view!!.findViewById<TextView>(R.id.fotosInfo).visibility = View.GONE
            val listener = object : FotoEventoAdapter.OnItemClickListener {
                override fun onItemClick(evento: Evento) {
                   this@FotosFragment.requestFotos(evento)
                }
            }
            view!!.findViewById<RecyclerView>(R.id.fotosList).setHasFixedSize(true)
            val manager = LinearLayoutManager(context)
            view!!.findViewById<RecyclerView>(R.id.fotosList).layoutManager = manager
            // A new adapter is built on each call instead of notifying an existing one, so the
            // list shows eventos as the last response left it.
            val adapter = FotoEventoAdapter(eventos, listener)
            view!!.findViewById<RecyclerView>(R.id.fotosList).adapter = adapter
        } else {
            view!!.findViewById<TextView>(R.id.fotosInfo).visibility = View.VISIBLE
        }
    }

    private fun request() {
        val eventosUrl =
            ConstantesService.instance.getEventosUrl()
        val callback = object: ApiService.jsonCallBack {
            override fun success(response: JSONObject) {
                LoadingService.instance.dismiss()
                // Clearing before parsing keeps repeated resumes from appending the same events
                // twice.
                eventos.clear()

                val jsonArray = response.getJSONArray("eventos")
                if (jsonArray.length() > 0) {
                    for ( i in 0 until jsonArray.length()) {
                        // Each array element wraps its fields in an inner "evento" object.
                        // getString throws JSONException when one of these keys is absent.
                        val jsonObject = jsonArray.getJSONObject(i).getJSONObject("evento")
                        val evento = Evento()
                        evento.nome = jsonObject.getString("evento")
                        evento.descricao = jsonObject.getString("ds_evento")
                        evento.codigo = jsonObject.getString("cd_evento")
                        evento.data = jsonObject.getString("dt_evento")
                        eventos.add(evento)
                    }
                }
                // Called even for an empty array, which is how the info text gets shown for zero
                // events, unless the screen was left before the answer.
                if (view != null) this@FotosFragment.setList()
            }
            override fun error(error: String) {
                LoadingService.instance.dismiss()
                context?.let { Notify.showLong(it, error) }
            }
        }
        // context!! requires the fragment to be attached, which holds when this is reached from
        // onResume.
        LoadingService.instance.show(context!!)
        ApiService.instance.requestJson(context!!, eventosUrl, callback)
    }

    private fun requestFotos(evento: Evento) {
        val eventoFotosUrl =
            ConstantesService.instance.getEventoFotosUrl(
                evento.codigo
            )
        val callback = object: ApiService.jsonCallBack {
            override fun success(response: JSONObject) {
                LoadingService.instance.dismiss()
                // isAdded is checked because startActivity on a fragment no longer attached to its
                // activity throws.
                if (isAdded) this@FotosFragment.openGridView(response)
            }
            override fun error(error: String) {
                LoadingService.instance.dismiss()

                context?.let { Notify.showLong(it, error) }
            }
        }
        LoadingService.instance.show(context!!)
        ApiService.instance.requestJson(context!!, eventoFotosUrl, callback)
    }

    private fun openGridView(response: JSONObject) {
        val intent = Intent(context, FotosGridViewActivity::class.java)
        // With CLEAR_TOP, an existing grid activity in the task has the activities above it
        // finished instead of a second grid being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val jsonArray = response.getJSONArray("fotos")
        val fotos = ArrayList<String>()
        for (i in 0 until jsonArray.length()) {
            // Only the ds_img string of each inner "foto" object is kept, so a response with three
            // entries yields a three-string list under the "fotos" extra.
            fotos.add(jsonArray.getJSONObject(i).getJSONObject("foto").getString("ds_img"))
        }
        intent.putStringArrayListExtra("fotos", fotos)
        startActivity(intent)
    }

}
