// Stand-in for the company's web service, which cannot be had here: the JSON endpoints under
// http://api.example/webservice/ (ConstantesService.apiRoot), the password recovery at
// http://portal.example/ws_senha.asp and the event photos it hands out. Written from the app's
// callers alone; it answers from its own seed data (seed.json beside this file) and the request.
// The app reaches it through Java's proxy setting (http.proxyHost / http.proxyPort on 127.0.0.1),
// so no address in the app changes: requests arrive in absolute form, host and path included.
package webservice

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections

class WebServiceStandIn(private val seedFile: File = File("stubs/webservice/seed.json")) {

    private lateinit var server: HttpServer
    private lateinit var empresas: JSONArray

    /** Push token (id_mobile) last sent by each user at login, by user id. */
    val tokensPush: MutableMap<String, String> = Collections.synchronizedMap(HashMap())

    /** Trainings stored by app_salva_treino.php: the request's parameters. */
    val treinos: MutableList<Map<String, String>> = Collections.synchronizedList(ArrayList())

    /** Starts on a free port of 127.0.0.1 and points Java's HTTP proxy setting at it. */
    fun start(): WebServiceStandIn {
        empresas = JSONObject(seedFile.readText()).getJSONArray("empresas")
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            try {
                answer(exchange)
            } catch (e: Exception) {
                e.printStackTrace()
                send(exchange, 500, "text/plain", e.toString().toByteArray())
            }
        }
        server.start()
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", server.address.port.toString())
        return this
    }

    fun stop() {
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
        server.stop(0)
    }

    private fun answer(exchange: HttpExchange) {
        val uri = exchange.requestURI
        val host = uri.host ?: exchange.requestHeaders.getFirst("Host")
        val path = uri.path
        val q = parametros(uri.rawQuery)
        when {
            host == "portal.example" && path == "/ws_senha.asp" ->
                send(exchange, 200, "text/plain", recuperarSenha(q).toByteArray())
            host == "api.example" && path.startsWith("/webservice/fotos/") && path.endsWith(".png") ->
                send(exchange, 200, "image/png", File(seedFile.parentFile, "foto.png").readBytes())
            host == "api.example" && path.startsWith("/webservice/") -> {
                val body = resposta(path.removePrefix("/webservice/"), q) ?: return send(exchange, 404, "text/plain", ByteArray(0))
                send(exchange, 200, if (body is String) "text/plain" else "application/json", body.toString().toByteArray())
            }
            else -> send(exchange, 404, "text/plain", ByteArray(0))
        }
    }

    /** The endpoint's answer: JSON, or plain text for app_salva_treino.php; null for an unknown endpoint. */
    private fun resposta(endpoint: String, q: Map<String, String>): Any? {
        val empresa = empresa(q)
        return when (endpoint) {
            "app_login.php" -> login(empresa, q)
            "app_salva_token_gympass.php" -> gympass(empresa, q)
            "app_salva_treino.php" -> salvaTreino(empresa, q)
            "app_lista_modalidade.php" -> lista(empresa, "modalidades", "modalidade") {
                JSONObject().put("ds_modalidade", it.getString("nome")).put("id_modalidade", it.getString("id"))
                        .put("vl_gasto_cal", it.getString("gasto"))
            }
            "app_lista_percurso.php" -> lista(empresa, "percursos", "percurso") {
                JSONObject().put("ds_percurso", it.getString("nome")).put("cd_percurso", it.getString("id"))
            }
            "app_lista_terreno.php" -> lista(empresa, "terrenos", "terreno") {
                JSONObject().put("ds_terreno", it.getString("nome")).put("cd_terreno", it.getString("id"))
            }
            "app_lista_local_treino2.php" -> lista(empresa, "locais", "local") {
                JSONObject().put("ds_local_treino", it.getString("nome")).put("nr_diasemana", it.getString("dia"))
                        .put("hr_inicio", it.getString("inicio")).put("hr_fim", it.getString("fim"))
                        .put("ds_latitude", it.getString("lat")).put("ds_longitude", it.getString("lng"))
            }
            "app_lista_menu.php" -> lista(usuario(empresa, q["usuario"])?.let { empresa }, "menus", "menu") {
                JSONObject().put("cd_menu", it.getString("id")).put("titulo", it.getString("titulo"))
                        .put("pagina", it.getString("pagina"))
            }
            "app_lista_evento.php" -> lista(empresa, "eventos", "evento", doAtleta(q)) {
                JSONObject().put("evento", it.getString("nome")).put("ds_evento", it.getString("descricao"))
                        .put("cd_evento", it.getString("id")).put("dt_evento", it.getString("data"))
            }
            "app_lista_evento_foto.php" -> JSONObject().put("fotos", JSONArray().apply {
                val evento = itens(empresa, "eventos").firstOrNull { it.getString("id") == q["cd_evento"] }
                for (n in 1..(evento?.getInt("fotos") ?: 0)) {
                    put(JSONObject().put("foto", JSONObject()
                            .put("ds_img", "http://api.example/webservice/fotos/${q["cd_evento"]}_$n.png")))
                }
            })
            "app_aviso_atleta_html.php" -> lista(empresa, "avisos", "aviso", doAtleta(q)) {
                JSONObject().put("ds_tit_aviso", it.getString("titulo")).put("ds_aviso", it.getString("html"))
            }
            "app_show_pagina.php" -> lista(empresa, "paginas", "pagina", { it.getString("codigo") == q["pagina"] }) {
                JSONObject().put("titulo", it.getString("titulo")).put("html", it.getString("html"))
            }
            else -> null
        }
    }

    /** The company whose emp and key were both sent; null for a wrong key. */
    private fun empresa(q: Map<String, String>): JSONObject? = (0 until empresas.length())
            .map { empresas.getJSONObject(it) }
            .firstOrNull { it.getString("emp") == q["emp"] && it.getString("key") == q["key"] }

    private fun itens(empresa: JSONObject?, nome: String): List<JSONObject> {
        val array = empresa?.getJSONArray(nome) ?: return emptyList()
        return (0 until array.length()).map { array.getJSONObject(it) }
    }

    private fun usuario(empresa: JSONObject?, id: String?): JSONObject? =
            itens(empresa, "usuarios").firstOrNull { it.getInt("id").toString() == id }

    private fun doAtleta(q: Map<String, String>): (JSONObject) -> Boolean = { item ->
        val atletas = item.getJSONArray("atletas")
        (0 until atletas.length()).any { atletas.getInt(it).toString() == q["usuario"] }
    }

    /** {"<nome>": [{"<item>": {...}}, ...]} with the company's entries that pass the filter. */
    private fun lista(empresa: JSONObject?, nome: String, item: String, filtro: (JSONObject) -> Boolean = { true },
                      campos: (JSONObject) -> JSONObject): JSONObject {
        val array = JSONArray()
        itens(empresa, nome).filter(filtro).forEach { array.put(JSONObject().put(item, campos(it))) }
        return JSONObject().put(nome, array)
    }

    private fun login(empresa: JSONObject?, q: Map<String, String>): JSONObject {
        val usuario = itens(empresa, "usuarios")
                .firstOrNull { it.getString("email") == q["email"] && it.getString("senha") == q["senha"] }
                ?: return JSONObject().put("status", "erro")
        val id = usuario.getInt("id")
        tokensPush[id.toString()] = q["id_mobile"] ?: ""
        return JSONObject().put("status", "ok").put("id", id).put("nome", usuario.getString("nome"))
                .put("emp", empresa!!.getString("emp")).put("key", empresa.getString("key"))
                .put("logo_emp", empresa.getString("logo")).put("gympass", usuario.getInt("gympass"))
    }

    private fun gympass(empresa: JSONObject?, q: Map<String, String>): JSONObject {
        val usuario = usuario(empresa, q["usuario"])
        return if (usuario != null && usuario.optString("token_gympass") == q["token"] && !q["token"].isNullOrEmpty()) {
            JSONObject().put("status", true)
        } else {
            JSONObject().put("status", false).put("msg", "Token Gympass inválido para este usuário")
        }
    }

    /** The app drops the first character: "1" when a new password was sent, "0" when unknown. */
    private fun recuperarSenha(q: Map<String, String>): String {
        val conhecido = (0 until empresas.length()).any { e ->
            itens(empresas.getJSONObject(e), "usuarios").any { it.getString("email") == q["usuario"] }
        }
        return if (conhecido) "1Uma nova senha foi enviada para ${q["usuario"]}"
        else "0E-mail não encontrado: ${q["usuario"]}"
    }

    /**
     * "ok" when the training is stored for that user, "falha" when a parameter its tipo-treino
     * needs is missing or bad, "erro" when no such user is known for that emp and key.
     */
    private fun salvaTreino(empresa: JSONObject?, q: Map<String, String>): String {
        if (usuario(empresa, q["usuario"]) == null) return "erro"
        val tipo = q["tipo-treino"]
        fun em(campo: String, valores: Collection<String>) = q[campo] in valores
        fun ids(nome: String) = itens(empresa, nome).map { it.getString("id") }
        fun tempo(campo: String, max: Int) = q[campo]?.matches(Regex("\\d{2}")) == true && q[campo]!!.toInt() <= max

        val basico = tipo in listOf("basico", "normal", "avancado") &&
                q["data-treino"]?.matches(Regex("\\d{4}-\\d{2}-\\d{2}")) == true &&
                q["hora-treino"]?.matches(Regex("\\d{2}:\\d{2}")) == true &&
                em("modalidade", ids("modalidades")) &&
                (tipo != "basico" || !q["descricao"].isNullOrEmpty())
        val normal = tipo == "basico" || (em("distancia-medida", listOf("1", "2")) &&
                tempo("hora-duracao-total", 99) && tempo("minuto-duracao-total", 59) && tempo("segundo-duracao-total", 59) &&
                em("intensidade", listOf("1", "2", "3", "4", "5")) && em("motivacao-antes", listOf("5", "6", "7", "8")))
        val series = listOf("serie-distancia", "serie-med-distancia", "serie-duracao", "serie-intervalo", "serie-fc")
                .map { q[it]?.removeSurrounding("[", "]")?.split(",")?.filter { v -> v.isNotEmpty() }?.size }
        val avancado = tipo != "avancado" || (em("percurso", ids("percursos")) && em("terreno", ids("terrenos")) &&
                em("estado-fisico", listOf("4", "5", "6", "7")) && em("estado-fisico-depois", listOf("4", "5", "6", "7")) &&
                em("sono-anterior", listOf("1", "2", "3", "4")) && series[0] != null && series.distinct().size == 1)
        if (!(basico && normal && avancado)) return "falha"
        treinos.add(q)
        return "ok"
    }

    private fun parametros(rawQuery: String?): Map<String, String> = (rawQuery ?: "").split("&")
            .filter { it.isNotEmpty() }
            .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8") }

    private fun send(exchange: HttpExchange, status: Int, type: String, body: ByteArray) {
        exchange.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }
}
