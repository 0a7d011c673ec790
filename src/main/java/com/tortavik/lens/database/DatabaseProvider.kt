/*
 * Holds the database for the whole process: init builds the single DatabaseProvider and
 * getInstance returns it afterwards. Construction sets DatabaseHelper's external flag, then gets
 * the helper from OpenHelperManager. Each property read looks up the DAO again and wraps it in a
 * new upload service.
 */
package com.tortavik.lens.database

import android.content.Context
import android.util.Log
import com.j256.ormlite.android.apptools.OpenHelperManager
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.dao.Dao

class DatabaseProvider(context: Context, external: Boolean) {
    companion object {
        private var instance: DatabaseProvider? = null

        fun getInstance(): DatabaseProvider {
            // Throws if init has not been called yet.
            return if (instance == null) throw RuntimeException("Database provider should be initialize prior to use") else instance!!
        }

        fun init(context: Context, external: Boolean) {
            // A repeated call replaces the previous instance.
            instance = DatabaseProvider(context, external)
        }
    }

    private val helper: DatabaseHelper

    private var forceFailure = false

    init {
        // Must run before getHelper, because DatabaseHelper reads the flag when it is constructed.
        DatabaseHelper.setSExternal(external)
        helper = OpenHelperManager.getHelper<OrmLiteSqliteOpenHelper>(context,
                DatabaseHelper::class.java) as DatabaseHelper
    }

    val dataBaseUploadDataService: DataBaseUploadDataService
        get() = DataBaseUploadDataService(databaseUploadTableDao)
    val databaseUploadTableDao: Dao<DatabaseUploadTable, String?>
        get() = try {
            if (forceFailure) throw Exception("Unit test exception")

            helper.getDao(DatabaseUploadTable::class.java)
        } catch (ex: Exception) {
            Log.e(DatabaseProvider::class.java.simpleName, "Can't create dao for PendingUploadData", ex)
            // The original exception is only logged; the thrown one carries no cause.
            throw RuntimeException("Can't work without database")
        }
}
