/*
 * Shows lap times held as ready-made strings, one row per lap, numbered from 1 in list order. Each
 * row is stretched to the list's current width. Rows have no click handling.
 */
package br.com.cylazo.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import br.com.cylazo.R

class LapCronometroAdapter(private val itens: List<String>): RecyclerView.Adapter<LapCronometroAdapter.LapCronometroViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LapCronometroViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(R.layout.item_lap_cronometro_list, parent, false)

        // The parent must be a RecyclerView with a layout manager already set, or the cast or the
        // !! throws.
        val width = (parent as RecyclerView).layoutManager!!.width
        val params: RecyclerView.LayoutParams = RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        itemView.layoutParams = params

        return LapCronometroViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: LapCronometroViewHolder, position: Int) {
        // The number comes from the position, not the data: position 0 shows "1" and position 4
        // shows "5". Inserting a lap at the front shifts every number once rows rebind.
        holder.numero.text = (position+1).toString()
        holder.tempo.text = itens[position]
    }

    override fun getItemCount(): Int {
        return itens.size
    }

    inner class LapCronometroViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        internal var numero: TextView = itemView.findViewById(R.id.item_lap_numero)
        internal var tempo: TextView = itemView.findViewById(R.id.item_lap_tempo)
    }
}
