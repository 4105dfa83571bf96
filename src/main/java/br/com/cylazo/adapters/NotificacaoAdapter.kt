/*
 * Shows a list of notifications in a RecyclerView. onCreateViewHolder builds a row as wide as the
 * list. onBindViewHolder fills that row from the item at its position, and the holder sends row
 * clicks to the listener given to the constructor, which stays fixed for the adapter's life.
 */
package br.com.cylazo.adapters

import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import br.com.cylazo.R
import br.com.cylazo.models.Notificacao

class NotificacaoAdapter(private val itens: List<Notificacao>, private val listener: OnItemClickListener) : RecyclerView.Adapter<NotificacaoAdapter.DefaultViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(item: Notificacao)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DefaultViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_notificacao, parent, false)
        // The cast and the !! mean the parent must be a RecyclerView that already has a layout
        // manager, or this throws.
        val layoutParams = RecyclerView.LayoutParams((parent as RecyclerView).layoutManager!!.width, RecyclerView.LayoutParams.WRAP_CONTENT)
        view.layoutParams = layoutParams
        return DefaultViewHolder(view)
    }

    override fun onBindViewHolder(holder: DefaultViewHolder, position: Int) {
        val item: Notificacao = itens[position]
        // Long texts are cut to 20 characters
        if (item.titulo.length > 19) {
            holder.title.text = item.titulo.substring(0, 20) + "..."
        } else {
            holder.title.text = item.titulo
        }

        if (item.mensagem.length > 19) {
            holder.message.text = item.mensagem.substring(0, 20) + "..."
        } else {
            holder.message.text = item.mensagem
        }
        // Both branches set the text and the typeface because holders are reused. Without that, a
        // row first bound as unread would stay bold when it later shows a read item.
        if (item.lido) {
            holder.lido.text = "Lido"
            holder.title.setTypeface(null, Typeface.NORMAL)
            holder.message.setTypeface(null, Typeface.NORMAL)
        } else {
            holder.lido.text = ""
            holder.title.setTypeface(null, Typeface.BOLD)
            holder.message.setTypeface(null, Typeface.BOLD)
        }
        holder.data.text = item.data
        holder.bindListener(listener, item)
    }

    override fun getItemCount(): Int {
        return itens.size
    }

    inner class DefaultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var title: TextView = itemView.findViewById(R.id.push_title)
        internal var message: TextView = itemView.findViewById(R.id.push_message)
        internal var lido: TextView = itemView.findViewById(R.id.push_lido)
        internal var data: TextView = itemView.findViewById(R.id.push_data)

        fun bindListener(listener: OnItemClickListener, item: Notificacao) {
            // Each bind replaces the listener, so a recycled row reports the item it now shows.
            itemView.setOnClickListener { listener.onItemClick(item) }
        }
    }
}
