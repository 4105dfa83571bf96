package br.com.cylazo.services

import android.content.Context
import android.util.Log
import br.com.cylazo.utils.VolleySingleton
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.StringRequest
import org.json.JSONObject

/**
 * Padrao Singleton tradicional, realizando a inicialização da classe preguiçosamente
 * (quando a classe for solicitada, para evitar recursos desnecessários).
 *
 *   Object que serve para fazer as requisições HTTP para o serviços rest da API
 */
class ApiService {

    interface jsonCallBack {
        fun error(error: String)
        fun success(response: JSONObject)
    }

    interface stringCallBack {
        fun error(error: String)
        fun success(response: String)
    }

    fun requestJson(context: Context, url: String, callBack: jsonCallBack) {
        // A query string pode conter senha e chave, por isso não é registrada
        Log.d("IronDebug: ", url.substringBefore('?'))

        val queue = VolleySingleton.getInstance(context).requestQueue

        val request = object: JsonObjectRequest(Request.Method.GET, url, null as JSONObject?, Response.Listener<JSONObject> { response ->
            callBack.success(response)
        } , Response.ErrorListener { error: VolleyError ->
            error.printStackTrace()
            callBack.error(error.localizedMessage ?: error.toString())
        }) {

        }

        request.retryPolicy = DefaultRetryPolicy(30000, 1, 1f)
        queue.add(request)
    }

    fun requestString(context: Context, url: String, callback: stringCallBack) {
        // A query string pode conter senha e chave, por isso não é registrada
        Log.d("IronDebug: ", url.substringBefore('?'))

        val queue = VolleySingleton.getInstance(context).requestQueue

        val request = object: StringRequest(Request.Method.GET, url, Response.Listener<String> { response ->
                        callback.success(response)
        } , Response.ErrorListener { error: VolleyError ->
            error.printStackTrace()
            callback.error(error.localizedMessage ?: error.toString())
        }) {

        }

        request.retryPolicy = DefaultRetryPolicy(30000, 1, 1f)
        queue.add(request)
    }

    private object Holder { val INSTANCE = ApiService() }

    companion object {
        val instance: ApiService by lazy { Holder.INSTANCE }
    }
}
