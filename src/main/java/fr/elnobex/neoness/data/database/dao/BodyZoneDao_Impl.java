package fr.elnobex.neoness.data.database.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import fr.elnobex.neoness.data.database.scheme.OfflineBodyZoneEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room access to offline_body_zone, the body zones SyncWorker stores for offline use.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class BodyZoneDao_Impl extends BodyZoneDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<OfflineBodyZoneEntity> __insertionAdapterOfOfflineBodyZoneEntity;

  public BodyZoneDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOfflineBodyZoneEntity = new EntityInsertionAdapter<OfflineBodyZoneEntity>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `offline_body_zone` (`body_zone_id`,`name`,`image_inactive`,`image_active`,`image_inactive_id`,`image_inactive_size`,`image_active_media_id`,`image_active_media_size`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, OfflineBodyZoneEntity value) {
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
      }
    };
  }

  @Override
  public Object insertBodyZone(final OfflineBodyZoneEntity[] bodyZones,
      final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfOfflineBodyZoneEntity.insert(bodyZones);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public OfflineBodyZoneEntity getBodyZoneById(final int id) {
    final String _sql = "SELECT * FROM offline_body_zone WHERE body_zone_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<OfflineBodyZoneEntity> _result = __readOfflineBodyZoneEntities(_cursor);
      return _result.isEmpty() ? null : _result.get(0);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OfflineBodyZoneEntity> getBodyZones() {
    final String _sql = "SELECT * FROM offline_body_zone";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return __readOfflineBodyZoneEntities(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OfflineBodyZoneEntity> getBodyZonesSearch(final String query) {
    final String _sql = "SELECT * FROM offline_body_zone WHERE name LIKE '%' || ? || '%'";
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
      return __readOfflineBodyZoneEntities(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Reads every row of the cursor.
   */
  private List<OfflineBodyZoneEntity> __readOfflineBodyZoneEntities(final Cursor _cursor) {
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "body_zone_id");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfImageInactive = CursorUtil.getColumnIndexOrThrow(_cursor, "image_inactive");
    final int _cursorIndexOfImageActive = CursorUtil.getColumnIndexOrThrow(_cursor, "image_active");
    final int _cursorIndexOfImageInactiveId = CursorUtil.getColumnIndexOrThrow(_cursor, "image_inactive_id");
    final int _cursorIndexOfImageInactiveSize = CursorUtil.getColumnIndexOrThrow(_cursor, "image_inactive_size");
    final int _cursorIndexOfImageActiveMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "image_active_media_id");
    final int _cursorIndexOfImageActiveMediaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "image_active_media_size");
    final List<OfflineBodyZoneEntity> _result = new ArrayList<OfflineBodyZoneEntity>(_cursor.getCount());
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
      _result.add(new OfflineBodyZoneEntity(_tmpId,_tmpName,_tmpImageInactive,_tmpImageActive,_tmpImageInactiveId,_tmpImageInactiveSize,_tmpImageActiveMediaId,_tmpImageActiveMediaSize));
    }
    return _result;
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
