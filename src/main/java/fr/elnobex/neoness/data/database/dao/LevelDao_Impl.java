/*
 * Keeps level records in the offline_level table and reads them back. insertLevel writes a whole
 * array in one transaction as a suspend call through CoroutinesRoom, replacing any row whose key
 * already exists. The three reads are blocking and share one row reader that maps each column back
 * into OfflineLevelEntity, nullable ones included. Every read binds its arguments into a pooled
 * RoomSQLiteQuery and closes the cursor before releasing the query.
 */
package fr.elnobex.neoness.data.database.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import fr.elnobex.neoness.data.database.scheme.OfflineLevelEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room access to offline_level, the levels SyncWorker stores for offline use.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LevelDao_Impl extends LevelDao {
  private final RoomDatabase __db;

  // Reused for every insert; it runs one INSERT OR REPLACE per array element.
  private final EntityInsertionAdapter<OfflineLevelEntity> __insertionAdapterOfOfflineLevelEntity;

  public LevelDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOfflineLevelEntity = new EntityInsertionAdapter<OfflineLevelEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE lets a level whose key already exists overwrite the stored one, so inserting
        // the same level_id again updates it instead of failing.
        return "INSERT OR REPLACE INTO `offline_level` (`level_id`,`name`,`description`,`level`,`icon`,`profiling_name`,`icon_id`,`icon_size`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineLevelEntity value) {
        stmt.bindLong(1, value.getId());
        // Each nullable field is bound as SQL NULL when absent, because bindString does not accept
        // a null value.
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDescription());
        }
        // The numeric level is bound directly, with no null branch.
        stmt.bindLong(4, value.getLevel());
        if (value.getIcon() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getIcon());
        }
        if (value.getProfilingName() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getProfilingName());
        }
        // iconId and iconSize are nullable integers; only non-null values are unboxed and bound as
        // longs.
        if (value.getIconId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getIconId());
        }
        if (value.getIconSize() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getIconSize());
        }
      }
    };
  }

  @Override
  public Object insertLevel(final OfflineLevelEntity[] levels,
      final Continuation<? super Unit> continuation) {
    // Runs off the caller's thread inside a transaction; the caller suspends until the work
    // commits or throws.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // All elements are written in this one transaction. If any insert throws,
          // setTransactionSuccessful is skipped and none are kept; an empty array commits nothing.
          __insertionAdapterOfOfflineLevelEntity.insert(levels);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public OfflineLevelEntity getLevelById(final Integer levelId) {
    final String _sql = "SELECT * FROM offline_level WHERE level_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id is bound as NULL, and level_id = NULL is never true in SQL, so getLevelById(null)
    // always returns null.
    if (levelId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, levelId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<OfflineLevelEntity> _result = __readOfflineLevelEntities(_cursor);
      // Returns the first matching row, or null when none matches.
      return _result.isEmpty() ? null : _result.get(0);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OfflineLevelEntity> getLevels() {
    // There is no ORDER BY, so rows come back in whatever order SQLite returns them.
    final String _sql = "SELECT * FROM offline_level";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readOfflineLevelEntities(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OfflineLevelEntity> getLevelsSearch(final String query) {
    // Matches on a substring: the query leg becomes the pattern %leg% and matches any name that
    // contains it, and SQLite's LIKE ignores case for ASCII letters by default. An empty query
    // matches every non-null name. A null query makes the whole pattern NULL, so nothing matches.
    // A % or _ typed in the query acts as a wildcard.
    final String _sql = "SELECT * FROM offline_level WHERE name LIKE '%' || ? || '%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readOfflineLevelEntities(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads every row of the cursor.
   */
  private List<OfflineLevelEntity> __readOfflineLevelEntities(final Cursor _cursor) {
    // Each lookup throws if its column is missing, so callers must select all eight columns.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "level_id");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
    final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
    final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
    final int _cursorIndexOfProfilingName = CursorUtil.getColumnIndexOrThrow(_cursor, "profiling_name");
    final int _cursorIndexOfIconId = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_id");
    final int _cursorIndexOfIconSize = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_size");
    final List<OfflineLevelEntity> _result = new ArrayList<OfflineLevelEntity>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final int _tmpId;
      _tmpId = _cursor.getInt(_cursorIndexOfId);
      final String _tmpName;
      // A stored NULL in a text column becomes a null field.
      if (_cursor.isNull(_cursorIndexOfName)) {
        _tmpName = null;
      } else {
        _tmpName = _cursor.getString(_cursorIndexOfName);
      }
      final String _tmpDescription;
      if (_cursor.isNull(_cursorIndexOfDescription)) {
        _tmpDescription = null;
      } else {
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
      }
      final int _tmpLevel;
      _tmpLevel = _cursor.getInt(_cursorIndexOfLevel);
      final String _tmpIcon;
      if (_cursor.isNull(_cursorIndexOfIcon)) {
        _tmpIcon = null;
      } else {
        _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
      }
      final String _tmpProfilingName;
      if (_cursor.isNull(_cursorIndexOfProfilingName)) {
        _tmpProfilingName = null;
      } else {
        _tmpProfilingName = _cursor.getString(_cursorIndexOfProfilingName);
      }
      // Declared as Integer, not int, so a NULL icon_id stays null instead of being read as a
      // number.
      final Integer _tmpIconId;
      if (_cursor.isNull(_cursorIndexOfIconId)) {
        _tmpIconId = null;
      } else {
        _tmpIconId = _cursor.getInt(_cursorIndexOfIconId);
      }
      final Integer _tmpIconSize;
      if (_cursor.isNull(_cursorIndexOfIconSize)) {
        _tmpIconSize = null;
      } else {
        _tmpIconSize = _cursor.getInt(_cursorIndexOfIconSize);
      }
      // The arguments follow the same field order as the adapter's INSERT column list.
      _result.add(new OfflineLevelEntity(_tmpId,_tmpName,_tmpDescription,_tmpLevel,_tmpIcon,_tmpProfilingName,_tmpIconId,_tmpIconSize));
    }
    return _result;
  }

  // No type converters are needed; every column maps to a primitive or a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
