/*
 * Implements the diary database on Room, with a single `entries` table at schema version 2.
 * createOpenHelper builds a RoomOpenHelper delegate that creates, drops, validates and opens the
 * table and forwards create, open and destructive-migration events to registered callbacks. It
 * then hands that delegate to the configured SQLite open helper factory. The invalidation tracker
 * watches `entries`, clearAllTables empties it inside a transaction, and getDiaryDao lazily builds
 * one shared EntryDaoImpl.
 */
package com.oblario.diary.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.oblario.diary.database.dao.DiaryDao;
import com.oblario.diary.database.dao.EntryDaoImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class DiamondDatabase_Impl extends DiamondDatabase {
  private volatile DiaryDao entryDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // 2 is the schema version. The first hash passed after the delegate matches the one stored in
    // room_master_table by createAllTables, which lets RoomOpenHelper check that an existing file
    // has this schema.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column is NOT NULL, and ids are assigned by AUTOINCREMENT, so deleted ids are not
        // handed out again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `entries` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` INTEGER NOT NULL, `title` TEXT NOT NULL, `mood` INTEGER NOT NULL, `text` TEXT NOT NULL, `images` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 of room_master_table holds the schema identity that later opens compare against.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e4b72ca8be128f8dd6648721ab3f8738')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // A destructive migration drops only `entries`; registered callbacks are notified after
        // the drop.
        _db.execSQL("DROP TABLE IF EXISTS `entries`");
        if (DiamondDatabase_Impl.this.mCallbacks != null) {
          int _size = DiamondDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            DiamondDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (DiamondDatabase_Impl.this.mCallbacks != null) {
          int _size = DiamondDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            DiamondDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database reference and invalidation tracker are set up before user callbacks run, so
        // callbacks see a ready database.
        DiamondDatabase_Impl.this.mDatabase = _db;
        DiamondDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (DiamondDatabase_Impl.this.mCallbacks != null) {
          int _size = DiamondDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            DiamondDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected description of `entries` and compares it with what TableInfo.read
        // finds. Any difference in a column's type, nullability or primary key position fails
        // validation, and the message includes both descriptions. Only id has primary key position
        // 1; the others have 0.
        final HashMap<String, TableInfo.Column> _columnsEntries = new HashMap<String, TableInfo.Column>(6);
        _columnsEntries.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsEntries.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, 1));
        _columnsEntries.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, 1));
        _columnsEntries.put("mood", new TableInfo.Column("mood", "INTEGER", true, 0, null, 1));
        _columnsEntries.put("text", new TableInfo.Column("text", "TEXT", true, 0, null, 1));
        _columnsEntries.put("images", new TableInfo.Column("images", "TEXT", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEntries = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEntries = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEntries = new TableInfo("entries", _columnsEntries, _foreignKeysEntries, _indicesEntries);
        final TableInfo _existingEntries = TableInfo.read(_db, "entries");
        if (! _infoEntries.equals(_existingEntries)) {
          return new RoomOpenHelper.ValidationResult(false, "entries(com.oblario.diary.database.entity.DiaryEntry).\n"
                  + " Expected:\n" + _infoEntries + "\n"
                  + " Found:\n" + _existingEntries);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "e4b72ca8be128f8dd6648721ab3f8738", "6fca0bdac6f8e72d73b27730ec255c56");
    // The file name comes from config; with a null name SQLite opens an in-memory database.
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so only writes to `entries` invalidate observers.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "entries");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread unless the configuration allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `entries`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run after the transaction ends, even when the delete failed.
      // VACUUM is skipped while an outer transaction is still open, because SQLite cannot vacuum
      // inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DiaryDao getDiaryDao() {
    // Double-checked locking on the volatile field: the fast path avoids synchronising, and the
    // second null check inside the lock ensures concurrent first calls still create a single
    // EntryDaoImpl.
    if (entryDao != null) {
      return entryDao;
    } else {
      synchronized(this) {
        if(entryDao == null) {
          entryDao = new EntryDaoImpl(this);
        }
        return entryDao;
      }
    }
  }
}
