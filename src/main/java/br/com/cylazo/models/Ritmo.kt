/*
 * Shared singleton that turns a run's duration and distance into speed figures. calcular parses
 * the "HH:MM:SS" string into horas, minutos and segundos, stores the distance and unit, then fills
 * metroSegundo, pace, paceStr and quilometroHora from those fields. Results persist until the next
 * call overwrites them, so every reader sees the latest values.
 */
package br.com.cylazo.models

object Ritmo {
    var distancia: Double = 0.0
    var medidaDistancia: MedidaDistancia = MedidaDistancia.METRO

    var horas: Int = 0
    var minutos: Int = 0
    var segundos: Int = 0
    var pace: Double = 0.0
    var paceStr: String = "00:00"
    var metroSegundo: Double = 0.0
    var quilometroHora: Double = 0.0
    val ratio: Double = 1.609344

    /**
     * duracao is read at fixed positions 0-1, 3-4 and 6-7, so each field needs two digits; shorter
     * strings throw StringIndexOutOfBoundsException, non-digits NumberFormatException.
     */
    fun calcular(duracao: String, distancia: Double, medidaDistancia: MedidaDistancia) {
        horas = getHour(duracao)
        minutos = getMinutes(duracao)
        segundos = getSeconds(duracao)
        this.distancia = distancia
        this.medidaDistancia = medidaDistancia
        calcMetroSegundo()
        calcPace()
        calcQuilometroHora()
    }

    private fun calcPace() {
        // Minutes per km. For example, 10 km in 00:50:30 gives 50.5 / 10 = 5.05, shown as "05:03";
        // seconds are truncated, not rounded. The whole seconds are taken with a tiny margin, since
        // 5.05 * 60 comes out as 302.99999... in binary floating point.
        pace = getTempoMinuto() / getDistanciaQuilometro()
        val segundos = (pace * 60 + 1e-6).toInt()
        val m = segundos / 60
        val mm = segundos % 60
        paceStr = "${ if(m < 10) "0$m" else "$m" }:${ if (mm < 10) "0$mm" else "$mm" }"
    }


    /**
     * For 10 km in 00:50:30 this is 10 / 0.8417 h ≈ 11.88 km/h; a zero duration yields Infinity or
     * NaN, not an exception.
     */
    private fun calcQuilometroHora() {
        quilometroHora = getDistanciaQuilometro() / getTempoHora()
    }

    /**
     * Same example: 10000 m / 3030 s ≈ 3.30 m/s.
     */
    private fun calcMetroSegundo() {
        metroSegundo = getDistanciaMetros() / getTempoSegundo()
    }

    /**
     * The > 0 guards only skip adding zero; 00:50:30 gives 0 + 50/60 + 30/3600 ≈ 0.8417 h.
     */
    private fun getTempoHora(): Double {
        var tempo: Double = horas.toDouble()
        if (minutos > 0)
            tempo += minutos.toDouble() / 60
        if (segundos > 0)
            tempo += segundos.toDouble() / (60 * 60)
        return tempo
    }

    private fun getTempoMinuto(): Double {
        var tempo = 0.0
        if (horas > 0)
            tempo += horas.toDouble() * 60
        tempo += minutos.toDouble()
        if (segundos > 0)
            tempo += segundos.toDouble() / 60
        return tempo
    }

    private fun getTempoSegundo(): Double {
        var tempo = 0.0
        if (horas > 0)
            tempo += horas.toDouble() * (60 * 60)
        if (minutos > 0)
            tempo += minutos.toDouble() * 60
        tempo += segundos.toDouble()
        return tempo
    }

    private fun getHour(duracao: String): Int = Integer.parseInt(duracao.substring(0, 2))

    private fun getMinutes(duracao: String): Int = Integer.parseInt(duracao.substring(3, 5))

    private fun getSeconds(duracao: String): Int = Integer.parseInt(duracao.substring(6, 8))

    /**
     * Both converters depend on when covering every MedidaDistancia value, so a new unit must be
     * handled in each.
     */
    private fun getDistanciaMetros(): Double {
        return when (medidaDistancia) {
            MedidaDistancia.METRO -> distancia
            MedidaDistancia.QUILOMETRO -> distancia * 1000
        }
    }

    private fun getDistanciaQuilometro(): Double {
        return when (medidaDistancia) {
            MedidaDistancia.METRO -> distancia / 1000
            MedidaDistancia.QUILOMETRO -> distancia
        }
    }

    enum class MedidaDistancia { METRO, QUILOMETRO }
}
