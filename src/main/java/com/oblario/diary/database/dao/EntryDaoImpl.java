/*
 * Implements the diary-entry data access on a Room database. Writes go through four prepared
 * statements whose placeholders are bound from a DiaryEntry, and each write runs in its own
 * transaction that commits only if the statement returns normally. Reads bind their arguments once
 * and return LiveData that reruns the query whenever the entries table is invalidated. Every read
 * maps rows to a DiaryEntry the same way and sets the id after construction. One Converters
 * instance is shared by all of them, turning dates into nullable Long values and the image list
 * into a String, and back again.
 */
package com.oblario.diary.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import com.oblario.diary.database.Converters;
import com.oblario.diary.database.entity.DiaryEntry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

public final class EntryDaoImpl implements DiaryDao {
  private final RoomDatabase database;
  /**
   * Used by both insert and insertAll; its statement writes every column, so all six placeholders
   * are bound on each call.
   */
  private final EntityInsertionAdapter<DiaryEntry> insertAdapter;
  private final EntityDeletionOrUpdateAdapter<DiaryEntry> deleteAdapter;
  private final EntityDeletionOrUpdateAdapter<DiaryEntry> updateAdapter;

  /**
   * Borrowed with acquire and handed back with release around each deleteAll, so one compiled
   * statement is reused instead of prepared per call.
   */
  private final SharedSQLiteStatement deleteAllStatement;

  /**
   * One converter serves both directions: the bind methods write through it and every query's call
   * method reads back through it, so a stored value is read back by the matching reverse
   * conversion.
   */
  private final Converters converter = new Converters();

  public EntryDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<DiaryEntry>(database) {
      @Override
      public String createQuery() {
        // nullif turns a bound id of 0 into NULL, so an entry whose id is still 0 is written
        // without an explicit key; any other id is written as given, and OR REPLACE resolves a
        // uniqueness conflict by replacing the conflicting row instead of failing.
        return "INSERT OR REPLACE INTO `entries` (`id`,`date`,`title`,`mood`,`text`,`images`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final DiaryEntry entry) {
        // Placeholder order follows the column list above: id, date, title, mood, text and images
        // at positions 1 to 6.
        statement.bindLong(1, entry.getEntryId());
        final Long _tmp;
        // bindLong takes a primitive long, so passing a null Long would throw when unboxed; the
        // null check binds SQL NULL instead.
        _tmp = converter.dateToTimestamp(entry.getDate());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, _tmp);
        }
        if (entry.getTitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entry.getTitle());
        }
        // Mood is a primitive int, so it is always bound as a number and needs no null check.
        statement.bindLong(4, entry.getMood());
        if (entry.getText() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entry.getText());
        }
        final String _tmp_1;
        // The image list is stored as one String column; a null result from the converter is bound
        // as NULL.
        _tmp_1 = converter.listToJson(entry.getImages());
        if (_tmp_1 == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp_1);
        }
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<DiaryEntry>(database) {
      @Override
      public String createQuery() {
        // Only the id is used to find the row; the other fields of the passed entry are ignored.
        return "DELETE FROM `entries` WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final DiaryEntry entry) {
        statement.bindLong(1, entry.getEntryId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<DiaryEntry>(database) {
      @Override
      public String createQuery() {
        // Every column is rewritten from the entry and the row is matched by its id; OR ABORT
        // makes a constraint conflict fail the statement, so the exception skips
        // setTransactionSuccessful and nothing is committed.
        return "UPDATE OR ABORT `entries` SET `id` = ?,`date` = ?,`title` = ?,`mood` = ?,`text` = ?,`images` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final DiaryEntry entry) {
        statement.bindLong(1, entry.getEntryId());
        final Long _tmp;
        _tmp = converter.dateToTimestamp(entry.getDate());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, _tmp);
        }
        if (entry.getTitle() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entry.getTitle());
        }
        statement.bindLong(4, entry.getMood());
        if (entry.getText() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entry.getText());
        }
        final String _tmp_1;
        _tmp_1 = converter.listToJson(entry.getImages());
        if (_tmp_1 == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, _tmp_1);
        }
        // Position 7 feeds the WHERE clause with the same id that is bound at position 1, so the
        // row keeps its id and update cannot change it.
        statement.bindLong(7, entry.getEntryId());
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // With no WHERE clause every row of entries is removed; the statement has no placeholders,
        // so nothing is bound before it runs.
        final String _query = "DELETE FROM entries";
        return _query;
      }
    };
  }

  /**
   * The insert sits inside try so the finally step runs even when it throws. setTransactionSuccessful() is reached only
   * on success.
   */
  @Override
  public void insert(final DiaryEntry entry) {
    // Fails fast when the caller is inside a suspending transaction, before any transaction is
    // begun here.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Runs inside the transaction, so the row is committed only when endTransaction finds the
      // success mark set on the next line.
      insertAdapter.insert(entry);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void insertAll(final List<DiaryEntry> entries) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // The whole list shares one transaction: if the third of five inserts throws,
      // setTransactionSuccessful is skipped and endTransaction rolls back the first two as well.
      // An empty list inserts nothing and still commits.
      insertAdapter.insert(entries);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void delete(final DiaryEntry entry) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // An entry whose id has no row deletes nothing and raises no error; the affected-row count
      // from handle is not used.
      deleteAdapter.handle(entry);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(final DiaryEntry entry) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // As with delete, an id with no matching row changes nothing and is not reported.
      updateAdapter.handle(entry);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    database.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released only after endTransaction in
    // the finally block, so it goes back for reuse even when the delete throws.
    final SupportSQLiteStatement stmt = deleteAllStatement.acquire();
    database.beginTransaction();
    try {
      stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAllStatement.release(stmt);
    }
  }

  @Override
  public LiveData<DiaryEntry> getEntryById(final int id) {
    // The pooled query object is sized for one argument and bound once here; each later rerun of
    // call reuses the same bound id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM entries WHERE id = ?", 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // The LiveData watches the entries table, so any write through this class triggers a fresh
    // call; false means the query is not wrapped in a transaction.
    return database.getInvalidationTracker().createLiveData(new String[]{"entries"}, false, new Callable<DiaryEntry>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public DiaryEntry call() {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          // Column indexes are looked up by name once per call; a missing column throws instead of
          // yielding -1.
          final int _cursorIndexOfEntryId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfMood = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "mood");
          final int _cursorIndexOfText = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfImages = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "images");
          final DiaryEntry _result;
          // Only the first row is read; with no row the LiveData receives null, which observers
          // must handle.
          if(_cursor.moveToFirst()) {
            final Long _tmp;
            // The NULL check hands a missing date to the converter as null instead of letting
            // getLong turn it into a number.
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDate);
            }
            final Date _tmp_1;
            _tmp_1 = converter.timestampToDate(_tmp);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final int _tmpMood;
            _tmpMood = _cursor.getInt(_cursorIndexOfMood);
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfText);
            final ArrayList<String> _tmpImages;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfImages);
            _tmpImages = converter.jsonToList(_tmp_2);
            // The constructor takes no id, so the stored id is set afterwards from the id column.
            _result = new DiaryEntry(_tmp_1,_tmpTitle,_tmpMood,_tmpText,_tmpImages);
            _result.setEntryId(_cursor.getInt(_cursorIndexOfEntryId));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor closes on every path, including when a column lookup or a conversion
          // throws.
          _cursor.close();
        }
      }
    });
  }

  @Override
  public LiveData<List<DiaryEntry>> getEntriesBetween(final Date firstDate,
      final Date secondDate) {
    // Both bounds are exclusive: with timestamps 100 and 200 bound, entries dated exactly 100 or
    // 200 are left out and only 101 to 199 match.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM entries WHERE date > ? AND date<?", 2);
    int _argIndex = 1;
    final Long _tmp;
    _tmp = converter.dateToTimestamp(firstDate);
    // Whenever the converter yields null, NULL is bound; comparing date with NULL is never true in
    // SQL, so that call returns an empty list.
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    final Long _tmp_1;
    _tmp_1 = converter.dateToTimestamp(secondDate);
    if (_tmp_1 == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp_1);
    }
    return database.getInvalidationTracker().createLiveData(new String[]{"entries"}, false, new Callable<List<DiaryEntry>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<DiaryEntry> call() {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfEntryId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfMood = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "mood");
          final int _cursorIndexOfText = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfImages = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "images");
          // Presized to the row count; the loop walks every row once, so an empty result gives an
          // empty list, not null.
          final List<DiaryEntry> _result = new ArrayList<DiaryEntry>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DiaryEntry _item;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDate);
            }
            final Date _tmp_1;
            _tmp_1 = converter.timestampToDate(_tmp);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final int _tmpMood;
            _tmpMood = _cursor.getInt(_cursorIndexOfMood);
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfText);
            final ArrayList<String> _tmpImages;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfImages);
            _tmpImages = converter.jsonToList(_tmp_2);
            _item = new DiaryEntry(_tmp_1,_tmpTitle,_tmpMood,_tmpText,_tmpImages);
            _item.setEntryId(_cursor.getInt(_cursorIndexOfEntryId));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public LiveData<List<DiaryEntry>> searchByTitle(final String search) {
    // Title and text are both matched with LIKE against the same string, so an entry is returned
    // when either field matches.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM entries WHERE title LIKE ? OR text LIKE ?", 2);
    int _argIndex = 1;
    // The search string is bound unchanged, with no % or _ added, so the caller decides whether it
    // matches part of a field or all of it; a null search binds NULL, and LIKE NULL matches no
    // rows.
    if (search == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, search);
    }
    _argIndex = 2;
    if (search == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, search);
    }
    return database.getInvalidationTracker().createLiveData(new String[]{"entries"}, false, new Callable<List<DiaryEntry>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<DiaryEntry> call() {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfEntryId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfMood = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "mood");
          final int _cursorIndexOfText = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfImages = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "images");
          final List<DiaryEntry> _result = new ArrayList<DiaryEntry>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DiaryEntry _item;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDate);
            }
            final Date _tmp_1;
            _tmp_1 = converter.timestampToDate(_tmp);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final int _tmpMood;
            _tmpMood = _cursor.getInt(_cursorIndexOfMood);
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfText);
            final ArrayList<String> _tmpImages;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfImages);
            _tmpImages = converter.jsonToList(_tmp_2);
            _item = new DiaryEntry(_tmp_1,_tmpTitle,_tmpMood,_tmpText,_tmpImages);
            _item.setEntryId(_cursor.getInt(_cursorIndexOfEntryId));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  @Override
  public LiveData<List<DiaryEntry>> getAllEntries() {
    // Zero placeholders, so nothing is bound; rows come back in ascending date order, and in
    // SQLite NULL dates sort before all others.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM entries ORDER BY date", 0);
    return database.getInvalidationTracker().createLiveData(new String[]{"entries"}, false, new Callable<List<DiaryEntry>>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public List<DiaryEntry> call() {
        // Each invalidation opens a fresh cursor on the same pooled query, so the list handed to
        // observers is rebuilt from scratch every time.
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfEntryId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfDate = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "date");
          final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfMood = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "mood");
          final int _cursorIndexOfText = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfImages = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "images");
          final List<DiaryEntry> _result = new ArrayList<DiaryEntry>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final DiaryEntry _item;
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDate);
            }
            final Date _tmp_1;
            _tmp_1 = converter.timestampToDate(_tmp);
            final String _tmpTitle;
            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            final int _tmpMood;
            _tmpMood = _cursor.getInt(_cursorIndexOfMood);
            final String _tmpText;
            _tmpText = _cursor.getString(_cursorIndexOfText);
            final ArrayList<String> _tmpImages;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfImages);
            _tmpImages = converter.jsonToList(_tmp_2);
            _item = new DiaryEntry(_tmp_1,_tmpTitle,_tmpMood,_tmpText,_tmpImages);
            _item.setEntryId(_cursor.getInt(_cursorIndexOfEntryId));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }
}
