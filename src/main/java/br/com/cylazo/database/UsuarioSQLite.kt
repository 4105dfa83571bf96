/*
 * Stores user records in the usuarios table of the shared SQLiteHelper database and maps them to
 * and from Usuario objects. Rows are addressed by id_usuario, which holds Usuario.id, while a
 * separate AUTOINCREMENT id column only orders rows for findLast. add and update build the same
 * set of values, turning registrado into 1 or 0 and writing an empty token when hasToken() is
 * false. Each method opens and closes its own connection, and reads map cursor columns by
 * position, so find and findLast use indexes offset by one from each other.
 */
package br.com.cylazo.database

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context

import br.com.cylazo.models.Usuario

class UsuarioSQLite(context: Context) : SQLiteHelper(context) {

    companion object{
        private const val table = "usuarios"
        /**
         * The order here fixes the indexes that find reads, starting with id_usuario at 0.
         */
        private val columns = arrayOf("id_usuario","nm_email", "nm_senha", "nm_usuario", "nm_emp", "nm_url_logo", "nm_key", "id_emp", "nm_token", "fl_registrado", "nm_token_gympass")
        private const val colIdUser = "id_usuario"
        private const val colNmEmail = "nm_email"
        private const val colNmSenha = "nm_senha"
        private const val colNmUsuario = "nm_usuario"
        private const val colNmEmp = "nm_emp"
        private const val colNmUrlLogo = "nm_url_logo"
        private const val colNmKey = "nm_key"
        private const val colIdEmp = "id_emp"
        private const val colNmToken = "nm_token"
        private const val colFlRegistrado = "fl_registrado"
        private const val colNmTokenGympass = "nm_token_gympass"

        /**
         * id is declared first, so SELECT * puts id_usuario at index 1, one above its index in
         * columns.
         */
        const val queryCreate = "CREATE TABLE IF NOT EXISTS usuarios (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, id_usuario INTEGER, nm_email TEXT, nm_senha TEXT, nm_usuario TEXT, nm_emp TEXT, nm_url_logo TEXT, nm_key TEXT, id_emp INTEGER, nm_token TEXT, fl_registrado INTEGER,nm_token_gympass TEXT )"
    }

    fun add(usuario: Usuario): Long {
        val db = writableDatabase

        val values: ContentValues = ContentValues()
        values.put(colIdUser, usuario.id)
        values.put(colNmEmail, usuario.email)
        values.put(colNmSenha, usuario.senha)
        values.put(colNmUsuario, usuario.nome)
        values.put(colNmEmp, usuario.nome_emp)
        values.put(colNmUrlLogo, usuario.logo)
        values.put(colNmKey, usuario.key)
        values.put(colIdEmp, usuario.emp)
        if (usuario.registrado) {
            values.put(colFlRegistrado, 1)
        }else{
            values.put(colFlRegistrado, 0)
        }
        values.put(colNmTokenGympass, usuario.token_gympass)
        // When hasToken() is false, nm_token holds an empty string instead of token_push.
        if(usuario.hasToken()){
            values.put(colNmToken, usuario.token_push)
        }else{
            values.put(colNmToken, "")
        }

        val id: Long = db.insert(table, null, values)
        db.close()

        return id
    }

    @SuppressLint("Recycle")
    fun find(id: Int): Usuario? {
        val db = readableDatabase
        // Selects by id_usuario; if several rows share that value, only the first cursor row is
        // read.
        val cursor = db.query(table, columns, "$colIdUser = ?", arrayOf(id.toString()), null, null, null, null)
        val count = cursor.count

        if (count > 0) {
            val usuario = Usuario()

            // indexes follow the order of "columns", which has no "id" column
            cursor.moveToFirst()
            usuario.id = cursor.getString(0)
            usuario.email = cursor.getString(1)
            usuario.senha = cursor.getString(2)
            usuario.nome = cursor.getString(3)
            usuario.nome_emp = cursor.getString(4)
            usuario.logo = cursor.getString(5)
            usuario.key = cursor.getString(6)
            usuario.emp = cursor.getString(7)
            // Index 8 (nm_token) is skipped, so token_push is not set from the row; index 9 is
            // fl_registrado, read as true only when it is 1.
            usuario.registrado =  cursor.getInt(9)==1
            usuario.token_gympass = cursor.getString(10)

            cursor.close()
            db.close()
            return usuario
        } else {
            cursor.close()
            db.close()
            return null
        }
    }

    fun update(usuario: Usuario): Int {
        val db = writableDatabase

        val values = ContentValues()
        values.put(colIdUser, usuario.id)
        values.put(colNmEmail, usuario.email)
        values.put(colNmSenha, usuario.senha)
        values.put(colNmUsuario, usuario.nome)
        values.put(colNmEmp, usuario.nome_emp)
        values.put(colNmUrlLogo, usuario.logo)
        values.put(colNmKey, usuario.key)
        values.put(colIdEmp, usuario.emp)
        if (usuario.registrado) {
            values.put(colFlRegistrado, 1)
        }else{
            values.put(colFlRegistrado, 0)
        }
        values.put(colNmTokenGympass, usuario.token_gympass)
        if(usuario.hasToken()){
            values.put(colNmToken, usuario.token_push)
        }else{
            values.put(colNmToken, "")
        }

        // Matches every row whose id_usuario equals usuario.id and overwrites all columns but the
        // internal id; returns how many rows were affected, 0 when none match.
        val count = db.update(table, values, "$colIdUser = ?", arrayOf(usuario.id))
        db.close()
        return count
    }

    fun delete(usuario: Usuario) {
        val db = writableDatabase
        // Removes every row with that id_usuario, not only the newest.
        db.delete(table, "$colIdUser = ?", arrayOf(usuario.id))
        db.close()
    }

    fun deleteAll() {
        val db = writableDatabase
        // Clears all users; the AUTOINCREMENT counter is kept, so rows added later still sort
        // after earlier ones in findLast.
        db.execSQL("DELETE FROM $table")
        db.close()
    }

    fun findLast(): Usuario? {
        val db = readableDatabase
        // Returns the last inserted row by internal id, whatever its id_usuario; e.g. after adding
        // users 10 and then 4, findLast yields user 4.
        val cursor = db.rawQuery("SELECT * FROM $table ORDER BY id DESC LIMIT 1", null)
        val count = cursor.count

        if (count > 0) {
            val usuario = Usuario()

            cursor.moveToFirst()
            usuario.id = cursor.getString(1)
            usuario.email = cursor.getString(2)
            usuario.senha = cursor.getString(3)
            usuario.nome = cursor.getString(4)
            usuario.nome_emp = cursor.getString(5)
            usuario.logo = cursor.getString(6)
            usuario.key = cursor.getString(7)
            usuario.emp = cursor.getString(8)
            // With id at index 0, every field sits one higher than in find: fl_registrado at 10,
            // nm_token_gympass at 11, and nm_token at 9 is again not read.
            usuario.registrado =  cursor.getInt(10)==1
            usuario.token_gympass = cursor.getString(11)

            cursor.close()
            db.close()
            return usuario
        } else {
            cursor.close()
            db.close()
            return null
        }
    }
}
