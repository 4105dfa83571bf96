/*
 * Signs a user in from typed credentials, or automatically from the last locally stored user, by
 * requesting the login URL built from the shared `usuario` object and copying the JSON reply into
 * it. If the reply flags Gympass, a Gympass token is asked for (or reused) and validated before
 * going on. Only after success is the user stored, published to ConstantesService as logged in,
 * and MainActivity started with this activity's launch extras forwarded as strings. The login
 * button is disabled while requests run and re-enabled on each failure or cancel path. The options
 * menu adds three items handled by fixed ids.
 */
package controllers.auth

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.Toast

import br.com.cylazo.R
import br.com.cylazo.controllers.Auth.RecuperarSenhaActivity
import br.com.cylazo.controllers.MainFragmentActivity
import br.com.cylazo.controllers.PatrocinadoresActivity
import br.com.cylazo.database.UsuarioSQLite
import br.com.cylazo.models.Usuario
import br.com.cylazo.services.ApiService
import br.com.cylazo.services.ConstantesService
import br.com.cylazo.services.NotificationService

import com.google.firebase.iid.FirebaseInstanceId

import controllers.MainActivity

import kotlinx.android.synthetic.main.activity_login.*

import org.json.JSONObject

class LoginActivity : AppCompatActivity() {

    /**
     * Shared by all callbacks below. It is set in onCreate before any listener or onResume can
     * read it.
     */
    private lateinit var usuario: Usuario

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        supportActionBar?.title = "Autenticar"

        NotificationService.createChannel(this)
        // Reset on every creation of this screen. Only saveUser sets it back to true.
        ConstantesService.instance.isLogged = false

        // Falls back to an empty Usuario when nothing is stored. A stored user with email and
        // password makes onResume log in without input.
        usuario = UsuarioSQLite(this).findLast() ?: Usuario()


        login_btn_entrar.setOnClickListener {

            // isNullOrBlank already covers the empty case, so whitespace-only input is rejected
            // here with a toast and no request is sent.
            if (login_input_email.text.isNullOrEmpty() || login_input_email.text.isNullOrBlank()) {
                Toast.makeText(this, "Informe o seu Login", Toast.LENGTH_LONG).show()

            } else if (login_input_senha.text.isNullOrEmpty() || login_input_senha.text.isNullOrBlank()) {
                Toast.makeText(this, "Informe a sua Senha", Toast.LENGTH_LONG).show()
            } else {
                // The typed values overwrite any restored ones before login() builds its URL from
                // `usuario`.
                usuario.email = login_input_email.text.toString()
                usuario.senha = login_input_senha.text.toString()

                login()
            }
        }

        loginCadastrarButton.setOnClickListener(abrirCadastrar)
        loginRecuperarSenhaButton.setOnClickListener(abrirRecuperarSenha)
    }

    override fun onResume() {
        super.onResume()

        // onResume also runs right after onCreate and on each return to the foreground. It retries
        // only while both fields are non-empty, and a refused login clears senha to stop repeats.
        if (usuario.email.isNotEmpty() && usuario.senha.isNotEmpty()) {
            login_input_email.setText(usuario.email)
            login_input_senha.setText(usuario.senha)

            login()
        }
    }

    /// Entra na APP
    //------------------
    private fun login() {
        // Blocks a second tap while a request is pending. Every failure path below re-enables it.
        login_btn_entrar.isEnabled = false
        login_progress_bar.visibility = View.VISIBLE

        //Recuperando token
        usuario.token_push = FirebaseInstanceId.getInstance().token ?: ""
        // The Firebase token can be null before registration completes. It is then stored as an
        // empty string and the login proceeds anyway.
        if (usuario.token_push.isNotEmpty()) {
            println("IronDebug - TOKEN recebido")
        }

        val url = ConstantesService.instance.getLoginUrl(usuario)
        ApiService.instance.requestJson(this, url, object :
            ApiService.jsonCallBack {
            override fun success(response: JSONObject) {
                // The status match ignores case, and any value other than "ok" is treated as a
                // rejection. org.json getString and getInt throw JSONException when a key is
                // missing.
                val status: String = response.getString("status")

                if (status.equals("ok", true)) {

                    usuario.id = response.getInt("id").toString()
                    usuario.nome = response.getString("nome")
                    usuario.emp = response.getString("emp")
                    usuario.key = response.getString("key")
                    usuario.logo = response.getString("logo_emp")
                    // Only the integer 1 enables Gympass. Any other number counts as false.
                    usuario.hasGympass = (response.getInt("gympass") == 1)

                    login_progress_bar.visibility = View.INVISIBLE

                    // Gympass users are not saved until their token is validated, and the button
                    // stays disabled meanwhile.
                    if (usuario.hasGympass) {
                        showAlertGym()
                    } else {
                        saveUser()
                        enterApp()
                    }

                } else {
                    login_progress_bar.visibility = View.INVISIBLE
                    login_btn_entrar.isEnabled = true
                    // A refused password is not sent again by itself on the next resume
                    usuario.senha = ""

                    Toast.makeText(this@LoginActivity, "Email/Senha inválidos", Toast.LENGTH_LONG).show()
                }
            }

            override fun error(error: String) {
                login_btn_entrar.isEnabled = true
                login_progress_bar.visibility = View.INVISIBLE
                Toast.makeText(this@LoginActivity, error, Toast.LENGTH_LONG).show()
            }
        })
    }

    //Gympass
    //--------------
    internal fun showAlertGym() {
        // A token kept on the stored user skips the dialog and is validated directly. Otherwise
        // the user is prompted.
        if (usuario.token_gympass.isEmpty()) {

            val builder = AlertDialog.Builder(this)
                .setTitle("Gympass")
                .setMessage("Informe o seu Token de acesso")
                .setView(R.layout.alert_gympass)
                .setPositiveButton("Enviar", object : DialogInterface.OnClickListener {
                    override fun onClick(di: DialogInterface, which: Int) {
                        // The field comes from the alert_gympass layout set on this dialog. Empty
                        // input shows a toast and reopens the dialog through this same method, so
                        // prompting repeats until a token is entered or Cancel is pressed.
                        val token = (di as AlertDialog).findViewById<EditText>(R.id.login_token)
                        if (token != null && token.text.toString().length > 0) {
                            usuario.token_gympass = token.text.toString()
                            sendTokenGympass()
                        } else {
                            // Avisando que não foi informado token
                            Toast.makeText(this@LoginActivity, "Token obrigatório", Toast.LENGTH_SHORT).show()
                            this@LoginActivity.showAlertGym()
                        }
                    }

                })
                .setNegativeButton("Cancelar", object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        // Cancel only unlocks the button. The user is not saved and isLogged stays
                        // false.
                        login_btn_entrar.isEnabled = true
                    }

                })

            builder.show()
        } else {
            sendTokenGympass()
        }
    }

    private fun sendTokenGympass() {
        Toast.makeText(this, "Validando gympass", Toast.LENGTH_SHORT).show()

        login_progress_bar.visibility = View.VISIBLE

        val url = ConstantesService.instance.getGympassUrl(usuario)
        ApiService.instance.requestJson(this, url, object :
            ApiService.jsonCallBack {
            override fun success(response: JSONObject) {
                login_progress_bar.visibility = View.INVISIBLE

                // Unlike the login reply, here status is read as a JSON boolean.
                if (response.getBoolean("status")) {
                    saveUser()
                    enterApp()
                } else {
                    login_btn_entrar.isEnabled = true
                    // Clearing the rejected token makes the next attempt prompt again instead of
                    // resending it.
                    usuario.token_gympass = ""
                    AlertDialog.Builder(this@LoginActivity)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Informação")
                        .setMessage(response.getString("msg"))
                        .setPositiveButton("Fechar") { dialog, _ -> dialog.dismiss() }
                        .show()
                }
            }

            override fun error(error: String) {
                // The token is kept on network errors, so the next login sends it again without
                // prompting.
                login_btn_entrar.isEnabled = true
                login_progress_bar.visibility = View.INVISIBLE
                AlertDialog.Builder(this@LoginActivity)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Aviso")
                    .setMessage("Não foi possível completar a requisição de validar o Gympass, tente novamente em instantes.")
                    .setNegativeButton("Fechar", null)
                    .show()
            }
        })
    }

    internal fun saveUser() {
        val usuarioDB = UsuarioSQLite(this@LoginActivity)
        // Earlier stored users are removed before this one is added, so findLast in a later
        // onCreate returns this login.
        usuarioDB.deleteAll()
        usuarioDB.add(usuario)

        // The singleton is where the rest of the app reads the current user and login state.
        ConstantesService.instance.usuario = usuario
        ConstantesService.instance.isLogged = true
    }

    internal fun enterApp() {
        val intent = Intent(this, MainActivity::class.java)

        //Levo as mesmas informações recebidas do Sistema
        for (key in getIntent().extras?.keySet() ?: emptySet<String>()) {
            val value = getIntent()?.extras?.get(key)

            intent.putExtra(key, value.toString())
            Log.d("intent-extra-login", "Key: $key Value: $value")
        }

        this@LoginActivity.startActivity(intent)
        // Finishing removes the login screen, so Back from MainActivity does not return here.
        finish()
    }

    //Listener
    private val abrirCadastrar = View.OnClickListener {
        // Opens the paginaCadastro address in a web view titled "Cadastre-se".
        ConstantesService.instance.showWebView(this, ConstantesService.instance.paginaCadastro, "Cadastre-se")
    }

    private val abrirRecuperarSenha = View.OnClickListener {
        val recuperarSenhaIntent = Intent(this@LoginActivity, RecuperarSenhaActivity::class.java)
        // With CLEAR_TOP, if the screen already exists in the task, the activities above it are
        // closed instead of stacking a new one.
        recuperarSenhaIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(recuperarSenhaIntent)
    }

    //Menu Opcoes
    //---------------
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.popup_menu, menu)

        //Ocultando o primeiro item
        menu.getItem(0).isVisible = false

        // Requires popup_menu to have at least two items, the second holding a submenu. Otherwise
        // getItem or the submenu access fails.
        val menuOptions = menu.getItem(1).subMenu
        // These ids are matched literally in onOptionsItemSelected, so both places must change
        // together.
        menuOptions.add(0, 1110, 0, "Locais de Treino")
        menuOptions.add(0, 1111, 0, "Patrocionadores")
        menuOptions.add(0, 1112, 0, "Sobre Nós")

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == 1110) { //LOCAIS DE TREINO
            openLocaisTreino()
            return true
        } else if (item.itemId == 1111) { //Patrocinadores
            startActivity(Intent(this, PatrocinadoresActivity::class.java))
            return true
        } else if (item.itemId == 1112) { //Sobre Nós
            // The page id "8993" is passed through as is.
            ConstantesService.instance.showPaginaWebView(this, "8993")
            return true
        }

        // Any other item, including the menu's own entries, gets the default handling.
        return super.onOptionsItemSelected(item)
    }

    private fun openLocaisTreino(){
        val locaisIntent = Intent(this@LoginActivity, MainFragmentActivity::class.java)
        locaisIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The screen name from ConstantesService.Telas.LocaisTreino travels under the key
        // "nome_tela".
        locaisIntent.putExtra("nome_tela", ConstantesService.Telas.LocaisTreino.nome)

        startActivity(locaisIntent)
    }
}
