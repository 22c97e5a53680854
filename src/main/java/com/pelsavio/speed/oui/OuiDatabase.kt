/*
 * Looks up a vendor name in a read-only SQLite file named oui.db in the app's files directory,
 * using a MAC address prefix as the key. lookupVendor gets the shared handle from getDatabase,
 * which opens the file only when the handle is absent or closed. lookupVendor then queries the
 * file and closes it, so every lookup reopens the file.
 */
package com.pelsavio.speed.oui

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.pelsavio.speed.model.WifiDevice
import java.io.File

class OuiDatabase  {

    private var database: SQLiteDatabase? = null
    private val nicTable = "TBNIC"
    private val selectNameSql = "select name from nic where mac=?"
    private val insertNicSql =
        "insert or replace into nic (name,mac) values (?,?)"
    private val deleteNicSql = "delete from nic where mac=?"
    private val selectVendorSql = "select vendor from oui where mac=?"
    @Synchronized
    fun nameFor(host: WifiDevice): String? {
        return null
    }

    /**
     * Returns null without creating anything when the file is missing or empty, or when opening it
     * throws.
     */
    fun openDatabase(dbName: String, flags: Int): SQLiteDatabase? {
        var db: SQLiteDatabase? = null
        try {
            val dbFile = File(dbName)
            if (dbFile.exists() && dbFile.length() > 0) {
                db = SQLiteDatabase.openDatabase(dbName, null, flags)
            }
        } catch (e: Exception) {
        }
        return db
    }

    @Synchronized
    private fun getDatabase(context: Context): SQLiteDatabase? {
        if (database == null || !database!!.isOpen) {
            database = openDatabase(
                context.filesDir.absolutePath + "/" + "oui.db",
                SQLiteDatabase.OPEN_READONLY or SQLiteDatabase.NO_LOCALIZED_COLLATORS
            )
        }
        return database
    }

    /**
     * For "00:1a:2b:3c:4d:5e" the query key is "001A2B". A shorter address makes substring throw,
     * which is caught, so the method returns "Unknown".
     */
    fun lookupVendor(context: Context, hw: String): String {
        var vendor:String = "Unknown"
        database = getDatabase(context)
        if (database != null) {
            try{
            // The OUI prefix is the first six hex digits of the MAC address
            var query = database!!.rawQuery(
                selectVendorSql, arrayOf(hw.replace(":", "").substring(0, 6).toUpperCase())
            )
            query.use { if (it.moveToFirst()) vendor = it.getString(0) }
            }catch (e: Exception){}
            finally {
                // Runs after both success and failure, so getDatabase must reopen the file on the
                // next call.
                database?.close()
            }
        }
        return vendor
    }

}
