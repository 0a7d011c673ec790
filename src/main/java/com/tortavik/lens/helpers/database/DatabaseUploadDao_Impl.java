/*
 * Persists upload records, four string columns keyed by uploadId, through Room on top of SQLite.
 * The constructor prepares one statement adapter per kind of write plus a shared truncate
 * statement. Each public write then runs inside a transaction on the shared __db and commits only
 * if no exception escapes before setTransactionSuccessful. insert, update and delete map entity
 * fields to positional parameters with explicit NULLs, and getAll maps result columns back by
 * position. The column order in each SQL string must therefore stay aligned with each bind or
 * read. upsert wraps the interface's default logic in one outer transaction.
 */
package com.tortavik.lens.helpers.database;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DatabaseUploadDao_Impl implements DatabaseUploadDao {
  private final RoomDatabase __db;

  // Reused for every insert. OR IGNORE means a clashing row is skipped rather than replaced or
  // raised as an error.
  private final EntityInsertionAdapter<DatabaseUploadEntity> __insertionAdapterOfDatabaseUploadEntity;

  private final EntityDeletionOrUpdateAdapter<DatabaseUploadEntity> __deletionAdapterOfDatabaseUploadEntity;

  private final EntityDeletionOrUpdateAdapter<DatabaseUploadEntity> __updateAdapterOfDatabaseUploadEntity;

  private final SharedSQLiteStatement __preparedStmtOfTruncate;

  public DatabaseUploadDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDatabaseUploadEntity = new EntityInsertionAdapter<DatabaseUploadEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR IGNORE INTO `DatabaseUploadEntity` (`uploadId`,`file_name`,`data_string`,`files_list`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          final DatabaseUploadEntity entity) {
        // Each nullable getter is bound as NULL or as text at its placeholder. Positions 1 to 4
        // follow the column list in the query, so adding a column means adding a placeholder and a
        // bind in the same slot.
        if (entity.getUploadId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUploadId());
        }
        if (entity.getFileName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getFileName());
        }
        if (entity.getDataString() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getDataString());
        }
        if (entity.getFilesList() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getFilesList());
        }
      }
    };
    this.__deletionAdapterOfDatabaseUploadEntity = new EntityDeletionOrUpdateAdapter<DatabaseUploadEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Rows are matched by uploadId only. With a null uploadId, position 1 is NULL, and `=
        // NULL` matches no row in SQL, so nothing is deleted.
        return "DELETE FROM `DatabaseUploadEntity` WHERE `uploadId` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          final DatabaseUploadEntity entity) {
        if (entity.getUploadId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUploadId());
        }
      }
    };
    this.__updateAdapterOfDatabaseUploadEntity = new EntityDeletionOrUpdateAdapter<DatabaseUploadEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // OR ABORT undoes just this statement on a constraint clash. The exception then leaves
        // update without setTransactionSuccessful, so endTransaction rolls the transaction back.
        return "UPDATE OR ABORT `DatabaseUploadEntity` SET `uploadId` = ?,`file_name` = ?,`data_string` = ?,`files_list` = ? WHERE `uploadId` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          final DatabaseUploadEntity entity) {
        if (entity.getUploadId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.getUploadId());
        }
        if (entity.getFileName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getFileName());
        }
        if (entity.getDataString() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getDataString());
        }
        if (entity.getFilesList() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getFilesList());
        }
        // uploadId is bound twice: position 1 writes it and position 5 finds the row, so the key
        // itself never changes. An entity whose uploadId is not stored updates zero rows without
        // error.
        if (entity.getUploadId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getUploadId());
        }
      }
    };
    this.__preparedStmtOfTruncate = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // SQLite table names ignore case, so the lowercase name targets the same table. With no
        // WHERE clause, every row is removed.
        final String _query = "DELETE FROM databaseuploadentity";
        return _query;
      }
    };
  }

  @Override
  public long insert(final DatabaseUploadEntity task) {
    // Room check that rejects this blocking call while a suspending transaction is active.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the SQLite rowid of the new row, not uploadId. When OR IGNORE skips a conflicting
      // row, the result is -1.
      final long _result = __insertionAdapterOfDatabaseUploadEntity.insertAndReturnId(task);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final DatabaseUploadEntity task) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle reports how many rows changed, but the count is dropped here, so deleting an absent
      // row looks the same as deleting one that exists.
      __deletionAdapterOfDatabaseUploadEntity.handle(task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final DatabaseUploadEntity task) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // As with delete, an update that changes zero rows is not reported to the caller.
      __updateAdapterOfDatabaseUploadEntity.handle(task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void upsert(final DatabaseUploadEntity task) {
    // Unlike the other writes, there is no suspending-transaction check here. Calls the default
    // upsert makes through this instance begin nested transactions that commit only when this
    // outer one does, and they roll back together on failure.
    __db.beginTransaction();
    try {
      DatabaseUploadDao.DefaultImpls.upsert(DatabaseUploadDao_Impl.this, task);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void truncate() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is borrowed before the transaction and returned in the outer finally,
    // so it is released even when the delete or the commit throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfTruncate.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfTruncate.release(_stmt);
    }
  }

  @Override
  public List<DatabaseUploadEntity> getAll() {
    final String _sql = "SELECT `databaseuploadentity`.`uploadId` AS `uploadId`, `databaseuploadentity`.`file_name` AS `file_name`, `databaseuploadentity`.`data_string` AS `data_string`, `databaseuploadentity`.`files_list` AS `files_list` FROM databaseuploadentity";
    // Zero bind arguments, since the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false and null mean the cursor is not copied and no cancellation signal is used.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Presized from the row count; an empty table yields an empty list, never null.
      final List<DatabaseUploadEntity> _result = new ArrayList<DatabaseUploadEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DatabaseUploadEntity _item;
        _item = new DatabaseUploadEntity();
        // Indexes 0 to 3 follow the SELECT column order instead of named column lookups, so
        // reordering the SELECT means reordering these reads.
        if (_cursor.isNull(0)) {
          _item.setUploadId(null);
        } else {
          _item.setUploadId(_cursor.getString(0));
        }
        if (_cursor.isNull(1)) {
          _item.setFileName(null);
        } else {
          _item.setFileName(_cursor.getString(1));
        }
        if (_cursor.isNull(2)) {
          _item.setDataString(null);
        } else {
          _item.setDataString(_cursor.getString(2));
        }
        if (_cursor.isNull(3)) {
          _item.setFilesList(null);
        } else {
          _item.setFilesList(_cursor.getString(3));
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if a setter throws partway through
      // the loop.
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // Always empty, because every column is bound and read as a string and so no type converters
    // are required.
    return Collections.emptyList();
  }
}
