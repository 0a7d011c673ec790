/*
 * Room database at schema version 3 with a single table of upload entities, reached through
 * databaseUploadDao.
 */
package com.tortavik.lens.helpers.database

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = [DatabaseUploadEntity::class], version = 3, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun databaseUploadDao(): DatabaseUploadDao
}
