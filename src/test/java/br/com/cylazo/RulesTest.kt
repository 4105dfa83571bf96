/*
 * Plain JUnit tests, without Robolectric, of the pace and calorie calculations and of the query
 * string FeedbackService builds to save a training. Ritmo and GastoCalorico are called with fixed
 * inputs and compared with worked values. Feedback's series getters and generateURL are checked
 * for the separators, the decimal-comma conversion and the URL encoding they apply, and for which
 * parameters each tipoTreino adds. generateURL reads the user from ConstantesService, so that is
 * set before any URL is built.
 */
package br.com.cylazo

import br.com.cylazo.models.Feedback
import br.com.cylazo.models.FeedbackSerie
import br.com.cylazo.models.GastoCalorico
import br.com.cylazo.models.Ritmo
import br.com.cylazo.services.ConstantesService
import br.com.cylazo.services.FeedbackService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The calculations and the feedback URL the jobs rest on. */
class RulesTest {

    @Test
    fun ritmoWorkedExamples() {
        // Worked example: 50:30 is 3030 s over 10 km, so 303 s per km gives a pace of 05:03, 10 /
        // (3030 / 3600) ≈ 11.881 km/h and 10000 / 3030 ≈ 3.3003 m/s.
        Ritmo.calcular("00:50:30", 10.0, Ritmo.MedidaDistancia.QUILOMETRO)
        // Ritmo leaves its results in shared fields rather than returning them, so they are read
        // after calcular.
        assertEquals("05:03", Ritmo.paceStr)
        assertEquals(11.881, Ritmo.quilometroHora, 0.001)
        assertEquals(3.3003, Ritmo.metroSegundo, 0.0001)

        // In METRO the distance is in metres: 12000 m in 3600 s is 300 s per km, so 05:00, 12 km/h
        // and 3.3333 m/s.
        Ritmo.calcular("01:00:00", 12000.0, Ritmo.MedidaDistancia.METRO)
        assertEquals("05:00", Ritmo.paceStr)
        assertEquals(12.0, Ritmo.quilometroHora, 0.0001)
        assertEquals(3.3333, Ritmo.metroSegundo, 0.0001)
    }

    @Test
    fun gastoCaloricoWorkedExampleAndShortDuration() {
        assertEquals(244, GastoCalorico.calc(8.0, "00:30:30", 60.0))
        // A time given as only two parts yields 0 instead of a partial value.
        assertEquals(0, GastoCalorico.calc(8.0, "00:30", 60.0))
    }

    private fun serie(distancia: String, medida: String, tempo: String, intervalo: String, fc: String) =
            FeedbackSerie().apply { this.distancia = distancia; medidaDistancia = medida; this.tempo = tempo; this.intervalo = intervalo; freqCard = fc }

    @Test
    fun seriesJoins() {
        val model = Feedback()
        // With no series the joined string is empty.
        assertEquals("", model.getDistanciaSeries())
        model.series.add(serie("1,5", "km", "a", "x", "150"))
        model.series.add(serie("2", "m", "b", "y", "160,5"))
        // Distances have the decimal comma turned into a point and are joined with commas.
        assertEquals("1.5,2", model.getDistanciaSeries())
        assertEquals("km,m", model.getMedidaDistanciaSeries())
        // Durations are quoted, and the quotes and the separating comma come out URL-encoded as
        // %22 and %2C; intervals follow the same rule.
        assertEquals("%22a%22%2C%22b%22", model.getDuracaoSeries())
        assertEquals("%22x%22%2C%22y%22", model.getIntervaloSeries())
        // Heart rates are joined as given, so "160,5" keeps its comma.
        assertEquals("150,160,5", model.getFreqCardiacasSerie())
    }

    private fun model(tipo: String) = Feedback().apply {
        // The date is in dd/MM/yyyy; the URL carries it as yyyy-MM-dd, 2026-03-05.
        tipoTreino = tipo; data = "05/03/2026"; hora = "07:05"; modalidade = "1"; descricao = "Rodagem leve"
        // The leading zeros and decimal comma in distancia show that the URL keeps the zeros and
        // swaps only the comma.
        medidaDistancia = "2"; distancia = "0010,50"; duracaoHora = "00"; duracaoMinuto = "50"; duracaoSegundo = "30"
        esforco = "3"; gastoCalorico = "720"; freqCardMed = "150"; motivacaoAntes = "5"
        freqCardMin = "90"; freqCardMax = "180"; local = "Parque"; percurso = "1"; terreno = "2"; temperatura = "25"
        estadoFisicoAntes = "7"; sonoAnterior = "2"; freqCardBasal = "50"; estadoFisicoDepois = "5"
    }

    @Test
    fun generateUrlForEachTipoTreino() {
        // generateURL takes usuario, emp and key from ConstantesService's user, so they are set
        // before any URL is built.
        ConstantesService.instance.usuario.apply { id = "1"; emp = "100"; key = "chave-100" }
        val basico = FeedbackService.instance.generateURL(model("basico"))
        // basico carries only the common fields; the space in the description is encoded as +, as
        // form encoding does.
        assertEquals("http://api.example/webservice/app_salva_treino.php?usuario=1&emp=100&key=chave-100&tipo-treino=basico" +
                "&data-treino=2026-03-05&hora-treino=07:05&modalidade=1&descricao=Rodagem+leve", basico)

        val normal = FeedbackService.instance.generateURL(model("normal"))
        // normal repeats every basico parameter and appends distance, duration, effort, calories,
        // mean heart rate and motivation, but none of the avancado fields such as fc-inicial.
        assertTrue(normal.startsWith(basico.replace("basico", "normal")))
        assertTrue(normal.endsWith("&distancia-medida=2&distancia-total=0010.50&hora-duracao-total=00&minuto-duracao-total=50" +
                "&segundo-duracao-total=30&intensidade=3&gasto-calorico=720&fc-media=150&motivacao-antes=5"))
        assertFalse(normal.contains("fc-inicial"))

        val avancado = FeedbackService.instance.generateURL(model("avancado"))
        assertTrue(avancado.contains("&motivacao-antes=5&fc-inicial=90&fc-maxima=180&percurso=1&terreno=2&temperatura=25" +
                "&estado-fisico=7&sono-anterior=2&fc-basal=50&estado-fisico-depois=5&local=Parque"))
        // Without series the five lists are still sent, as empty brackets encoded as %5B%5D.
        assertTrue(avancado.endsWith("&serie-distancia=%5B%5D&serie-med-distancia=%5B%5D&serie-duracao=%5B%5D" +
                "&serie-intervalo=%5B%5D&serie-fc=%5B%5D"))

        val comSerie = model("avancado").apply { series.add(serie("0004,00", "m", "00:01:30", "00:01:00", "170")) }
        assertTrue(FeedbackService.instance.generateURL(comSerie).endsWith("&serie-distancia=%5B0004.00%5D&serie-med-distancia=%5Bm%5D" +
                "&serie-duracao=%5B%2200:01:30%22%5D&serie-intervalo=%5B%2200:01:00%22%5D&serie-fc=%5B170%5D"))
    }
}
