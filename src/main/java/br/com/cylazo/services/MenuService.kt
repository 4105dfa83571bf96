/*
 * Loads the menu list from the server into the menus list of the single shared MenuService,
 * building one Menu from the cd_menu, titulo and pagina fields of each entry. The callback carries
 * no data: onResponse tells callers to read menus, and onError tells them the request failed.
 */
package br.com.cylazo.services

import android.content.Context

import br.com.cylazo.models.Menu

import org.json.JSONObject

class MenuService {

    var menus: ArrayList<Menu> = ArrayList()

    interface Callback {
        fun onResponse()

        fun onError()
    }

    fun getMenus(context: Context, callback: Callback) {
        // The list is emptied before the request, so callers see no menus while it runs or after
        // an error.
        if (menus.size > 0) menus.clear()

        val url = ConstantesService.instance.getMenuUrl()

        ApiService.instance.requestJson(context, url, object : ApiService.jsonCallBack {
            override fun success(response: JSONObject) {
                // Clearing again on success means overlapping calls do not leave the same entries
                // twice.
                menus.clear()
                val json = response.getJSONArray("menus")

                if (json.length() > 0) {
                    for (i in 0..(json.length() - 1)) {
                        val item = json.getJSONObject(i)
                        val menuJson = item.getJSONObject("menu")
                        val cd_menu = menuJson.getString("cd_menu")
                        val titulo = menuJson.getString("titulo")
                        val pagina = menuJson.getString("pagina")

                        val menuRow = Menu(cd_menu, titulo, pagina)
                        menus.add(menuRow)
                    }
                }

                callback.onResponse()
            }

            override fun error(error: String) {
                callback.onError()
            }
        })

    }


    private object Holder { val INSTANCE = MenuService() }

    companion object {
        val instance: MenuService by lazy {
            Holder.INSTANCE
        }
    }

}
