/*
 * Opens the one SQLite file behind AppDatabase and describes its single table, news_history_table,
 * to Room. createOpenHelper builds a RoomOpenHelper delegate that creates, drops, validates and
 * opens the schema, then passes it to the configured helper factory. The invalidation tracker
 * watches the same table, clearAllTables empties it, and getHistoryDao lazily builds one
 * HistoryDao_Impl bound to this database.
 */
package com.pelnelix.ventures.tm_qing_news.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.db.SupportSQLiteOpenHelper.Callback;
import android.arch.persistence.db.SupportSQLiteOpenHelper.Configuration;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.RoomOpenHelper.Delegate;
import android.arch.persistence.room.util.TableInfo;
import android.arch.persistence.room.util.TableInfo.Column;
import android.arch.persistence.room.util.TableInfo.ForeignKey;
import android.arch.persistence.room.util.TableInfo.Index;
import java.lang.IllegalStateException;
import java.lang.Override;
import java.lang.String;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Written by hand in the shape Room 1.1.1's compiler gives for AppDatabase (one table,
 * news_history_table, version 1), beside the generated HistoryDao_Impl.
 */
@SuppressWarnings("unchecked")
public class AppDatabase_Impl extends AppDatabase {
  /**
   * Volatile so the unlocked first read in getHistoryDao sees a DAO that another thread has fully
   * built.
   */
  private volatile HistoryDao _historyDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Room compares the identity hash stored in room_master_table with the first hash passed after
    // this delegate. The string inserted in createAllTables and that argument must therefore
    // change together whenever the schema changes.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // news_id is the primary key, so at most one row exists per news id. Both columns are NOT
        // NULL, matching the notNull flags checked in validateMigration.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `news_history_table` (`news_id` INTEGER NOT NULL, `create_time` INTEGER NOT NULL, PRIMARY KEY(`news_id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id keeps a single hash row, and INSERT OR REPLACE overwrites it on a rerun
        // instead of failing on the existing id.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"5d4f3a8e9c1b2a7f6e0d4c3b2a190817\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // room_master_table is left in place; the INSERT OR REPLACE in createAllTables rewrites
        // its hash row.
        _db.execSQL("DROP TABLE IF EXISTS `news_history_table`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered; otherwise each one is told of
        // creation in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set before the tracker starts and before any callback runs, so code that
        // reaches the database from onOpen finds it set.
        mDatabase = _db;
        // Ties table tracking to this connection so that observers learn of writes to
        // news_history_table.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The expected shape: news_id INTEGER NOT NULL at primary-key position 1, create_time
        // INTEGER NOT NULL outside the key (0), with no foreign keys and no indices.
        final HashMap<String, TableInfo.Column> _columnsNewsHistoryTable = new HashMap<String, TableInfo.Column>(2);
        _columnsNewsHistoryTable.put("news_id", new TableInfo.Column("news_id", "INTEGER", true, 1));
        _columnsNewsHistoryTable.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNewsHistoryTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNewsHistoryTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNewsHistoryTable = new TableInfo("news_history_table", _columnsNewsHistoryTable, _foreignKeysNewsHistoryTable, _indicesNewsHistoryTable);
        // The live schema is read and compared as a whole, so any difference in type, nullability,
        // key position, foreign keys or indices throws below.
        final TableInfo _existingNewsHistoryTable = TableInfo.read(_db, "news_history_table");
        if (! _infoNewsHistoryTable.equals(_existingNewsHistoryTable)) {
          throw new IllegalStateException("Migration didn't properly handle news_history_table(com.pelnelix.ventures.tm_qing_news.db.History).\n"
                  + " Expected:\n" + _infoNewsHistoryTable + "\n"
                  + " Found:\n" + _existingNewsHistoryTable);
        }
      }
    }, "5d4f3a8e9c1b2a7f6e0d4c3b2a190817", "a3c07e2b9f6d45e18c2b7a90d4e6f351");
    // Names the file and routes its create, open and upgrade events to the RoomOpenHelper above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only news_history_table is registered, so observers hear only of writes to that table.
    return new InvalidationTracker(this, "news_history_table");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, because the delete, checkpoint and VACUUM below can take
    // a while.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `news_history_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction ends, whether or not the delete succeeded. The full checkpoint
      // moves write-ahead-log pages into the main file. VACUUM, which SQLite rejects inside a
      // transaction, is skipped while an outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  HistoryDao getHistoryDao() {
    // The fast path skips the lock once the DAO exists; the second null test inside the lock stops
    // two racing threads from each building one.
    if (_historyDao != null) {
      return _historyDao;
    } else {
      synchronized(this) {
        if(_historyDao == null) {
          _historyDao = new HistoryDao_Impl(this);
        }
        return _historyDao;
      }
    }
  }
}
