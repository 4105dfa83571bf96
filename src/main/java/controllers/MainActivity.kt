/*
 * Hosts the main screen: a bottom navigation bar swaps fragments in one container, and a bell icon
 * shows the number of unread notifications stored in the local database. The options menu is built
 * from entries fetched by MenuService plus fixed items with numeric ids. onCreate shows the
 * default fragment, then routes launch extras either to a web view fragment ("link") or to the
 * notification detail screen ("title" with "message"). A local broadcast receiver, registered in
 * onResume and removed in onPause, refreshes the bell count. The menu is rebuilt on resume and on
 * each navigation choice, and onOptionsItemSelected maps item ids back to fixed actions or to
 * server entries by position.
 */
package controllers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.SubMenu
import android.view.View
import android.widget.TextView

import br.com.cylazo.R
import br.com.cylazo.controllers.CalculadorasFragment
import br.com.cylazo.controllers.CronometroFragment
import br.com.cylazo.controllers.FotosFragment
import br.com.cylazo.controllers.LocaisTreinoFragment
import br.com.cylazo.controllers.MainFragmentActivity
import br.com.cylazo.controllers.MeusTreinoFragment
import br.com.cylazo.controllers.NotificacoesActivity
import br.com.cylazo.controllers.VerNotificaoActivity
import br.com.cylazo.controllers.WebViewFragment
import br.com.cylazo.database.NotificacaoSQLite
import br.com.cylazo.database.UsuarioSQLite
import br.com.cylazo.models.Usuario
import br.com.cylazo.services.ConstantesService
import br.com.cylazo.services.MenuService

import controllers.auth.LoginActivity

import kotlinx.android.synthetic.main.activity_main.*

open class MainActivity : AppCompatActivity(), BottomNavigationView.OnNavigationItemSelectedListener {

    // Title of the shown fragment, also used as its transaction tag; not saved across recreation.
    private var tagFragment: String = ""
    private var optionMenu: SubMenu? = null
    var pushReceiver: BroadcastReceiver? = null
    private var pushIconView: View? = null

    // commitAllowingStateLoss lets the swap run even after the state was saved, at the cost of the
    // change being lost if the activity is restored.
    private fun changeFragment(fragment: Fragment, title: String) {
        tagFragment = title
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.mainContainer, fragment, title).commitAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // A single empty state set matches every state, so icons and labels stay white whether
        // selected or not.
        val colorStates = ColorStateList(
            arrayOf(
                intArrayOf()
            ),
            intArrayOf(
                Color.WHITE
            )
        )

        navigation.itemIconTintList = colorStates
        navigation.itemTextColor = colorStates

        navigation.setOnNavigationItemSelectedListener(this)
        // tagFragment is always empty at this point, and fragments are added under non-empty
        // titles, so the lookup finds nothing and the default fragment is shown on every create.
        val fragment = supportFragmentManager.findFragmentByTag(tagFragment)
        if (fragment == null) {
            changeFragment(MeusTreinoFragment(), "MeusTreinos")
        }

        if(intent.hasExtra("link")){
            // The URL is left in ConstantesService for WebViewFragment to read, then that fragment
            // replaces the default one.
            ConstantesService.instance.urlWebviewFragment = intent.getStringExtra("link")
            changeFragment(WebViewFragment(), "Aviso")
            Log.d("intent-extra-main", "link: -" + intent.extras!!.get("link")!!.toString() + "-")

        }else if (intent.hasExtra("title") && intent.hasExtra("message")) {
            var notificacaoIntent = Intent(this, VerNotificaoActivity::class.java)

            intent?.let {
                val bundle = intent.getExtras()

                bundle?.let {
                    for(key in bundle.keySet()) {
                        val value = bundle.get(key)
                        // Every extra is copied as text, so a null value arrives as "null" and
                        // non-string values lose their type.
                        notificacaoIntent.putExtra(key, value.toString())
                        Log.d("intent-extra-main", "Key: $key Value: $value")
                    }
                }
            }
            startActivity(notificacaoIntent)
        }

    }

    override fun onResume(){
        super.onResume()

        updateIconPush()

        // Created once per activity instance and reused across resumes; onPause relies on it being
        // non-null.
        if(pushReceiver == null){
            pushReceiver = object : BroadcastReceiver(){
                override fun onReceive(context: Context?, intent: Intent?) {
                    updateIconPush()
                }
            }
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver!!, IntentFilter("TO_PUSH_NOTIFICATION"))

        // optionMenu stays null until onCreateOptionsMenu runs, so the first resume skips the
        // rebuild.
        if (optionMenu != null) {
            optionMenu!!.clear();
            setMenu();
        }

    }

    override fun onPause() {
        super.onPause()
        // Registered again on the next resume, which also refreshes the count.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver!!)
    }

    // The count is read from SQLite on the calling thread. Before the menu exists txtCount is
    // null, so the call only queries.
    private fun updateIconPush() {
        val txtCount = pushIconView?.findViewById<TextView>(R.id.txtCount);

        val notificacoesNaoLidas = NotificacaoSQLite(this).countNaoLidos();
        runOnUiThread {
            if (notificacoesNaoLidas > 0) {
                txtCount?.text = notificacoesNaoLidas.toString()
                txtCount?.visibility = View.VISIBLE
            } else {
                txtCount?.visibility = View.GONE
            }
        }
    }

    // Returning true marks the chosen tab as selected; ids the when does not list fall back to the
    // default fragment.
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        if (optionMenu != null) {
            optionMenu!!.clear();
            setMenu();
        }
        when (item.itemId) {
            R.id.nav_meus_treinos -> {
                changeFragment(MeusTreinoFragment(), "MeusTreinos")
            }
            R.id.nav_calculadoras -> {
                changeFragment(CalculadorasFragment(), "Calculadoras")
            }
            R.id.nav_cronometro -> {
                changeFragment(CronometroFragment(), "Cronometro")
            }
            R.id.nav_fotos -> {
                changeFragment(FotosFragment(), "Fotos")
            }
            R.id.nav_locais_treino -> {
                changeFragment(LocaisTreinoFragment(), "LocaisTreino")
            }
            else -> {
                changeFragment(MeusTreinoFragment(), "MeusTreinos")
            }
        }

        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.popup_menu, menu)

        // The bell's action layout takes the item's clicks, so it opens the notifications itself.
        val pushsItem = menu.findItem(R.id.pushs)
        // Until this runs, updateIconPush has no badge view to update.
        pushIconView = pushsItem.actionView
        pushIconView?.setOnClickListener { onOptionsItemSelected(pushsItem) }
        updateIconPush()

        // The second inflated item carries the submenu that setMenu fills; if it has no submenu,
        // optionMenu is null and setMenu does nothing.
        optionMenu = menu.getItem(1).subMenu
        setMenu();

        return true
    }

    private fun setMenu() {
        if(optionMenu == null) return

        println("IronDebug - Menu Loading")

        // The request is asynchronous, so the submenu is filled only when the callback arrives.
        MenuService.instance.getMenus(
            this,
            object : MenuService.Callback{
                override fun onResponse() {
                    if (MenuService.instance.menus.isNotEmpty()) {
                        // Each entry's list position becomes its item id, which lets
                        // onOptionsItemSelected index menus by item id.
                        var iMenu = 0
                        MenuService.instance.menus.forEach { menu ->

                            if (menu.id == "34" || menu.id == "7") {
                                // not listed in the options menu

                            } else if (menu.id == "29" || menu.id == "31") {
                                // not listed in the options menu

                            } else if (menu.id == "30") {
                                //Sobre nos
                                optionMenu?.add(0, 1115, 0, menu.nome)
                            } else if (menu.id == "32" || menu.id == "33") {
                                // not listed in the options menu
                            } else {
                                optionMenu?.add(0, iMenu, 0, menu.nome)
                            }
                            // Incremented for skipped entries too, so ids keep matching list
                            // positions. Example: if entry 0 is skipped, entry 1 still gets id 1.
                            iMenu++
                        }
                    }
                    // Fixed items follow the server entries; Logout goes in group 1, the rest in
                    // group 0.
                    optionMenu?.add(0, 1112, 0, "Locais de Treino")
                    optionMenu?.add(0, 1116, 0, "Feedback")
                    optionMenu?.add(1, 1110, 0, "Logout")
                }

                override fun onError() {
                    // On failure only Logout is offered.
                    optionMenu?.add(1, 1110, 0, "Logout");
                }

            }
        )


    }

    // Ids are checked in order: platform and resource ids, then the fixed ids 1110 to 1117, then
    // any other id as a position in MenuService.instance.menus.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        when(id){
            android.R.id.home ->{
                onBackPressed()
                return true
            }
            // Consumes the tap on the item that opens the submenu.
            R.id.menu -> return true
            R.id.pushs -> {

                val intent = Intent(this, NotificacoesActivity::class.java)
                // If the notifications screen is already in the task, the activities above it are
                // closed and it is reused.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)

                return true
            }
        }

        when (item.itemId){
            //Menu do app
            1110 -> {//Logoff
                logoff()
                return true
            }
            1111 -> { //Calculadoras
                showFragmentActivity(ConstantesService.Telas.Calculadoras)
                return true
            }
            1112 -> { //Locais de Treino
                showFragmentActivity(ConstantesService.Telas.LocaisTreino)
                return true
            }
            1113 -> { //Fotos
                showFragmentActivity(ConstantesService.Telas.Fotos)
                return true
            }
            1114 -> { //Patrocinadores
                ConstantesService.instance.showWebView(this,"http://treinos.example/antigo/patrocinadores_app.php","Patrocinadores")
                return true
            }
            1115 -> { //Sobre Nos
                ConstantesService.instance.showWebView(this,"http://treinos.example/antigo/sobrenos_app.php","Sobre Nós")
                return true
            }
            1116 -> { //Feedback
                showFragmentActivity(ConstantesService.Telas.Feedback)
                return true
            }
            1117 -> { //Avisos
                showFragmentActivity(ConstantesService.Telas.Avisos)
                return true
            }
        }

        if (MenuService.instance.menus.isNotEmpty()) {
            // The item id equals the position the entry had when setMenu added it. Example:
            // tapping the item added with id 2 opens menus[2].url under menus[2].nome.
            val menu = MenuService.instance.menus[item.itemId]

            ConstantesService.instance.showWebView(this,menu.url, menu.nome)
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    // Deletes stored users and resets the in-memory user before opening login; finish() keeps Back
    // from returning here.
    private fun logoff() {
        UsuarioSQLite(this).deleteAll()
        ConstantesService.instance.usuario = Usuario()

        val intent = Intent(this, LoginActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
        finish()
    }

    private fun showFragmentActivity(tela: ConstantesService.Telas) {
        val intent = Intent(this, MainFragmentActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The target screen is passed by its nome under the "nome_tela" key.
        intent.putExtra("nome_tela", tela.nome);
        startActivity(intent)

    }


}
