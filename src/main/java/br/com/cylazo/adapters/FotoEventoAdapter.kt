/*
 * Lists Evento entries, each row showing the event's nome as plain text and its descricao rendered
 * from HTML. A tap hands the Evento to the listener given at construction. Holders find their two
 * text views once. Each bind converts the description and attaches a new click handler for the
 * current item.
 */
package br.com.cylazo.adapters

import android.os.Build
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import br.com.cylazo.R
import br.com.cylazo.models.Evento

class FotoEventoAdapter(private val itens: List<Evento>,
                        private val listener: OnItemClickListener): RecyclerView.Adapter<FotoEventoAdapter.FotoEventoViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FotoEventoAdapter.FotoEventoViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(R.layout.item_foto_evento_list, parent, false)
        return FotoEventoViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: FotoEventoAdapter.FotoEventoViewHolder, position: Int) {
        val item = itens[position]

        holder.nome.text = item.nome

        // On API 24 and up only the overload that takes a mode flag is used, with legacy mode.
        // Older devices only have the one-argument form, which is deprecated on newer APIs; hence
        // the warning suppression. Either branch sets a styled Spanned on the view rather than raw
        // tags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.descricao.text = Html.fromHtml(item.descricao, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            holder.descricao.text = Html.fromHtml(item.descricao)
        }

        // This replaces any handler left from an earlier bind, so a tap always reports the event
        // now shown.
        holder.bindListener(listener, item)
    }

    override fun getItemCount(): Int {
        return itens.size
    }

    inner class FotoEventoViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        internal var nome: TextView = itemView.findViewById(R.id.item_foto_evento_nome)
        internal var descricao: TextView = itemView.findViewById(R.id.item_foto_evento_descricao)

        fun bindListener(listener: OnItemClickListener, evento: Evento) {
            itemView.setOnClickListener {
                listener.onItemClick(evento)
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(evento: Evento)
    }
}
