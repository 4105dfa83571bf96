/*
 * Robolectric tests for the SQLite layer: NotificacaoSQLite, UsuarioSQLite, and what SQLiteHelper
 * does with an older database file. Every helper is built on the application from
 * RuntimeEnvironment, so it opens the database file found by name through SQLiteHelper.dbName. The
 * upgrade test writes a version-1 file by hand before any helper opens it.
 */
package br.com.cylazo

import android.database.sqlite.SQLiteDatabase
import br.com.cylazo.database.NotificacaoSQLite
import br.com.cylazo.database.SQLiteHelper
import br.com.cylazo.database.UsuarioSQLite
import br.com.cylazo.models.Notificacao
import br.com.cylazo.models.Usuario
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun notificacoesAddListReadAndDelete() {
        val db = NotificacaoSQLite(app)
        // add returns the new row id, which is narrowed to Int for setLido and delete.
        val primeira = db.add(Notificacao(0, "Primeira", "a", "01/12/2026", false)).toInt()
        val segunda = db.add(Notificacao(0, "Segunda", "b", "02/12/2026", false)).toInt()
        db.add(Notificacao(0, "Lida", "c", "03/12/2026", true))

        // Ids and dates both rise with insertion here, so the newest row comes first whichever of
        // the two list() sorts by.
        assertEquals(listOf("Lida", "Segunda", "Primeira"), db.list().map { it.titulo })
        // Two of the three rows were added with lido false.
        assertEquals(2, db.countNaoLidos())
        db.setLido(segunda)
        assertEquals(1, db.countNaoLidos())
        assertTrue(db.list().single { it.id == segunda }.lido)
        assertEquals("01/12/2026", db.list().single { it.id == primeira }.data)

        // Only the id matters for delete; the title and the message are empty.
        db.delete(Notificacao(primeira, "", ""))
        assertEquals(listOf("Lida", "Segunda"), db.list().map { it.titulo })
    }

    @Test
    fun usuarioIsReadBackWhole() {
        val db = UsuarioSQLite(app)
        // An empty table gives null, not a blank Usuario.
        assertNull(db.findLast())
        // The first user fills only id, email and senha; findLast must still return the second,
        // complete one.
        db.add(Usuario().apply { id = "1"; email = "ana@exemplo.com"; senha = "ana123" })
        db.add(Usuario().apply {
            id = "2"; nome = "Bruno Lima"; email = "bruno@exemplo.com"; senha = "bruno123"; nome_emp = "Assessoria"
            logo = "http://api.example/logo.png"; key = "chave-100"; emp = "100"; token_push = "push"
            registrado = true; token_gympass = "GYM-2222"
        })
        val last = db.findLast()!!
        assertEquals(listOf("2", "bruno@exemplo.com", "bruno123", "Bruno Lima", "Assessoria", "http://api.example/logo.png", "chave-100", "100"),
                listOf(last.id, last.email, last.senha, last.nome, last.nome_emp, last.logo, last.key, last.emp))
        assertTrue(last.registrado)
        assertEquals("GYM-2222", last.token_gympass)
    }

    @Test
    fun upgradeFromVersionOneRecreatesTheNotifications() {
        val path = app.getDatabasePath(SQLiteHelper.dbName)
        path.parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(path, null).apply {
            // The version-1 notifications table has only a title and a message, with no id and no
            // read flag.
            execSQL("CREATE TABLE notificacoes (nm_titulo TEXT, nm_mensagem TEXT)")
            execSQL("INSERT INTO notificacoes VALUES ('antiga', 'v1')")
            execSQL(UsuarioSQLite.queryCreate)
            // The file is marked as version 1 before the helper first opens it.
            version = 1
            close()
        }

        val db = NotificacaoSQLite(app)
        // The old row is gone, so the notifications table was recreated rather than migrated.
        assertTrue(db.list().isEmpty())
        db.add(Notificacao(0, "nova", "v2", "01/12/2026", false))
        assertEquals(1, db.countNaoLidos())
        // The recreated table has the read flag, and the new row reads back as unread.
        assertFalse(db.list().single().lido)
    }
}
