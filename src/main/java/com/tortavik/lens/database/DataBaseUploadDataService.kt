/*
 * Stores, lists and deletes pending upload rows through one DAO keyed by upload id, printing read
 * and delete errors instead of throwing.
 */
package com.tortavik.lens.database

import com.j256.ormlite.dao.Dao

class DataBaseUploadDataService(private val databaseUploadTableDao: Dao<DatabaseUploadTable, String?>) {
    private var forceFailure = false

    fun addNewPendingRequest(newItem: DatabaseUploadTable) {
        // A row with the same uploadId is replaced, not duplicated.
        databaseUploadTableDao.createOrUpdate(newItem)
    }

    fun getDatabaseRequests(): List<DatabaseUploadTable> {
        return try {
            if (forceFailure) throw Exception("Unit test exception")

            databaseUploadTableDao.queryForAll()
        } catch (ex: Exception) {
            ex.printStackTrace()
            // A failed query yields an empty list, so callers see no pending requests.
            ArrayList()
        }
    }

    fun removePendingRequestsData(requestId: String) {
        try {
            if (forceFailure) throw Exception("Unit test exception")

            databaseUploadTableDao.deleteById(requestId)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
