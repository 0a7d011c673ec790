/*
 * Builds and opens the upload database and hands out its one DAO. createOpenHelper wraps a
 * RoomOpenHelper delegate that creates, validates and drops the DatabaseUploadEntity table, and
 * the configured SQLite factory turns that callback into the open helper Room uses for every
 * query. The invalidation tracker watches the same table, so observers learn of writes made
 * through DatabaseUploadDao_Impl. The table name, column names and types here must stay in step
 * with that DAO's SQL and with onValidateSchema, or opening an existing file fails validation.
 */
package com.tortavik.lens.helpers.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's implementation of AppDatabase, in the shape Room's compiler generates: the schema of
 * DatabaseUploadEntity as DatabaseUploadDao_Impl reads and writes it.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Built on first request by databaseUploadDao; volatile so a thread that skips the lock still
  // sees a fully built instance.
  private volatile DatabaseUploadDao _databaseUploadDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // Schema version 3 goes to the delegate, and the identity hash string appears three times: in
    // the room_master_table insert and in both trailing arguments. All copies must match, since on
    // open the stored hash is compared with them and a mismatch stops Room from using the file.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // uploadId is the primary key, so a second row with the same id hits the key constraint
        // and the DAO's insert decides whether it replaces or fails; the other three columns
        // accept null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `DatabaseUploadEntity` (`uploadId` TEXT NOT NULL, `file_name` TEXT, `data_string` TEXT, `files_list` TEXT, PRIMARY KEY(`uploadId`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2aeaf0227af48537795c0573b14956a6')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Runs when Room falls back to destructive migration: the table and every queued upload
        // row are lost, then each registered callback is told.
        db.execSQL("DROP TABLE IF EXISTS `DatabaseUploadEntity`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // mDatabase is set before the tracker is initialised, so the tracker's setup and the
        // callbacks below already see the open database.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsDatabaseUploadEntity = new HashMap<String, TableInfo.Column>(4);
        // Expected shape: only uploadId is not-null and sits at primary key position 1; the other
        // columns are nullable and outside the key.
        _columnsDatabaseUploadEntity.put("uploadId", new TableInfo.Column("uploadId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatabaseUploadEntity.put("file_name", new TableInfo.Column("file_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatabaseUploadEntity.put("data_string", new TableInfo.Column("data_string", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDatabaseUploadEntity.put("files_list", new TableInfo.Column("files_list", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDatabaseUploadEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDatabaseUploadEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDatabaseUploadEntity = new TableInfo("DatabaseUploadEntity", _columnsDatabaseUploadEntity, _foreignKeysDatabaseUploadEntity, _indicesDatabaseUploadEntity);
        final TableInfo _existingDatabaseUploadEntity = TableInfo.read(db, "DatabaseUploadEntity");
        // TableInfo.equals compares columns, foreign keys and indices; a file whose table lacks
        // files_list reads back three columns, fails here, and the result carries both
        // descriptions for Room's error.
        if (!_infoDatabaseUploadEntity.equals(_existingDatabaseUploadEntity)) {
          return new RoomOpenHelper.ValidationResult(false, "DatabaseUploadEntity(com.tortavik.lens.helpers.database.DatabaseUploadEntity).\n"
                  + " Expected:\n" + _infoDatabaseUploadEntity + "\n"
                  + " Found:\n" + _existingDatabaseUploadEntity);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "2aeaf0227af48537795c0573b14956a6", "2aeaf0227af48537795c0573b14956a6");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only this table is tracked, with no shadow or view tables to map.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "DatabaseUploadEntity");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, as the delete, checkpoint and VACUUM below block on disk.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `DatabaseUploadEntity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The full WAL checkpoint moves the deletions into the main file before VACUUM shrinks it;
      // VACUUM is skipped while an outer transaction is still open, because SQLite refuses VACUUM
      // inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Room checks this map against the converters given to its builder, so the DAO's required
    // converter classes must be supplied there.
    _typeConvertersMap.put(DatabaseUploadDao.class, DatabaseUploadDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    // Empty: there are no auto-migrations, so schema changes depend on migrations added to the
    // builder or on destructive fallback.
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public DatabaseUploadDao databaseUploadDao() {
    if (_databaseUploadDao != null) {
      return _databaseUploadDao;
    } else {
      // The second null check under the lock keeps two racing threads from each building a DAO.
      synchronized(this) {
        if(_databaseUploadDao == null) {
          _databaseUploadDao = new DatabaseUploadDao_Impl(this);
        }
        return _databaseUploadDao;
      }
    }
  }
}
