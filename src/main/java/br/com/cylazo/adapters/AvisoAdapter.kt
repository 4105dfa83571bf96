/*
 * Shows a list of Aviso items in a RecyclerView and passes taps on a row to the listener given at
 * construction. onCreateViewHolder inflates item_aviso_list and finds the title view once per
 * holder. onBindViewHolder puts the item's titulo in that view and attaches a new click handler
 * for that item, so a recycled row reports the item it shows now.
 */
package br.com.cylazo.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import br.com.cylazo.R
import br.com.cylazo.models.Aviso

class AvisoAdapter(private val itens: List<Aviso>,
                   private val listener: OnItemClickListener): RecyclerView.Adapter<AvisoAdapter.AvisoViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvisoAdapter.AvisoViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(R.layout.item_aviso_list, parent, false)
        return AvisoViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: AvisoAdapter.AvisoViewHolder, position: Int) {
        // Rows are read from the list by position, so the list must still hold getItemCount
        // entries when a row binds.
        val item = itens[position]

        holder.titulo.text = item.titulo

        holder.bindListener(listener, item)
    }

    override fun getItemCount(): Int {
        return itens.size
    }

    inner class AvisoViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        internal var titulo: TextView = itemView.findViewById(R.id.item_mensagem_titulo)

        fun bindListener(listener: OnItemClickListener, aviso: Aviso) {
            itemView.setOnClickListener {
                listener.onItemClick(aviso)
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(aviso: Aviso)
    }
}
