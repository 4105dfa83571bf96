/*
 * Opens the shared TreinoOnlineCylazo database at schema version 2 and creates or rebuilds its
 * tables; NotificacaoSQLite and UsuarioSQLite extend it, so both tables live in one file. Every
 * path that builds tables goes through execVersionOne, which runs each table's queryCreate.
 */
package br.com.cylazo.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

open class SQLiteHelper(context: Context) : SQLiteOpenHelper(context, dbName, null, dbVersion) {

    companion object{
        const val dbName = "TreinoOnlineCylazo"
        const val dbVersion = 2
    }


    override fun onCreate(db: SQLiteDatabase?) {
        Log.d("DATABASE: ", "ON CREATE DATABASE")
        println("DATABASE: ON CREATE DATABASE")
        execVersionOne(db!!)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        Log.d("DATABASE: ", "ON UPGRADE DATABASE")
        println("DATABASE: ON UPGRADE DATABASE")

        //diferencia de tabelas
        when(oldVersion){

            // From version 1 only notificacoes is dropped, so its rows are lost, while usuarios
            // keeps its rows because its CREATE uses IF NOT EXISTS. Any other old version only
            // logs and changes nothing.
            1 -> {
                Log.d("DATABASE: ", "CREATE TABLE -> $oldVersion TO $newVersion")
                println("DATABASE: CREATE TABLE -> $oldVersion TO $newVersion")
                db!!.execSQL("DROP TABLE IF EXISTS notificacoes ")

                execVersionOne(db)
            }
            else -> {
                Log.d("DATABASE: ", "INCORRECT VERSION TO UPGRADE -> $oldVersion TO $newVersion")
                println( "DATABASE: INCORRECT VERSION TO UPGRADE -> $oldVersion TO $newVersion")
            }
        }
    }

    override fun onDowngrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        Log.d("DATABASE: ", "ON downGRADE DATABASE")
        println("DATABASE: ON downGRADE DATABASE")

        //recriar as tabelas
        db!!.execSQL("DROP TABLE IF EXISTS notificacoes ")

        // Any downgrade drops notificacoes first, so its rows are lost, while an existing usuarios
        // table is left as it is.
        execVersionOne(db)
    }

    private fun execVersionOne(db: SQLiteDatabase){
        Log.d("DATABASE: ", "VERSION 1 WAS EXECUTED")
        println("DATABASE: VERSION 1 WAS EXECUTED")

        db.execSQL(UsuarioSQLite.queryCreate)
        db.execSQL(NotificacaoSQLite.queryCreate)
    }

}
