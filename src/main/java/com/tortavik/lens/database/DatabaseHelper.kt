/*
 * Opens the SQLite file "TortavikLens.db" through OrmLite at schema version 1 and, the first time
 * the database is made, creates a table for each class in DatabaseClasses. The file location is
 * fixed when the helper is constructed, from the companion flag sExternal, which DatabaseProvider
 * sets just before asking for the helper.
 */
package com.tortavik.lens.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils
import com.tortavik.lens.R

/**
 * With sExternal false the name is just "TortavikLens.db" in the default database location; with
 * true it becomes the external files directory path plus "/TortavikLens.db".
 */
class DatabaseHelper(context: Context) : OrmLiteSqliteOpenHelper(context, (if (sExternal) context.getExternalFilesDir(null).toString() + "/" else "") + "TortavikLens.db", null, 1, R.raw.ormlite_config) {
    companion object {
        // When set, the database file is placed in the app's external files directory
        private var sExternal = false

        fun setSExternal(sExternal: Boolean) {
            DatabaseHelper.sExternal = sExternal
        }
    }

    private var forceFailure = false

    override fun onCreate(database: SQLiteDatabase, connectionSource: ConnectionSource) {
        try {
            // A creation failure is logged and rethrown, so the database is not marked as created
            // with tables missing.
            if (forceFailure) throw Exception("Unit test exception")
            for (tableClass in DatabaseClasses.classes) {
                Log.d(DatabaseHelper::class.java.simpleName, "creating " + tableClass.simpleName)
                TableUtils.createTable(connectionSource, tableClass)
            }
        } catch (ex: Exception) {
            Log.e(DatabaseHelper::class.java.simpleName, "Can't create database", ex)
            throw RuntimeException("Can't create database", ex)
        }
    }

    /**
     * Version changes only log, leaving existing tables and rows as they are.
     */
    override fun onUpgrade(database: SQLiteDatabase, connectionSource: ConnectionSource, oldVersion: Int, newVersion: Int) {
        Log.d("DatabaseHelper", "Database not supporting upgrade")
    }
}
