/*
 * Room access to saved uploads: insert or overwrite one row, delete a row, empty the table, or
 * read every row.
 */
package com.tortavik.lens.helpers.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update

@Dao
interface DatabaseUploadDao {
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insert(obj: DatabaseUploadEntity): Long

    @Update(onConflict = OnConflictStrategy.IGNORE)
    fun update(obj: DatabaseUploadEntity)

    @Transaction
    fun upsert(obj: DatabaseUploadEntity) {
        val id = insert(obj)
        // With IGNORE, Room's insert returns -1 when a row with the same uploadId already exists,
        // so the object is then written over that row; the transaction keeps the insert and the
        // update together.
        if (id == -1L) {
            update(obj)
        }
    }
    @Delete
    fun delete(obj: DatabaseUploadEntity)

    @Query("DELETE FROM $DATABASE_TABLE_NAME")
    fun truncate()

    @Query("SELECT * FROM $DATABASE_TABLE_NAME")
    fun getAll(): List<DatabaseUploadEntity>
}
