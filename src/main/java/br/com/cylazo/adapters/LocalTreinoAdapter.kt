/*
 * Lists LocalTreino entries, each row showing a titulo and a descricao. A tap on a row hands the
 * LocalTreino to the listener given at construction. onCreateViewHolder inflates
 * item_local_treino_list and finds both text views once per holder. onBindViewHolder fills them
 * for a position and attaches a click handler bound to that item.
 */
package br.com.cylazo.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import br.com.cylazo.R
import br.com.cylazo.models.LocalTreino

class LocalTreinoAdapter(private val itens: List<LocalTreino>,
                         private val listener: OnItemClickListener): RecyclerView.Adapter<LocalTreinoAdapter.LocalTreinoViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocalTreinoViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(R.layout.item_local_treino_list, parent, false)
        return LocalTreinoViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: LocalTreinoViewHolder, position: Int) {
        val item = itens[position]

        holder.titulo.text = item.titulo
        // Both fields are set on every bind, so a recycled row never keeps text from its previous
        // item.
        holder.descricao.text = item.descricao

        // A new handler replaces the one from any earlier bind. Taps therefore report the
        // LocalTreino currently displayed, not the one the holder first showed.
        holder.bindListener(listener, item)
    }

    override fun getItemCount(): Int {
        return itens.size
    }

    inner class LocalTreinoViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        internal var titulo: TextView = itemView.findViewById(R.id.item_local_treino_titulo)
        internal var descricao: TextView = itemView.findViewById(R.id.item_local_treino_descricao)

        fun bindListener(listener: OnItemClickListener, local: LocalTreino) {
            itemView.setOnClickListener {
                listener.onItemClick(local)
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(local: LocalTreino)
    }
}
