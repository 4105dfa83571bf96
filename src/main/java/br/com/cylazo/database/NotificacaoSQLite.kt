/*
 * Stores notifications in the notificacoes table of the shared SQLiteHelper database and maps rows
 * to and from Notificacao objects. Each method opens its own readable or writable connection, runs
 * one statement and closes it before returning, so calls need no setup order and share no open
 * cursor. The read flag is kept as an INTEGER: it is written as 1 or 0 and read back as true only
 * when it equals 1. find, findLast and list read columns by position, which works because
 * queryCreate declares them in the same order as columns.
 */
package br.com.cylazo.database

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context

import br.com.cylazo.models.Notificacao

import java.util.ArrayList

class NotificacaoSQLite(context: Context) : SQLiteHelper(context) {

    companion object{
        private const val table = "notificacoes"
        /**
         * Order matters: find reads its cursor by index 0 to 4 in this order, and queryCreate
         * declares the table in the same order, so SELECT * in findLast and list yields the same
         * indexes.
         */
        private val columns = arrayOf("id", "nm_titulo", "nm_mensagem", "dt_mensagem", "fl_lido")

        private const val colId = "id"
        private const val colNmTitulo = "nm_titulo"
        private const val colNmMensagem = "nm_mensagem"
        private const val colData = "dt_mensagem"
        private const val colLido = "fl_lido"

        /**
         * Run by SQLiteHelper.execVersionOne; IF NOT EXISTS makes it do nothing when the table is
         * already there.
         */
        const val queryCreate = "CREATE TABLE IF NOT EXISTS notificacoes (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, nm_titulo TEXT, nm_mensagem TEXT, dt_mensagem TEXT, fl_lido INTEGER )"
        const val queryDrop = "DROP TABLE IF EXISTS notificacoes "
        const val queryAlter1 = "ALTER TABLE notificacoes ADD COLUMN id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL "
        const val queryAlter2 = "ALTER TABLE notificacoes ADD COLUMN dt_mensagem TEXT"
        const val queryAlter3 = "ALTER TABLE notificacoes ADD COLUMN fl_lido INTEGER"

    }

    fun add(item: Notificacao): Long {
        val db = writableDatabase

        val values: ContentValues = ContentValues()
        values.put(colNmTitulo, item.titulo)
        values.put(colNmMensagem, item.mensagem)
        values.put(colData, item.data)
        if(item.lido){
            values.put(colLido, 1)
        }else{
            values.put(colLido, 0)
        }

        // insert returns the new AUTOINCREMENT row id, or -1 if the row could not be inserted;
        // item.id is neither sent nor set from it.
        val id: Long = db.insert(table, null, values)
        db.close()

        return id
    }

    @SuppressLint("Recycle")
    fun find(id: Int): Notificacao? {
        val db = readableDatabase
        val cursor = db.query(table, columns, "$colId = ?", arrayOf(id.toString()), null, null, null, null)
        val count = cursor.count

        if (count > 0) {
            val item = Notificacao()

            cursor.moveToFirst()
            item.id = cursor.getInt(0)
            item.titulo = cursor.getString(1)
            item.mensagem = cursor.getString(2)
            item.data = cursor.getString(3)
            item.lido = cursor.getInt(4)==1

            cursor.close()
            db.close()
            return item
        } else {
            cursor.close()
            db.close()
            return null
        }
    }

    fun update(item: Notificacao): Int {
        val db = writableDatabase

        val values = ContentValues()
        values.put(colNmTitulo, item.titulo)
        values.put(colNmMensagem, item.mensagem)

        // Only title and message are sent, so dt_mensagem and fl_lido keep their stored values;
        // returns the number of rows matched by id, 0 when none.
        val count = db.update(table, values, "$colId = ?", arrayOf(item.id.toString()))
        db.close()
        return count
    }

    fun setLido(id: Int){
        val db = writableDatabase
        val values: ContentValues = ContentValues()
        values.put(colLido, 1)
        // Matching no row is not an error: the update just changes nothing and its count is
        // discarded.
        db.update(table, values, "$colId = ?", arrayOf(id.toString()))
        db.close()
    }

    fun delete(item: Notificacao) {
        val db = writableDatabase
        db.delete(table, "$colId = ?", arrayOf(item.id.toString()))
        db.close()
    }

    fun deleteAll() {
        val db = writableDatabase
        // Removes every row without dropping the table; with AUTOINCREMENT, new ids continue above
        // the highest id ever used rather than restarting at 1.
        db.execSQL("DELETE FROM $table")
        db.close()
    }

    fun findLast(): Notificacao? {
        val db = readableDatabase
        // Ids only grow under AUTOINCREMENT, so the highest id is the most recently inserted
        // notification, e.g. ids 3, 7, 9 return row 9.
        val cursor = db.rawQuery("SELECT * FROM $table ORDER BY $colId DESC LIMIT 1", null)
        val count = cursor.count

        if (count > 0) {
            val item = Notificacao()

            cursor.moveToFirst()
            item.id = cursor.getInt(0)
            item.titulo = cursor.getString(1)
            item.mensagem = cursor.getString(2)
            item.data = cursor.getString(3)
            item.lido = cursor.getInt(4)==1
            
            cursor.close()
            db.close()
            return item
        } else {
            cursor.close()
            db.close()
            return null
        }
    }

    fun list(): ArrayList<Notificacao> {
        val arrayList = ArrayList<Notificacao>()
        val db = readableDatabase
        val cursor = db.rawQuery("SELECT * FROM $table ORDER BY $colId DESC", null)
        val count = cursor.count

        // An empty table gives an empty list, never null; rows come newest first, so ids 1, 2, 5
        // give items 5, 2, 1.
        if (count > 0 && cursor.moveToFirst()) {
            do {
                val item = Notificacao()

                item.id = cursor.getInt(0)
                item.titulo = cursor.getString(1)
                item.mensagem = cursor.getString(2)
                item.data = cursor.getString(3)
                item.lido = cursor.getInt(4)==1

                arrayList.add(item)
            } while (cursor.moveToNext())
        }

        cursor.close()
        db.close()
        return arrayList
    }

    fun countNaoLidos(): Int {
        val db = readableDatabase
        // count(*) yields one row even on an empty table, so the else branch is only a guard; rows
        // whose fl_lido is NULL are not counted because NULL = 0 is not true.
        val cursor = db.rawQuery("SELECT count(*) FROM $table WHERE $colLido = 0", null)
        val count = cursor.count

        if (count > 0 && cursor.moveToFirst()) {
            val naoLidos = cursor.getInt(0)
            cursor.close()
            db.close()
            return naoLidos
        }else{
            cursor.close()
            db.close()
            return 0
        }
    }

}
