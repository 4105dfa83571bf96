/*
 * Builds the request URLs for the app's web service and its portal pages, and opens the WebView
 * screen with a URL, a page code or raw HTML. One shared instance holds the login flag, the
 * current Usuario and a service-level emp/key pair. Most builders read emp, key and id from
 * usuario, but the login, Gympass, show-page and both training-location builders read the
 * service-level emp and key, so those must be set first. Only the email and password values are
 * URL-encoded; all other values go into the query exactly as they are.
 */
package br.com.cylazo.services

import android.content.Context
import android.content.Intent
import br.com.cylazo.controllers.WebViewActivity
import br.com.cylazo.models.Usuario
import java.net.URLEncoder

/**
 * Padrao Singleton tradicional, realizando a inicialização da classe preguiçosamente
 * (quando a classe for solicitada, para evitar recursos desnecessários).
 */
class ConstantesService private constructor() {

    /**
     * nome holds the display text for each screen, which can differ from the constant's name, as
     * in MeusTreino.
     */
    enum class Telas(val nome: String) {
        LocaisTreino("Locais de Treino"),
        Calculadoras("Calculadoras"),
        Cronometro("Cronômetro"),
        MeusTreino("Meus Treino"),
        Fotos("Fotos"),
        Feedback("Feedback"),
        Treinos("Treinos"),
        Avisos("Avisos")
    }

    private object Holder { val INSTANCE = ConstantesService() }

    companion object {
        /**
         * The instance is created on first read, and Kotlin's default lazy mode synchronizes that
         * first creation across threads.
         */
        val instance: ConstantesService by lazy { Holder.INSTANCE }
    }

    //region Variáveis
    var isLogged = false
    /**
     * Starts as an empty Usuario, so builders that read it produce whatever its fields hold until
     * it is replaced.
     */
    var usuario = Usuario()

    val logRoot = "ASSESSORIA"

    val googleProjectID = ""
    val apiRoot = "http://api.example/webservice"
    val apiRootWebView = "http://portal.example/ws/areadoaluno/interface"

    val urlIntensidade = "$apiRoot/app_lista_intensidade.php"
    val urlTerrenos = "$apiRoot/app_lista_terreno.php"
    val urlModalidades = "$apiRoot/app_lista_modalidade.php"
    val urlPercursos = "$apiRoot/app_lista_percurso.php"
    val urlEventos = "$apiRoot/app_lista_evento.php"
    val urlFeedback = "$apiRoot/app_salva_treino.php"
    val urlLocalTreino = "$apiRoot/app_lista_local_treino2.php"
    /**
     * Lives on a different host from apiRoot and is used only by getRecuperarSenhaUrl.
     */
    val urlRecuperarSenha = "http://portal.example/ws_senha.asp"

    var urlWebviewFragment = ""

    /**
     * These start empty and are separate from usuario.emp and usuario.key, so the two pairs can
     * differ.
     */
    var emp = ""
    var key = ""
    var paginaCadastro = ""


    //endregion Variáveis

    fun getRecuperarSenhaUrl(email: String): String {
        // The email is encoded as form data, so an email such as "a b@x" becomes "a+b%40x".
        return "$urlRecuperarSenha?ddd=app&usuario=${URLEncoder.encode(email, "UTF-8")}"
    }

    fun getLoginUrl(usuario: Usuario): String {
        // Only email and senha are encoded; token_push, emp and key are inserted as they are, and
        // tipo_mobile is always android.
        return "$apiRoot/app_login.php?email=${URLEncoder.encode(usuario.email, "UTF-8")}&senha=${URLEncoder.encode(usuario.senha, "UTF-8")}&emp=$emp&key=$key&id_mobile=${usuario.token_push}&tipo_mobile=android"
    }

    fun getGympassUrl(usuario: Usuario): String {
        return "$apiRoot/app_salva_token_gympass.php?emp=$emp&key=$key&usuario=${usuario.id}&token=${usuario.token_gympass}"
    }

    fun getTreinoDiaUrl(dia: String, mes: String, ano: String, usuario: Usuario): String {
        // dia, mes and ano are inserted as given, so the caller decides any zero-padding.
        return "$apiRoot/app_treinodia.php?dia=$dia&mes=$mes&ano=$ano&emp=${usuario.emp}&key=${usuario.key}&usuario=${usuario.id}"
    }

    fun getTreinoDiaUrlWebView(dia: String, mes: String, ano: String): String {
        // Takes its user values from the shared usuario, not from a parameter, and sends the user
        // id as atleta.
        return "$apiRootWebView/treinoDia.php?dia=$dia&mes=$mes&ano=$ano&emp=${usuario.emp}&key=${usuario.key}&atleta=${usuario.id}&app=2&tecnicoto=1"
    }

    fun getAvisoAtletaUrl(): String {
        return "$apiRoot/app_aviso_atleta_html.php?emp=${usuario.emp}&key=${usuario.key}&usuario=${usuario.id}"
    }

    fun getEventoFotosUrl(codigoEvento: String): String {
        return "$apiRoot/app_lista_evento_foto.php?emp=${usuario.emp}&key=${usuario.key}&cd_evento=$codigoEvento"
    }

    fun getEventosUrl(): String{
        return "$apiRoot/app_lista_evento.php?emp=${usuario.emp}&key=${usuario.key}&usuario=${usuario.id}"
    }

    fun getLocaisTreinoUrl(): String{
        // Calls app_lista_local_treino.php, while getUrlLocaisTreino calls the
        // app_lista_local_treino2.php endpoint; both use the service-level emp and key.
        return "$apiRoot/app_lista_local_treino.php?emp=${emp}&key=${key}"
    }

    fun getMenuUrl(): String{
        return "$apiRoot/app_lista_menu.php?app=2&emp=${usuario.emp}&key=${usuario.key}&usuario=${usuario.id}"
    }

    fun getPlanilhasUrlWebView(): String{
        // The portal builders from here to getCalendarioProvas send emp and atleta but no key, and
        // only getCalendarioProvas uses app=1 instead of app=2.
        return "$apiRootWebView/planilha.php?tecnicoto=1&app=2&emp=${usuario.emp}&atleta=${usuario.id}"
    }

    fun getFeedback(): String{
        return "$apiRootWebView/feedback-treino.php?tecnicoto=1&app=2&emp=${usuario.emp}&atleta=${usuario.id}"
    }

    fun getRankingUrlWebView(): String{
        return "$apiRootWebView/resultados.php?tecnicoto=1&app=2&emp=${usuario.emp}&atleta=${usuario.id}"
    }

    fun getRitmoUrlWebView(): String{
        return "$apiRootWebView/tabelasinfo.php?tecnicoto=1&app=2&emp=${usuario.emp}&atleta=${usuario.id}"
    }

    fun getCalendarioProvas(): String{
        return "$apiRootWebView/calendario-provas.php?tecnicoto=1&app=1&emp=${usuario.emp}&atleta=${usuario.id}"
    }

    fun getUrlShowPagina(codigoPagina: String): String{
        return "$apiRoot/app_show_pagina.php?emp=$emp&key=$key&pagina=$codigoPagina"
    }

    fun getUrlListModalidades(): String{
        return "$urlModalidades?emp=${usuario.emp}&key=${usuario.key}"
    }

    fun getUrlListPercursos(): String{
        return "$urlPercursos?emp=${usuario.emp}&key=${usuario.key}"
    }

    fun getUrlListTerrenos(): String{
        return "$urlTerrenos?emp=${usuario.emp}&key=${usuario.key}"
    }

    fun getUrlLocaisTreino(): String{
        return "$urlLocalTreino?emp=$emp&key=$key"
    }

    fun showWebView(context: Context, url: String, titulo: String){
        val intent = Intent(context, WebViewActivity::class.java).apply {
            // If a WebViewActivity is already in the back stack, the activities above it are
            // finished instead of a second copy being stacked on top.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // The extra keys url, titulo, pagina and html are what WebViewActivity receives; each
            // show method sets only its own keys.
            putExtra("url", url)
            putExtra("titulo", titulo)
        }
        context.startActivity(intent)
    }

    fun showPaginaWebView(context: Context, codigoPagina: String){
        val intent = Intent(context, WebViewActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            putExtra("pagina", codigoPagina)
        }
        context.startActivity(intent)
    }

    fun showHtmlWebView(context: Context, html: String){
        val intent = Intent(context, WebViewActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            putExtra("html", html)
        }
        context.startActivity(intent)
    }

}
