package fr.elnobex.neoness.data.database.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import fr.elnobex.neoness.data.database.scheme.OfflineDurationEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room access to offline_duration, the duration ranges SyncWorker stores for offline use.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DurationDao_Impl extends DurationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<OfflineDurationEntity> __insertionAdapterOfOfflineDurationEntity;

  public DurationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOfflineDurationEntity = new EntityInsertionAdapter<OfflineDurationEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `offline_duration` (`duration_id`,`name`,`image_inactive`,`image_active`,`image_inactive_id`,`image_inactive_size`,`image_active_media_id`,`image_active_media_size`,`min`,`max`) VALUES (?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineDurationEntity value) {
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getImageInactive() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImageInactive());
        }
        if (value.getImageActive() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImageActive());
        }
        if (value.getImageInactiveId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getImageInactiveId());
        }
        if (value.getImageInactiveSize() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getImageInactiveSize());
        }
        if (value.getImageActiveMediaId() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getImageActiveMediaId());
        }
        if (value.getImageActiveMediaSize() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getImageActiveMediaSize());
        }
        stmt.bindLong(9, value.getMin());
        stmt.bindLong(10, value.getMax());
      }
    };
  }

  @Override
  public Object insertDuration(final OfflineDurationEntity[] durations,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfOfflineDurationEntity.insert(durations);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public OfflineDurationEntity getDurationById(final int id) {
    final String _sql = "SELECT * FROM offline_duration WHERE duration_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<OfflineDurationEntity> _result = __readOfflineDurationEntities(_cursor);
      return _result.isEmpty() ? null : _result.get(0);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OfflineDurationEntity> getDurations() {
    final String _sql = "SELECT * FROM offline_duration";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readOfflineDurationEntities(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads every row of the cursor.
   */
  private List<OfflineDurationEntity> __readOfflineDurationEntities(final Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_id");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfImageInactive = CursorUtil.getColumnIndexOrThrow(_cursor, "image_inactive");
    final int _cursorIndexOfImageActive = CursorUtil.getColumnIndexOrThrow(_cursor, "image_active");
    final int _cursorIndexOfImageInactiveId = CursorUtil.getColumnIndexOrThrow(_cursor, "image_inactive_id");
    final int _cursorIndexOfImageInactiveSize = CursorUtil.getColumnIndexOrThrow(_cursor, "image_inactive_size");
    final int _cursorIndexOfImageActiveMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "image_active_media_id");
    final int _cursorIndexOfImageActiveMediaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "image_active_media_size");
    final int _cursorIndexOfMin = CursorUtil.getColumnIndexOrThrow(_cursor, "min");
    final int _cursorIndexOfMax = CursorUtil.getColumnIndexOrThrow(_cursor, "max");
    final List<OfflineDurationEntity> _result = new ArrayList<OfflineDurationEntity>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final int _tmpId;
      _tmpId = _cursor.getInt(_cursorIndexOfId);
      final String _tmpName;
      if (_cursor.isNull(_cursorIndexOfName)) {
        _tmpName = null;
      } else {
        _tmpName = _cursor.getString(_cursorIndexOfName);
      }
      final String _tmpImageInactive;
      if (_cursor.isNull(_cursorIndexOfImageInactive)) {
        _tmpImageInactive = null;
      } else {
        _tmpImageInactive = _cursor.getString(_cursorIndexOfImageInactive);
      }
      final String _tmpImageActive;
      if (_cursor.isNull(_cursorIndexOfImageActive)) {
        _tmpImageActive = null;
      } else {
        _tmpImageActive = _cursor.getString(_cursorIndexOfImageActive);
      }
      final Integer _tmpImageInactiveId;
      if (_cursor.isNull(_cursorIndexOfImageInactiveId)) {
        _tmpImageInactiveId = null;
      } else {
        _tmpImageInactiveId = _cursor.getInt(_cursorIndexOfImageInactiveId);
      }
      final Integer _tmpImageInactiveSize;
      if (_cursor.isNull(_cursorIndexOfImageInactiveSize)) {
        _tmpImageInactiveSize = null;
      } else {
        _tmpImageInactiveSize = _cursor.getInt(_cursorIndexOfImageInactiveSize);
      }
      final Integer _tmpImageActiveMediaId;
      if (_cursor.isNull(_cursorIndexOfImageActiveMediaId)) {
        _tmpImageActiveMediaId = null;
      } else {
        _tmpImageActiveMediaId = _cursor.getInt(_cursorIndexOfImageActiveMediaId);
      }
      final Integer _tmpImageActiveMediaSize;
      if (_cursor.isNull(_cursorIndexOfImageActiveMediaSize)) {
        _tmpImageActiveMediaSize = null;
      } else {
        _tmpImageActiveMediaSize = _cursor.getInt(_cursorIndexOfImageActiveMediaSize);
      }
      final int _tmpMin;
      _tmpMin = _cursor.getInt(_cursorIndexOfMin);
      final int _tmpMax;
      _tmpMax = _cursor.getInt(_cursorIndexOfMax);
      _result.add(new OfflineDurationEntity(_tmpId,_tmpName,_tmpImageInactive,_tmpImageActive,_tmpImageInactiveId,_tmpImageInactiveSize,_tmpImageActiveMediaId,_tmpImageActiveMediaSize,_tmpMin,_tmpMax));
    }
    return _result;
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
