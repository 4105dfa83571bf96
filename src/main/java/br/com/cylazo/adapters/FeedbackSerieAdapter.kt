/*
 * Lists FeedbackSerie entries as rows of labelled text (distance with its unit, time, interval and
 * heart rate in bpm), each stretched to the list's width. A tap reports both the item and its
 * position to the listener given at construction. Rows are inflated once per holder. Each bind
 * fills the four text views and replaces the row's click handler.
 */
package br.com.cylazo.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import br.com.cylazo.R
import br.com.cylazo.models.FeedbackSerie

class FeedbackSerieAdapter(private val itens: List<FeedbackSerie>,
                           private val listener: OnItemClickListener): RecyclerView.Adapter<FeedbackSerieAdapter.FeedbackSerieViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedbackSerieViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(R.layout.item_feedback_serie_list, parent, false)

        // Sets the row width to the layout manager's current width instead of the inflated width.
        // The parent must be a RecyclerView that already has a layout manager, or the cast or the
        // !! throws.
        val width = (parent as RecyclerView).layoutManager!!.width
        val params: RecyclerView.LayoutParams = RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        itemView.layoutParams = params

        return FeedbackSerieViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: FeedbackSerieAdapter.FeedbackSerieViewHolder, position: Int) {
        val item = itens[position]

        // With distancia 5 and medidaDistancia "km" this reads "Distância: 5 km". A null field
        // would print as "null" in the template.
        holder.distancia.text = "Distância: ${item.distancia} ${item.medidaDistancia}"
        holder.tempo.text = "Tempo: ${item.tempo}"
        holder.intervalo.text = "Intervalo: ${item.intervalo}"
        holder.freqCardiaca.text = "Freq Card: ${item.freqCard} bpm"

        // The position is captured when the row binds. It goes stale if items are inserted or
        // removed before this row is bound again.
        holder.bindListener(listener, item, position)
    }

    override fun getItemCount(): Int {
        return itens.size
    }

    inner class FeedbackSerieViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        internal var distancia: TextView = itemView.findViewById(R.id.item_serie_distancia)
        internal var tempo: TextView = itemView.findViewById(R.id.item_serie_tempo)
        internal var intervalo: TextView = itemView.findViewById(R.id.item_serie_intervalo)
        internal var freqCardiaca: TextView = itemView.findViewById(R.id.item_serie_freq_cardiaca)

        fun bindListener(listener: OnItemClickListener, serie: FeedbackSerie, position: Int) {
            itemView.setOnClickListener {
                listener.onItemClick(serie, position)
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(item: FeedbackSerie, position: Int)
    }
}
