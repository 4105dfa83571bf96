/*
 * Lists the LocalTreino rows held by LocaisTreinoService.instance in a RecyclerView. While
 * resumed, it listens through LocalBroadcastManager for LocaisTreinoService.FILTER_BROADCAST and
 * rebuilds the list on each broadcast. On resume it also builds the list at once if rows are
 * already present. Tapping a row opens VerTreinoMapsActivity with the row's title, description,
 * lat and lng.
 */
package br.com.cylazo.controllers.LocaisTreino

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import br.com.cylazo.R
import br.com.cylazo.adapters.LocalTreinoAdapter
import br.com.cylazo.models.LocalTreino
import br.com.cylazo.services.LocaisTreinoService

class ListaLocaisFragment : Fragment() {

    /**
     * Created lazily on the first onResume and then kept, so the same object is registered in
     * onResume and unregistered in onPause.
     */
    private var listReceiver: BroadcastReceiver? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_lista_locais, container, false)
    }

    override fun onResume() {
        super.onResume()
        Log.d("log-locais:", "2")
        // The null check means one receiver per fragment instance, reused across every resume and
        // pause cycle.
        if (this.listReceiver == null) {
            Log.d("log-locais:", "3")
            this.listReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    setList()
                    Log.d("log-locais:", "4")
                }
            }
        }

        // context!! relies on the fragment being attached, which holds during onResume.
        LocalBroadcastManager.getInstance(context!!).registerReceiver(listReceiver!!,
                IntentFilter(LocaisTreinoService.FILTER_BROADCAST))

        Log.d("log-locais:", "5")
        // Rows loaded before this fragment resumed send no broadcast it can hear, so the list is
        // built directly. When there are zero rows, it waits for the next broadcast instead.
        if (LocaisTreinoService.instance.locaisTreinoRows.size > 0) {
            setList()
            Log.d("log-locais:", "6")
        }
    }

    override fun onPause() {
        Log.d("log-locais:", "7")
        super.onPause()
        if (this.listReceiver != null) {
            // Registered on each resume, so unregistered on each pause: no list reload while the
            // fragment is paused or its view is gone.
            LocalBroadcastManager.getInstance(context!!).unregisterReceiver(listReceiver!!)
            Log.d("log-locais:", "8")
        }
    }

    /**
     * Each call installs a new adapter over the service's current rows, rather than updating the
     * existing one.
     */
    private fun setList() {
        Log.d("log-locais:", "9")
        // Given to the adapter; for a clicked row it passes that row's fields to the map screen as
        // extras.
        val listener = object : LocalTreinoAdapter.OnItemClickListener {
            override fun onItemClick(local: LocalTreino) {
                Log.d("log-locais:", "10")
                val intent = Intent(getContext(), VerTreinoMapsActivity::class.java)
                // If VerTreinoMapsActivity is already in the task, the activities above it are
                // cleared rather than another copy being stacked on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra("titulo", local.titulo)
                intent.putExtra("descricao", local.descricao)
                intent.putExtra("lat", local.lat)
                intent.putExtra("lng", local.lng)
                startActivity(intent)
            }
        }

        // setList reads view!!, so it runs only while resumed, between onResume and onPause.
        view!!.findViewById<RecyclerView>(R.id.listLocaisTreino).setHasFixedSize(true)

        // A new LinearLayoutManager is made on every call because the RecyclerView gets fresh
        // settings each time; by default it lays rows out vertically.
        val manager = LinearLayoutManager(getContext())

        val list = view!!.findViewById<RecyclerView>(R.id.listLocaisTreino)
        list.layoutManager = manager
        list.adapter = LocalTreinoAdapter(LocaisTreinoService.instance.locaisTreinoRows, listener)
    }
}
