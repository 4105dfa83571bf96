/*
 * Estimates calorie use as the indicator times peso per minute, multiplied by a duration in
 * minutes parsed from fixed hh?mm?ss positions.
 */
package br.com.cylazo.models

object GastoCalorico {

    fun calc(indicadorGastoCalorico: Double, duracao: String, peso: Double): Int {
        // Strings under eight characters give 0. For example, indicator 8, peso 60 and "00:30:00"
        // give 8*60/60*30 = 240, truncated to Int.
        if(duracao.length < 8){
            return 0
        }
        val hrs = getHour(duracao)
        val mins = getMinutes(duracao)
        val segs = getSeconds(duracao)
        return (indicadorGastoCalorico * peso / 60 * (hrs * 60 + mins + (segs.toDouble() / 60))).toInt()
    }

    private fun getHour(duracao: String): Int{
        return duracao.substring(0, 2).toInt()
    }

    private fun getMinutes(duracao: String): Int{
        return duracao.substring(3, 5).toInt()
    }

    private fun getSeconds(duracao: String): Int{
        return duracao.substring(6, 8).toInt()
    }
}
