/*
 * Exercises the login screen against the web service of WebServiceTest, with company 100 set
 * before every test. It covers a normal login that saves the user and forwards the launch extras
 * to MainActivity, refused and blank input, and special characters in the credentials. It also
 * covers automatic login from a saved user, the token dialog some users must pass, the
 * registration link and the options menu.
 */
package br.com.cylazo

import android.content.DialogInterface
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.widget.Button
import android.widget.EditText
import br.com.cylazo.controllers.MainFragmentActivity
import br.com.cylazo.controllers.PatrocinadoresActivity
import br.com.cylazo.controllers.WebViewActivity
import br.com.cylazo.database.UsuarioSQLite
import br.com.cylazo.models.Usuario
import br.com.cylazo.services.ConstantesService
import controllers.MainActivity
import controllers.auth.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest : WebServiceTest() {

    /**
     * Runs before every test, so each request carries the company's emp and key.
     */
    @Before
    fun company() {
        ConstantesService.instance.emp = "100"
        ConstantesService.instance.key = "chave-100"
    }

    /**
     * Fills both fields and presses the button the way a user would, so the activity's own
     * validation runs before any request.
     */
    private fun entrar(activity: LoginActivity, email: String, senha: String) {
        activity.findViewById<EditText>(R.id.login_input_email).setText(email)
        activity.findViewById<EditText>(R.id.login_input_senha).setText(senha)
        activity.findViewById<Button>(R.id.login_btn_entrar).performClick()
    }

    @Test
    fun seedUserLogsInIsSavedAndMainOpensWithTheExtras() {
        val login = launch<LoginActivity>(Intent().putExtra("title", "Aviso"))
        entrar(login, "ana@exemplo.com", "ana123")

        val next = nextStarted(login)
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // The extra given to the login screen reaches MainActivity unchanged.
        assertEquals("Aviso", next.getStringExtra("title"))
        assertTrue(ConstantesService.instance.isLogged)
        assertEquals("1", ConstantesService.instance.usuario.id)
        val saved = UsuarioSQLite(login).findLast()!!
        assertEquals("ana@exemplo.com", saved.email)
        // The saved user carries the company value set in company().
        assertEquals("100", saved.emp)
    }

    @Test
    fun wrongPasswordAndEmptyFieldsAreRefused() {
        val login = launch<LoginActivity>()
        entrar(login, "ana@exemplo.com", "errada")
        waitFor("the refusal") { toast() == "Email/Senha inválidos" }
        // After a refused answer the button must be enabled again, or the user could not retry.
        assertTrue(login.findViewById<Button>(R.id.login_btn_entrar).isEnabled)
        assertFalse(ConstantesService.instance.isLogged)

        entrar(login, "", "ana123")
        // There is no wait here, because blank fields are refused at once, before any answer is
        // needed.
        assertEquals("Informe o seu Login", toast())
        // A password of a single space counts as empty.
        entrar(login, "ana@exemplo.com", " ")
        assertEquals("Informe a sua Senha", toast())
    }

    @Test
    fun symbolsInTheEmailAndPasswordReachTheServiceWhole() {
        val login = launch<LoginActivity>()
        // Unencoded, + would become a space and & would split the parameters. Logging in as user 3
        // shows both reached the service intact.
        entrar(login, "carla+corrida@exemplo.com", "c&rla +1#")
        assertEquals(MainActivity::class.java.name, nextStarted(login).component!!.className)
        assertEquals("3", ConstantesService.instance.usuario.id)
    }

    @Test
    fun savedUserLogsInAgainByItself() {
        // A user stored before launch makes the login screen continue to MainActivity without any
        // input.
        UsuarioSQLite(RuntimeEnvironment.getApplication()).add(Usuario().apply {
            id = "1"; email = "ana@exemplo.com"; senha = "ana123"
        })
        val login = launch<LoginActivity>()
        assertEquals(MainActivity::class.java.name, nextStarted(login).component!!.className)
    }

    /** Bruno, a Gympass user, logs in: the token dialog shows. */
    private fun tokenDialog(login: LoginActivity): AlertDialog {
        entrar(login, "bruno@exemplo.com", "bruno123")
        // The dialog shows only after the login answer arrives, so the test waits for it instead
        // of reading it at once.
        waitFor("the token dialog") { latestDialog()?.isShowing == true }
        return latestDialog() as AlertDialog
    }

    @Test
    fun gympassUserEntersWithTheirToken() {
        val login = launch<LoginActivity>()
        val dialog = tokenDialog(login)

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Token obrigatório", toast())

        // After the refusal, a dialog is showing again, and it is taken afresh from latestDialog
        // rather than through the first reference.
        val again = latestDialog() as AlertDialog
        again.findViewById<EditText>(R.id.login_token)!!.setText("GYM-2222")
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(MainActivity::class.java.name, nextStarted(login).component!!.className)
        // The accepted token is saved with the stored user.
        assertEquals("GYM-2222", UsuarioSQLite(login).findLast()!!.token_gympass)
    }

    @Test
    fun gympassWrongTokenShowsTheServiceMessage() {
        val login = launch<LoginActivity>()
        val dialog = tokenDialog(login)
        dialog.findViewById<EditText>(R.id.login_token)!!.setText("GYM-0000")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // Waiting for a showing dialog other than the token dialog picks up the one carrying the
        // service's refusal message.
        waitFor("the refusal") { latestDialog() != dialog && latestDialog()?.isShowing == true }
        assertEquals("Token Gympass inválido para este usuário", latestDialog()!!.message())
        assertFalse(ConstantesService.instance.isLogged)
    }

    @Test
    fun cadastreSeOpensTheRegistrationPage() {
        ConstantesService.instance.paginaCadastro = "http://portal.example/cadastro.php?emp=100"
        val login = launch<LoginActivity>()
        login.findViewById<Button>(R.id.loginCadastrarButton).performClick()
        val next = shadowOf(login).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, next.component!!.className)
        assertEquals("http://portal.example/cadastro.php?emp=100", next.getStringExtra("url"))
    }

    @Test
    fun optionsMenuOpensSponsorsAboutUsAndTrainingPlaces() {
        val login = launch<LoginActivity>()
        // Items are invoked by id through onOptionsItemSelected. Each nextStartedActivity read
        // takes the next intent off the queue, so it returns the one started by the call just
        // before.
        val options = login.optionsMenu().findItem(R.id.menu).subMenu

        login.onOptionsItemSelected(options.findItem(1111))
        assertEquals(PatrocinadoresActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)

        login.onOptionsItemSelected(options.findItem(1112))
        assertEquals("8993", shadowOf(login).nextStartedActivity.getStringExtra("pagina"))

        login.onOptionsItemSelected(options.findItem(1110))
        val locais = shadowOf(login).nextStartedActivity
        assertEquals(MainFragmentActivity::class.java.name, locais.component!!.className)
        assertEquals("Locais de Treino", locais.getStringExtra("nome_tela"))
    }
}
